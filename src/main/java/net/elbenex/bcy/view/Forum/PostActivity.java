/*
 * Shows one forum post passed in the launching Intent under "postData": its header and images, a
 * paged list of its comments, a box for posting a new comment, and a collect action. init reads
 * the post first because every later step uses it. Network work goes through CommentManager and
 * CollectManager with BaseManagerListener callbacks, and each callback posts its UI changes
 * through the activity's Handler. Paging state lives in currentPage, shared by the load-more,
 * refresh and success paths. Tapping a comment opens PostFloorActivity with both the post and that
 * comment.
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
import android.view.ViewGroup;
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
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.recycler.CommentListAdapter;

public class PostActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners can pass it as a Context.
     */
    private Activity activity;

    LinearLayout topBar;
    RelativeLayout itemView;
    LinearLayout itemPost;
    ImageView userHead;
    ImageView userSex;
    TextView userName;
    TextView commentNum;
    TextView postTitle;
    TextView postContent;

    LinearLayout postImgs;
    ImageView postImg1;
    ImageView postImg2;
    ImageView postImg3;

    // 加载框对象
    MLoadingDialog mLoadingDialog;
    MConfirmDialog loginDialog;
    MAlertDialog alertDialog;

    /**
     * The server message from the latest collect call; the callback stores it here and the posted
     * Runnable reads it to show it.
     */
    private String resultMessage;

    // 回复框控件
    EditText etComment;
    Button btnCommentSubmit;

    // 评论内容和列表
    String commentText;
    /**
     * The page from the latest getData response; the UI Runnable works on its own captured
     * reference, not on this field.
     */
    private List<Comment> commentList;
    // 列表更新使用
    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;
    // 获取数据的操作类型
    private int getDataType;
    // 当前页编码
    private int currentPage = 0;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from
     * network callbacks run on that thread, where views and the adapter can be changed.
     */
    private Handler handler = new Handler();

    /**
     * Read once in init, then used for the title, the header, every comment request and the
     * collect call.
     */
    private Post postData;

    private EasyRecyclerView recyclerView;
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        activity = this;
        init();
    }

    /**
     * Order matters: postData must be read before initPost, initRecyclerView (which starts the
     * first fetch) and setTitle, because each of them dereferences it; a missing extra leaves it
     * null and initPost throws.
     */
    private void init() {
        postData = (Post) getIntent().getSerializableExtra("postData");
        // Created once here and reused by every doCollect call.
        mLoadingDialog = new MLoadingDialog(activity);
        initPost();
        initCommentBar();
        initRecyclerView();
        setTitle();
    }

    private void setTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.page_head_title);
        tvTitle.setText(postData.getTitle());
    }

    private void initPost() {
        // 绑定控件
        itemView = (RelativeLayout) $(R.id.page_post);
        itemPost = (LinearLayout) $(R.id.item_post);
        topBar = (LinearLayout) $(R.id.item_top_bar);
        userHead = (ImageView) $(R.id.item_user_head);
        userSex = (ImageView) $(R.id.item_user_sex);
        userName = (TextView) $(R.id.item_user_name);
        commentNum = (TextView) $(R.id.item_comment_num);
        postTitle = (TextView) $(R.id.item_post_title);
        postContent = (TextView) $(R.id.item_post_content);
        // 帖子图片
        postImgs = (LinearLayout) $(R.id.item_post_imgs);
        postImg1 = (ImageView) $(R.id.item_post_img_1);
        postImg2 = (ImageView) $(R.id.item_post_img_2);
        postImg3 = (ImageView) $(R.id.item_post_img_3);

        // width is the screen width minus dip2px(40), matching the 20 used for the left and right
        // margins below; height keeps width:height at 1187:732, so a width of 1000 gives
        // 1000*732/1187 = 616 after integer division.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels - Utils.dip2px(this, 40);
        int height = width * 732 / 1187;
        RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view_params.setMargins(Utils.dip2px(this, 20f), Utils.dip2px(this, 55), Utils.dip2px(this, 20f), 0);
        itemView.setLayoutParams(view_params);
        // The header sizes are fractions of height over 732; with a height of 616 the square
        // avatar side is 616*240/732 = 201.
        int user_head_margin = height * 240 / 732;
        RelativeLayout.LayoutParams userHeadParams = new RelativeLayout.LayoutParams(user_head_margin, user_head_margin);
        userHead.setLayoutParams(userHeadParams);

        // Top margin of the post body, 79/732 of the height, which is 66 for a height of 616.
        int content_post_margin = height * 79 / 732;
        RelativeLayout.LayoutParams postParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        postParams.setMargins(Utils.dip2px(this, 20f), content_post_margin, Utils.dip2px(this, 20f), Utils.dip2px(this, 20f));
        itemPost.setLayoutParams(postParams);
        // The top bar height is 109/732 of the height (91 for 616) and replaces the 30 passed to
        // the constructor; its left margin equals the avatar side, so the bar starts beside the
        // avatar.
        int top_bar_margin = height * 109 / 732;
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 30f));
        topBarParams.height = top_bar_margin;
        topBarParams.setMargins(user_head_margin, 0, 0, 0);
        topBar.setLayoutParams(topBarParams);
        // 帖子图片
        int imgWidth = (width - Utils.dip2px(this, 50f)) / 3;
        ViewGroup.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        postImg1.setLayoutParams(imgParams);
        postImg2.setLayoutParams(imgParams);
        postImg3.setLayoutParams(imgParams);
        // All thumbnails start hidden, and each is shown and loaded only when the URL list has an
        // entry at its index, so a null or empty list shows none and any entries after the third
        // are ignored.
        postImg1.setVisibility(View.GONE);
        postImg2.setVisibility(View.GONE);
        postImg3.setVisibility(View.GONE);
        if (postData.getImgUrls() != null && postData.getImgUrls().size() > 0) {
            postImg1.setVisibility(View.VISIBLE);
            Glide.with(this).load(postData.getImgUrls().get(0)).placeholder(R.drawable.default_image).into(postImg1);
        }
        if (postData.getImgUrls() != null && postData.getImgUrls().size() > 1) {
            postImg2.setVisibility(View.VISIBLE);
            Glide.with(this).load(postData.getImgUrls().get(1)).placeholder(R.drawable.default_image).into(postImg2);
        }
        if (postData.getImgUrls() != null && postData.getImgUrls().size() > 2) {
            postImg3.setVisibility(View.VISIBLE);
            Glide.with(this).load(postData.getImgUrls().get(2)).placeholder(R.drawable.default_image).into(postImg3);
        }

        // Only the exact male marker string switches the icon; any other value keeps the layout's
        // default image, and a null sex throws here.
        if (postData.getUser_sex().equals("男")) {
            userSex.setImageResource(R.drawable.icon_male);
        }
        userName.setText(postData.getUser_nick_name());
        commentNum.setText(postData.getDiscuss_num());
        postTitle.setText(postData.getTitle());
        postContent.setText(postData.getContent());
    }

    private void initRecyclerView() {
        // 为RecyclerView设置适配器
        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // setAdapterWithProgress shows the progress view until data arrives; adapter is assigned
        // inside this call and must be set before setRecyclerViewListener registers on it.
        recyclerView.setAdapterWithProgress(adapter = new CommentListAdapter(this));
        setRecyclerViewListener();
        // 获取第一页数据
        getData(GET_DATA, "1");
    }

    private void setRecyclerViewListener() {
        // Load-more asks for currentPage + 1 as a string, so once pages 1 and 2 have loaded,
        // currentPage is 2 and the next request is "3".
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载下页数据
                getData(GET_DATA, currentPage + 1 + "");
            }
        });
        // Pull-to-refresh always asks for page 1 with REFRESH_DATA, so the success path clears the
        // list and resets currentPage.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新数据
                getData(REFRESH_DATA, "1");
            }
        });
        // Layout the adapter shows for its error state, which the failure path enters through
        // pauseMore.
        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The comment is taken from the adapter's current data at the tapped position, so
                // it matches what is on screen even after a refresh.
                Intent intent = new Intent(activity, PostFloorActivity.class);
                intent.putExtra("postData", postData);
                // The keys "postData" and "commentData" must match what PostFloorActivity reads.
                intent.putExtra("commentData", adapter.getAllData().get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one page of this post's comments; pageNum is a decimal string that starts at "1",
     * and type is final so the callback can tell a refresh from an append. Responses are applied
     * in the order they arrive.
     */
    private void getData(final int type, String pageNum) {
        getDataType = type;
        CommentManager manager = CommentManager.getManager(this);
        manager.getPostCommentList(postData.getId(), pageNum, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                // On failure a toast is shown and load-more is paused; the items already listed
                // stay as they are.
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
                // data is cast to CommentList, and any other type throws here; the page goes into
                // a final local so the Runnable adds this response even if a later one overwrites
                // commentList first.
                commentList = ((CommentList) data).getDiscuss_list();
                final List<Comment> page = commentList;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 获取数据成功后，更新列表显示
                        currentPage += 1;
                        // Every success first advances currentPage, and a refresh then overrides
                        // it to 1 after clearing, so a refresh followed by load-more asks for page
                        // 2.
                        if (type == REFRESH_DATA) {
                            adapter.clear();
                            currentPage = 1;
                        }
                        // An empty page adds nothing, but currentPage has still advanced.
                        adapter.addAll(page);
                    }
                });
            }
        });
    }

    /**
     * Public and taking a View, the form Android needs for a layout android:onClick handler. With
     * no account it only offers login; otherwise it sends the account token, the type string "bbs"
     * and the post id.
     */
    public void doCollect(View view) {
        if (AppApplication.getApp().getAccount() == null) {
            showLoginDialog("登入后才能收藏，现在就登入?");
        } else {
            // 显示加载框
            mLoadingDialog.show();
            CollectManager manager = CollectManager.getManager(this);
            manager.doCollect(AppApplication.getApp().getAccount().getToken(), "bbs", postData.getId(), new BaseManagerListener() {
                @Override
                public void OnSuccess(String code, String message, Object data) {
                    // The loading dialog is dismissed inside the callback before posting; the
                    // server message is stored in resultMessage and shown by the Runnable.
                    mLoadingDialog.dismiss();
                    resultMessage = message;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog(resultMessage);
                        }
                    });
                }

                @Override
                public void OnFailure(String code, String message) {
                    // Failure is shown the same way as success, with the server's message exactly
                    // as returned.
                    mLoadingDialog.dismiss();
                    resultMessage = message;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog(resultMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * The click handler checks login first, then the text; checkCommentText also stores the
     * trimmed input in commentText, which submitComment sends, so submitComment must run only
     * after a true check.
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
     * getAccount is non-null here because the click handler checked it first; on success the input
     * is cleared, and the comment list is not reloaded.
     */
    private void submitComment() {
        CommentManager manager = CommentManager.getManager(this);
        manager.submitPostComment(AppApplication.getApp().getAccount().getToken(), postData.getId(), commentText, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Runs BaseManagerListener's own OnSuccess before the UI update is posted.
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
        // Trimming first means input made only of whitespace counts as empty; the trimmed text is
        // kept in commentText for submitComment.
        commentText = etComment.getText().toString().trim();
        if (commentText.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new confirm dialog on each call and stores it in loginDialog, which both listeners
     * use to dismiss it; the first listener also opens LoginActivity, and the second only closes
     * the dialog.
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

    /**
     * A new alert dialog is built for every message, and alertDialog keeps only the latest one.
     */
    private void showAlertDialog(String title) {
        alertDialog = new MAlertDialog(this);
        alertDialog.setAlertText(title);
        alertDialog.show();
    }

}
