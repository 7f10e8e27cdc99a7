/*
 * Binds a theme to an item_main_comic cell half the screen wide. Odd and even positions get
 * different image heights and matching placeholders, and then the header image and name are
 * loaded.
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
import net.elbenex.bcy.entity.theme.Theme;
import net.elbenex.bcy.tools.Utils;

/**
 * 专题列表Item ViewHolder
 */
public class ThemeListItemViewHolder extends BaseViewHolder<Theme>{

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);
	
	public ThemeListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_main_comic);
	}

	@Override
    public void setData(Theme data) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels / 2;
		ViewGroup.LayoutParams paramsImg = img.getLayoutParams();
		// Sizes are set on each bind because they depend on position. On a 1080 px screen the
		// width is 540, so odd rows get 540*8/7 = 617 px and even rows get 540*10/7 = 771 px.
		if (getPosition() % 2 != 0) {
			paramsImg.height = width * 8 / 7;
		} else {
			paramsImg.height = width * 10 / 7;
		}
		img.setLayoutParams(paramsImg);
		
		ViewGroup.LayoutParams params = text.getLayoutParams();
		int textWidth = width - Utils.dip2px(getContext(), 40);
		// The text height is a fifth of the cell width less 40 dp, e.g. (540 - 120) / 5 = 84 px.
		params.height = textWidth / 5;
		text.setLayoutParams(params);
		
		if (getPosition() % 2 != 0) {
			Glide.with(getContext()).load(data.getTheme_header())
					.placeholder(R.drawable.image_default_700x800)
					.into(img);
		} else {
			Glide.with(getContext()).load(data.getTheme_header())
					.placeholder(R.drawable.image_default_700x1000)
					.into(img);
		}
		text.setText(data.getTheme_name());
    }
}
