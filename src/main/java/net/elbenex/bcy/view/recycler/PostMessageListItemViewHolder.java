/*
 * Fills a row inflated from item_message_post with the sender's nickname and avatar.
 */
package net.elbenex.bcy.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.message.PostMessage;
import net.elbenex.bcy.view.GlideCircleTransform;

public class PostMessageListItemViewHolder extends BaseViewHolder<PostMessage>{

	View view = $(R.id.item);
	ImageView img = $(R.id.item_img);
	TextView title = $(R.id.item_title);
	TextView userName = $(R.id.item_name);
	
	public PostMessageListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_message_post);
	}

	@Override
    public void setData(PostMessage data) {
		userName.setText(data.getFrom_user_nick_name());
		// GlideCircleTransform crops the sender's avatar to a circle, and the default head image
		// is shown while it loads.
		Glide.with(getContext()).load(data.getFrom_user_hreader())
				.transform(new GlideCircleTransform(getContext()))
				.placeholder(R.drawable.personal_head_default)
				.into(img);
    }
}
