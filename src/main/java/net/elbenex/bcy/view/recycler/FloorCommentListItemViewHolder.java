/*
 * Binds a Comment into the item_comment_no_reply_num row: the nickname, the floor label, the text
 * and a circle-cropped avatar loaded through Glide. Five views are looked up in the constructor
 * and no reply count is set.
 */
package net.elbenex.bcy.view.recycler;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.view.GlideCircleTransform;

public class FloorCommentListItemViewHolder extends BaseViewHolder<Comment> {
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView floorNum;
    TextView commentText;

    public FloorCommentListItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_comment_no_reply_num);

        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName  = (TextView) $(R.id.item_user_name);
        floorNum  = (TextView) $(R.id.item_floor_num);
        commentText  = (TextView) $(R.id.item_comment_text);
    }

    @Override
    public void setData(Comment data) {
        userName.setText(data.getUser_nick_name());
        // The floor label is the layout position as it stands, so position 0 shows "0" and
        // position 3 shows "3"; joining with "" makes it text and not an int resource id.
        floorNum.setText(""+getLayoutPosition());
        commentText.setText(data.getContent());
        Glide.with(getContext()).load(data.getUser_header())
                .transform(new GlideCircleTransform(getContext()))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);
    }
}
