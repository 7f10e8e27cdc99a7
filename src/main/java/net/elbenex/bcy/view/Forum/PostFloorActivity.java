/*
 * Shows one comment of a forum post as a header, followed by a paged list of replies to it and a
 * box for replying. It needs both "commentData" and "postData" in the launching Intent, and init
 * reads them first because the fetch, the header and the title all use them. Replies are fetched
 * and sent through CommentManager, and each callback posts its UI work to a Handler bound to the
 * main thread. currentPage tracks paging across load-more and refresh, and etCommentText carries
 * the checked input from checkCommentText to submitComment.
 */
package net.elbenex.bcy.view.Forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.GlideCircleTransform;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.recycler.FloorCommentListAdapter;

public class PostFloorActivity extends BaseActivity {

    private Activity activity;

    RelativeLayout view;
    LinearLayout commentView;
    LinearLayout commentTop;
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView commentNum;
    TextView floorNum;
    TextView commentText;

    // 评论列表
    private EasyRecyclerView recyclerView;
    private FloorCommentListAdapter adapter;

    MConfirmDialog loginDialog;
    MAlertDialog alertDialog;

    // 回复框控件
    EditText etComment;
    Button btnCommentSubmit;

    // 评论内容和列表
    String etCommentText;
    private List<Comment> commentList;
    // 列表更新使用
    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;
    // 获取数据的操作类型
    private int getDataType;
    // 当前页编码
    private int currentPage = 0;

    /**
     * Bound to the main thread's looper because the activity is constructed there; callbacks post
     * through it to change views.
     */
    private Handler handler = new Handler();

    private Post postData;
    /**
     * The comment whose replies this screen lists; its id together with the post id identifies the
     * floor in every request.
     */
    private Comment commentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_floor);
        activity = this;
        init();
    }

    /**
     * Both extras must be read first: initRecyclerView starts the first fetch with both ids, and
     * initPost and setTitle read commentData. The list starts loading before the header views are
     * bound.
     */
    private void init() {
        commentData = (Comment) getIntent().getSerializableExtra("commentData");
        postData = (Post) getIntent().getSerializableExtra("postData");
        initRecyclerView();
        initPost();
        initCommentBar();
        setTitle();
    }

    /**
     * The page title is the comment's full content.
     */
    private void setTitle(){
        TextView tvTitle = (TextView)findViewById(R.id.page_head_title);
        tvTitle.setText(commentData.getContent());
    }

    private void initPost() {
        // 绑定控件
        view = (RelativeLayout) $(R.id.page_body);
        commentView = (LinearLayout) $(R.id.item_comment_view);
        commentTop = (LinearLayout) $(R.id.item_comment_top);
        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName = (TextView) $(R.id.item_user_name);
        commentNum = (TextView) $(R.id.item_comment_num);
        floorNum = (TextView) $(R.id.item_floor_num);
        commentText = (TextView) $(R.id.item_comment_text);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Same width rule as the post screen; height keeps width:height at 684:261, so a width of
        // 1000 gives 1000*261/684 = 381.
        int width = dm.widthPixels - Utils.dip2px(this, 40);
        int height = width * 261 / 684;
        // Each LayoutParams here is built from the view's current params, which copies their width
        // and height before the overrides below.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        viewParams.height = height;
        viewParams.setMargins(Utils.dip2px(this, 20f), Utils.dip2px(this, 55), Utils.dip2px(this, 20f), 0);
        view.setLayoutParams(viewParams);
        // The avatar side is 118/261 of the height, which is 172 for a height of 381, and is
        // applied to both width and height.
        int userHeadMargin = height*118/261;
        RelativeLayout.LayoutParams userHeadParams = new RelativeLayout.LayoutParams(userHead.getLayoutParams());
        userHeadParams.height = userHeadMargin;
        userHeadParams.width = userHeadMargin;
        userHead.setLayoutParams(userHeadParams);

        // The comment block's top margin is 50/261 of the height, which is 72 for a height of 381.
        int textMargin = height * 50 / 261;
        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(commentView.getLayoutParams());
        commentParams.setMargins(Utils.dip2px(this, 30f), textMargin, Utils.dip2px(this, 20f), Utils.dip2px(this, 5f));
        commentView.setLayoutParams(commentParams);

        LinearLayout.LayoutParams commentTopParams = new LinearLayout.LayoutParams(commentTop.getLayoutParams());
        // The top row's left margin is the avatar side minus the same dip2px(30) used as
        // commentView's left margin; with an avatar of 172 that is 172 - dip2px(30).
        commentTopParams.setMargins(userHeadMargin-Utils.dip2px(this, 30f),0,0,0);
        commentTop.setLayoutParams(commentTopParams);


        userName.setText(commentData.getUser_nick_name());
        commentNum.setText(commentData.getDiscuss_num());
        floorNum.setText("1");//第1楼
        commentText.setText(commentData.getContent());

        // The commenter's header image loads asynchronously, and the default head placeholder
        // shows until it arrives.
        Glide.with(this).load(commentData.getUser_header())
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);
    }

    private void initRecyclerView() {
        // 为RecyclerView设置适配器
        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapterWithProgress(adapter = new FloorCommentListAdapter(this));
        setRecyclerViewListener();
        // 获取第一页数据
        getData(GET_DATA, "1");
    }

    private void setRecyclerViewListener() {
        // Load-more requests currentPage + 1, and refresh always requests "1" with REFRESH_DATA;
        // no item click is registered, so tapping a reply does nothing.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载下页数据
                getData(GET_DATA, currentPage + 1 + "");
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新数据
                getData(REFRESH_DATA, "1");
            }
        });
        adapter.setError(R.layout.view_error);
    }


    /**
     * Fetches one page of replies under this floor, identified by the post id and the comment id;
     * pageNum is a decimal string that starts at "1".
     */
    private void getData(final int type, String pageNum) {
        getDataType = type;
        CommentManager manager = CommentManager.getManager(this);
        manager.getPostFloorCommentList(postData.getId(), commentData.getId(), pageNum,
                new BaseManagerListener() {
                    @Override
                    public void OnFailure(String code, String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(activity, "获取数据出错!");
                                adapter.pauseMore();
                            }
                        });
                    }

                    @Override
                    public void OnSuccess(String code, String message, final Object data) {
                        // The cast expects a CommentList; the page is captured in a final local so
                        // the posted Runnable adds exactly this response's items.
                        commentList = ((CommentList) data).getDiscuss_list();
                        final List<Comment> page = commentList;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 获取数据成功后，更新列表显示
                                currentPage += 1;
                                // Each success advances currentPage, and a refresh clears the
                                // adapter and resets it to 1; after three loads and then a refresh
                                // it is 1, so the next load-more asks for "2".
                                if (type == REFRESH_DATA) {
                                    adapter.clear();
                                    currentPage = 1;
                                }
                                adapter.addAll(page);
                            }
                        });
                    }
                });
    }

    /**
     * Login is checked before the text; checkCommentText saves the trimmed input in etCommentText,
     * which submitComment then sends.
     */
    private void initCommentBar() {
        // 绑定控件
        etComment = (EditText) $(R.id.page_comment_edit);
        btnCommentSubmit = (Button) $(R.id.page_comment_submit);
        // 设置点击响应
        btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否登入
                if (AppApplication.getApp().getAccount() == null) {
                    showLoginDialog("登入后才能吐槽，是否登入？");
                } else if (!checkCommentText()) { // 检查输入内容
                    showAlertDialog("请输入吐槽内容！");
                } else { // 发送吐槽
                    submitComment();
                }
            }
        });
    }

    /**
     * Sends the reply with the token, post id, comment id and etCommentText; success clears the
     * input box, failure shows a fixed message, and neither path reloads the list.
     */
    private void submitComment() {
        CommentManager manager = CommentManager.getManager(this);
        manager.submitPostFloorComment(AppApplication.getApp().getAccount().getToken(), postData.getId(), commentData.getId(), etCommentText,
                new BaseManagerListener() {
                    @Override
                    public void OnSuccess(String code, String message, Object data) {
                        super.OnSuccess(code, message, data);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog("吐槽成功！");
                                etComment.setText("");
                            }
                        });
                    }

                    @Override
                    public void OnFailure(String code, String message) {
                        super.OnFailure(code, message);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog("吐槽失败，请稍后再试！");
                            }
                        });
                    }
                });
    }

    // 检查吐槽内容的输入
    private Boolean checkCommentText() {
        // Input made only of whitespace trims to empty and is rejected.
        etCommentText = etComment.getText().toString().trim();
        if (etCommentText.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new dialog on each call; both listeners dismiss through the loginDialog field, and only
     * the first opens LoginActivity.
     */
    private void showLoginDialog(String text) {
        loginDialog = new MConfirmDialog(this);
        loginDialog.setTitle(text);
        loginDialog.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginDialog.dismiss();
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loginDialog.dismiss();
                                    }
                                }
        );
        loginDialog.show();
    }

    private void showAlertDialog(String title) {
        alertDialog = new MAlertDialog(this);
        alertDialog.setAlertText(title);
        alertDialog.show();
    }
}
