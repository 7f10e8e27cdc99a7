/*
 * Shows a friend in an item_personal_friend cell as a round avatar, loaded by Glide, with their
 * nickname.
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
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.GlideCircleTransform;

/**
 * 好友Item ViewHolder
 */
public class UserListItemViewHolder extends BaseViewHolder<UserEntity>{

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);
	
	public UserListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_personal_friend);
	}

	@Override
    public void setData(UserEntity data) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The avatar side is a third of the screen width less 90 dp: 1080 px less a 270 px
		// deduction gives 270 px. Width and height are both set, so the image stays square before
		// the circular crop.
		int width = (dm.widthPixels - Utils.dip2px(getContext(), 90)) / 3;
		
		ViewGroup.LayoutParams paramsImg = img.getLayoutParams();
		paramsImg.width = paramsImg.height = width;
		img.setLayoutParams(paramsImg);
		
		Glide.with(getContext()).load(data.getUser_header())
				.transform(new GlideCircleTransform(getContext()))
				.placeholder(R.drawable.personal_head_default)
				.into(img);
		text.setText(data.getUser_nick_name());
    }
}
