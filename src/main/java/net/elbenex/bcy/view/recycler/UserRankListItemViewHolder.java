/*
 * Binds a user to an item_user_rank row: a circular avatar from the user's header URL, and the
 * user's nickname.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.view.GlideCircleTransform;

/**
 * 排行榜Item ViewHolder
 */
public class UserRankListItemViewHolder extends BaseViewHolder<UserEntity> {

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView text = $(R.id.item_text);

	public UserRankListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_user_rank);
	}

	@Override
	public void setData(UserEntity data) {
		// GlideCircleTransform crops the loaded avatar to a circle, and the default head image
		// shows while it loads. Unlike the friend list, the image keeps the size the layout gives
		// it.
		Glide.with(getContext()).load(data.getUser_header())
				.transform(new GlideCircleTransform(getContext()))
				.placeholder(R.drawable.personal_head_default)
				.into(img);
		text.setText(data.getUser_nick_name());
	}
}
