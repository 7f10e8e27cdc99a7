/*
 * Shows a comic as a cover image a third of the screen wide with its name, for the
 * item_personal_comic layout.
 */
package net.elbenex.bcy.view.recycler;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicListItemViewHolder extends BaseViewHolder<ComicEntity> {
	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);
	ImageView sign = $(R.id.item_sign_abnormal);
	
	public ComicListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_personal_comic);
	}

	@Override
    public void setData(ComicEntity data){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Unlike the cached-content cell, no margin is taken off before dividing by three. A
		// 1080px screen gives 360.
		int width = dm.widthPixels / 3;
		
		ViewGroup.LayoutParams imgParams = img.getLayoutParams();
		// Height is 1.5 times that third, so 360 gives 540; integer math drops any fraction.
		int imgHeight = width * 3 / 2;
		imgParams.height = imgHeight;
		img.setLayoutParams(imgParams);
		
		// Hidden on every bind, so a recycled row never shows this marker.
		sign.setVisibility(View.GONE);
		
		// The placeholder covers the image until comic_header has loaded.
		Glide.with(getContext())
        	.load(data.getComic_header())
        	.placeholder(R.drawable.image_default_700x1000)
        	.into(img);
		
		text.setText(data.getComic_name());
    }
}
