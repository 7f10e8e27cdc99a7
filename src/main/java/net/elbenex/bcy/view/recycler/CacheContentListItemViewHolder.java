/*
 * Shows a cached content entry as a cover image, sized to a third of the screen, with its name
 * below.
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
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.tools.Utils;

public class CacheContentListItemViewHolder extends BaseViewHolder<ChapterCache> {
	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);
	
	public CacheContentListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_comic_theme);
	}

	@Override
    public void setData(ChapterCache data){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Takes the screen width minus 20dp and splits it into three. If 20dp comes to 60px on a
		// 1080px screen, width is (1080-60)/3 = 340.
		int width = (dm.widthPixels - Utils.dip2px(getContext(), 20)) / 3;
		
		ViewGroup.LayoutParams imgParams = img.getLayoutParams();
		// Gives a 2:3 cover, for example 340 wide gives 510 high. Only the height is set, and the
		// width comes from the layout.
		int imgHeight = width * 3 / 2;
		imgParams.height = imgHeight;
		img.setLayoutParams(imgParams);
    	
    	// The placeholder shows until Glide finishes loading the cover, and when a recycled row is
    	// rebound.
    	Glide.with(getContext())
         	.load(data.getContentImage())
         	.placeholder(R.drawable.image_default_700x1000)
         	.into(img);
    	
    	text.setText(data.getContentName());
    }
}
