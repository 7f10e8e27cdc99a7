/*
 * Binds a Comment into the item_floor_comment row, whose geometry scales with the screen width.
 * The constructor looks up the views and then calls initViews a single time; initViews works out a
 * row height and sizes the avatar, the comment block and the top bar from it. setData fills only
 * text and the round avatar, so the sizes set at construction stay for as long as the holder is
 * reused.
 */
package net.elbenex.bcy.view.recycler;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.GlideCircleTransform;

public class FloorCommentListItemViewHolder_back extends BaseViewHolder<Comment> {
    RelativeLayout view;
    LinearLayout commentView;
    LinearLayout commentTop;
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView commentNum;
    TextView floorNum;
    TextView commentText;

    public FloorCommentListItemViewHolder_back(ViewGroup parent) {
        super(parent, R.layout.item_floor_comment);

        view = (RelativeLayout) $(R.id.item);
        commentView = (LinearLayout) $(R.id.item_comment_view);
        commentTop = (LinearLayout) $(R.id.item_comment_top);
        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName  = (TextView) $(R.id.item_user_name);
        commentNum  = (TextView) $(R.id.item_comment_num);
        floorNum  = (TextView) $(R.id.item_floor_num);
        commentText  = (TextView) $(R.id.item_comment_text);
        // This must follow the lookups, because initViews replaces the layout params of the four
        // views found above.
        initViews();
    }

    private void initViews() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels - Utils.dip2px(getContext(), 40);
        // The row height follows a 684 to 261 width-to-height ratio of the space left after the
        // dip2px value for 40; a width of 960 gives 250560 / 684 = 366.
        int height = width*261/684;

        // The width and height come from the inflated params, and then the height and the margins
        // are overwritten.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        viewParams.height = height;
        viewParams.setMargins(Utils.dip2px(getContext(), 20),Utils.dip2px(getContext(), 10),Utils.dip2px(getContext(), 20),0);
        view.setLayoutParams(viewParams);

        // The avatar side is 118/261 of the row height and is used for both the width and the
        // height, so a height of 366 gives 43188 / 261 = 165.
        int headHeight = height*118/261;

        RelativeLayout.LayoutParams userHeadParams = new RelativeLayout.LayoutParams(userHead.getLayoutParams());
        userHeadParams.height = headHeight;
        userHeadParams.width = headHeight;

        userHead.setLayoutParams(userHeadParams);

        // The top margin of the comment block is 50/261 of the row height, so 366 gives 18300 /
        // 261 = 70.
        int commentMarginTop = height*50/261;
        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(commentView.getLayoutParams());
        commentParams.setMargins(Utils.dip2px(getContext(), 30), commentMarginTop,
                Utils.dip2px(getContext(), 20),Utils.dip2px(getContext(), 5));
        commentView.setLayoutParams(commentParams);

        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(commentTop.getLayoutParams());
        // The left margin is the avatar side less the dip2px value for 30, which keeps the top bar
        // lined up with the scaled avatar.
        topBarParams.setMargins(headHeight - Utils.dip2px(getContext(), 30), 0,0,0);
        commentTop.setLayoutParams(topBarParams);
    }

    @Override
    public void setData(final Comment data) {
        userName.setText(data.getUser_nick_name());
        commentNum.setText(data.getDiscuss_num());
        // Counted from one, so layout position 0 reads "1".
        floorNum.setText(""+(getLayoutPosition()+1));
        commentText.setText(data.getContent());
        Glide.with(getContext()).load(data.getUser_header())
                .transform(new GlideCircleTransform(getContext()))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);
    }
}
