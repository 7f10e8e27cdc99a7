/*
 * Binds one forum post to a list row from item_post: the author's nickname, sex icon, comment
 * count, title, content and up to three Glide-loaded thumbnails. The constructor sizes the card,
 * avatar, top bar and thumbnail slots once from the screen width. setData runs on every bind and
 * only changes visibility, images and text.
 */
package net.elbenex.bcy.view.recycler;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.tools.Utils;

public class PostListItemViewHolder extends BaseViewHolder<Post>{

	/**
	 * Field initializers run after super has inflated item_post, so each $() lookup finds its view
	 * before initViews runs.
	 */
	RelativeLayout view = $(R.id.item);
	LinearLayout post = $(R.id.item_post);
	LinearLayout topBar = $(R.id.item_top_bar);
	ImageView userHead = $(R.id.item_user_head);
	ImageView userSex = $(R.id.item_user_sex);
	TextView userName = $(R.id.item_user_name);
	TextView commentNum = $(R.id.item_comment_num);
	
	TextView postTitle = $(R.id.item_post_title);
	TextView postContent = $(R.id.item_post_content);
	LinearLayout postImgs = $(R.id.item_post_imgs);
	ImageView postImg1 = $(R.id.item_post_img_1);
	ImageView postImg2 = $(R.id.item_post_img_2);
	ImageView postImg3 = $(R.id.item_post_img_3);
	
	public PostListItemViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_post);
		initViews();
	}

	private void initViews() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Card width is the screen width less a 40 dp inset, and height keeps a 1187:732 ratio
		// with integer truncation: 1080 px less a 120 px inset gives width 960 and height
		// 960*732/1187 = 592.
		int width = dm.widthPixels - Utils.dip2px(getContext(), 40);
		int height = width * 732 / 1187;
		
		RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(view.getLayoutParams());
		paramsView.height = height;
		paramsView.setMargins(Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 20),
				Utils.dip2px(getContext(), 20), 0);
		view.setLayoutParams(paramsView);
		
		// The square avatar is 240/732 of the card height (194 px above). The same value is reused
		// as the top bar's left margin, so the bar starts beside the avatar.
		int head = height * 240 / 732;
		RelativeLayout.LayoutParams paramsUserHead = new RelativeLayout.LayoutParams(userHead.getLayoutParams());
		paramsUserHead.height = head;
		paramsUserHead.width = head;
		userHead.setLayoutParams(paramsUserHead);
		
		// 79/732 of the card height, 63 px above, becomes the body's top margin.
		int postTop = height * 79 / 732;
		RelativeLayout.LayoutParams paramsPost = new RelativeLayout.LayoutParams(post.getLayoutParams());
		paramsPost.setMargins(Utils.dip2px(getContext(), 20),
				postTop,
				Utils.dip2px(getContext(), 20),
				Utils.dip2px(getContext(), 20));
		post.setLayoutParams(paramsPost);
		
		int topBarHeight = height * 109 / 732;
		LinearLayout.LayoutParams paramsTopBar = new LinearLayout.LayoutParams(topBar.getLayoutParams());
		paramsTopBar.height = topBarHeight;
		paramsTopBar.setMargins(head, 0, 0, 0);
		topBar.setLayoutParams(paramsTopBar);
		
		// Three equal slots share the card width less 50 dp: (960 - 150) / 3 = 270 px each. Only
		// the width changes; the height stays as the layout defines it.
		int imgWidth = (width - Utils.dip2px(getContext(), 50)) / 3;
		
		ViewGroup.LayoutParams paramsPostImg1 = postImg1.getLayoutParams();
		paramsPostImg1.width = imgWidth;
		postImg1.setLayoutParams(paramsPostImg1);
		
		ViewGroup.LayoutParams paramsPostImg2 = postImg2.getLayoutParams();
		paramsPostImg2.width = imgWidth;
		postImg2.setLayoutParams(paramsPostImg2);
				
		ViewGroup.LayoutParams paramsPostImg3 = postImg3.getLayoutParams();
		paramsPostImg3.width = imgWidth;
		postImg3.setLayoutParams(paramsPostImg3);
	}
	
	@Override
    public void setData(Post data) {
		// Rows are recycled, so all thumbnails are hidden first; otherwise a previous post's
		// images would linger when this post has fewer.
		postImg1.setVisibility(View.GONE);
		postImg2.setVisibility(View.GONE);
		postImg3.setVisibility(View.GONE);
		
		// Two URLs show slots one and two. A null or empty list shows none, and URLs after the
		// third are ignored.
		if (data.getImgUrls() != null && data.getImgUrls().size() > 0) {
			postImg1.setVisibility(View.VISIBLE);
			Glide.with(getContext()).load(data.getImgUrls().get(0))
					.placeholder(R.drawable.default_image)
					.into(postImg1);
		}
		if (data.getImgUrls() != null  && data.getImgUrls().size() > 1) {
			postImg2.setVisibility(View.VISIBLE);
			Glide.with(getContext()).load(data.getImgUrls().get(1))
					.placeholder(R.drawable.default_image)
					.into(postImg2);
		}
		if (data.getImgUrls() != null  && data.getImgUrls().size() > 2) {
			postImg3.setVisibility(View.VISIBLE);
			Glide.with(getContext()).load(data.getImgUrls().get(2))
					.placeholder(R.drawable.default_image)
					.into(postImg3);
		}
		
		// Only an exact match sets the male icon; any other value sets the female one.
		if (data.getUser_sex().equals("男")) {
			userSex.setImageResource(R.drawable.icon_male);
		} else {
			userSex.setImageResource(R.drawable.icon_female);
		}
		
		userName.setText(data.getUser_nick_name());
		commentNum.setText(data.getDiscuss_num());
		postTitle.setText(data.getTitle());
		postContent.setText(data.getContent());
    }
}
