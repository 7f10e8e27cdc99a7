/*
 * Binds a Comment into the item_comment row, whose geometry scales with the screen width. The
 * constructor looks up the views and then calls initViews once; initViews derives a row height and
 * from it sizes the avatar, the comment block and the top bar. setData only fills text and the
 * round avatar, so the sizes stay fixed for the holder's whole life.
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

public class CommentListItemViewHolder_back extends BaseViewHolder<Comment> {
    RelativeLayout view;
    LinearLayout commentView;
    LinearLayout commentTop;
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView commentNum;
    TextView floorNum;
    TextView commentText;

    public CommentListItemViewHolder_back(ViewGroup parent) {
        super(parent, R.layout.item_comment);

        view = (RelativeLayout) $(R.id.item);
        commentView = (LinearLayout) $(R.id.item_comment_view);
        commentTop = (LinearLayout) $(R.id.item_comment_top);
        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName  = (TextView) $(R.id.item_user_name);
        commentNum  = (TextView) $(R.id.item_comment_num);
        floorNum  = (TextView) $(R.id.item_floor_num);
        commentText  = (TextView) $(R.id.item_comment_text);
        // initViews has to run after the lookups above, because it reads and replaces the layout
        // params of view, userHead, commentView and commentTop.
        initViews();
    }

    private void initViews() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels - Utils.dip2px(getContext(), 40);
        // The row height keeps a 689 to 291 width-to-height ratio; with a width of 960 the integer
        // result is 279360 / 689 = 405.
        int height = width*291/689;

        // The new RelativeLayout params start from the inflated width and height; the height and
        // all four margins are then set here.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        viewParams.height = height;
        viewParams.setMargins(Utils.dip2px(getContext(), 20),Utils.dip2px(getContext(), 10),Utils.dip2px(getContext(), 20),0);
        view.setLayoutParams(viewParams);

        // The avatar is square, with a side of 119/291 of the row height, so a height of 405 gives
        // 48195 / 291 = 165.
        int headHeight = height*119/291;

        RelativeLayout.LayoutParams userHeadParams = new RelativeLayout.LayoutParams(userHead.getLayoutParams());
        userHeadParams.height = headHeight;
        userHeadParams.width = headHeight;

        userHead.setLayoutParams(userHeadParams);

        // The comment block's top margin is 50/291 of the row height, so a height of 405 gives
        // 20250 / 291 = 69.
        int commentMarginTop = height*50/291;
        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(commentView.getLayoutParams());
        commentParams.setMargins(Utils.dip2px(getContext(), 30), commentMarginTop,
                                 Utils.dip2px(getContext(), 20),Utils.dip2px(getContext(), 5));
        commentView.setLayoutParams(commentParams);

        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(commentTop.getLayoutParams());
        // The top bar's left margin is the avatar side minus the dip2px value for 30, so its start
        // moves with the avatar as the avatar scales.
        topBarParams.setMargins(headHeight - Utils.dip2px(getContext(), 30), 0,0,0);
        commentTop.setLayoutParams(topBarParams);
    }

    @Override
    public void setData(final Comment data) {
        userName.setText(data.getUser_nick_name());
        commentNum.setText(data.getDiscuss_num());
        // Counted from one, so layout position 0 shows "1".
        floorNum.setText(""+(getLayoutPosition()+1));
        commentText.setText(data.getContent());
        Glide.with(getContext()).load(data.getUser_header())
                .transform(new GlideCircleTransform(getContext()))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);
    }
}
