/*
 * Binds a Comment into the item_comment_new row. The constructor looks up the child views once.
 * setData then fills the nickname, reply count, floor number and text, and loads the avatar
 * through Glide, cropped by GlideCircleTransform. Each bind overwrites every text field, so a
 * recycled row shows nothing from the comment it held before.
 */
package net.elbenex.bcy.view.recycler;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.view.GlideCircleTransform;

public class CommentListItemViewHolder extends BaseViewHolder<Comment> {
    RelativeLayout view;
    LinearLayout commentView;
    LinearLayout commentTop;
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView commentNum;
    TextView floorNum;
    TextView commentText;

    public CommentListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_comment_new);

        view = (RelativeLayout) $(R.id.item);
        commentView = (LinearLayout) $(R.id.item_comment_view);
        commentTop = (LinearLayout) $(R.id.item_comment_top);
        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName  = (TextView) $(R.id.item_user_name);
        commentNum  = (TextView) $(R.id.item_comment_num);
        floorNum  = (TextView) $(R.id.item_floor_num);
        commentText  = (TextView) $(R.id.item_comment_text);
    }

    @Override
    public void setData(final Comment data) {
        userName.setText(data.getUser_nick_name());
        commentNum.setText(data.getDiscuss_num());
        // Floor numbers count from one, so layout position 0 shows "1" and position 4 shows "5".
        // Joining with "" makes a String, so setText treats it as text and not as an int resource
        // id.
        floorNum.setText(""+(getLayoutPosition()+1));
        commentText.setText(data.getContent());
        // The default head drawable fills the circle while Glide loads the user's header image.
        Glide.with(getContext()).load(data.getUser_header())
                .transform(new GlideCircleTransform(getContext()))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);
    }
}
