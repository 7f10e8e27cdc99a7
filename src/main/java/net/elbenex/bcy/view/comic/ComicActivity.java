/*
 * Shows one comic's detail page, with its info, chapter grid, comment preview, collect toggle and
 * entry points to download, comment and read screens. init reads the id, type and is_mine extras,
 * loads cached chapter records from the local database, then asks ComicManager for the details.
 * Once they arrive, the collection state is checked when an account exists, and initViews builds
 * every section and reveals the page. Manager callbacks post their UI work to one shared static
 * Handler. Tapping a chapter fetches a voice list when the chapter has one, opens CVSelectActivity
 * for a result, and onActivityResult starts ComicReadActivity with the chosen chapter, voice and
 * mode.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.ColorFilterImageView;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.GlideCircleTransform;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.menu.MenuActivity;
import net.elbenex.bcy.view.recycler.ChapterListAdapter;

public class ComicActivity extends BaseActivity {
    private EasyRecyclerView chapterList;
    private View pageBody;

    private ImageView comicImg;
    private TextView comicName;
    private TextView comicAuthor;
    private TextView comicType;
    private TextView comicState;
    private TextView comicSummary;
    private TextView comicLast;
    private TextView likeNum;
    private TextView collectionNum;
    private TextView recordNum;

    private ComicDetails comic;
    /**
     * Set only by the details callback and read by every init method and most click handlers, so
     * those run only after the details request succeeds.
     */
    private ComicDetails comicDetails;
    /**
     * The details' chapter list after cache flags are set; grid click positions index into it, so
     * it must stay in step with the adapter contents.
     */
    List<ComicChapter> chapters;
    /**
     * Cached chapter records for this comic id, loaded synchronously before the details request so
     * checkIsChapterCached can use them.
     */
    private List<ChapterCache> chapterCaches;
    /**
     * Cleared on every selection result and set only when the result code is 200.
     */
    private ComicVoice currentVoice;
    /**
     * Starts empty and is replaced by each fetched voice list; startRead passes whatever it holds
     * to the reader.
     */
    private List<ComicVoice> cvList = new ArrayList<>();
    /**
     * The chapter last tapped in the grid, later sent to the reader as SelectChapter.
     */
    ComicChapter currentChapter;

    private Activity activity;

    private CheckBox collectBtn;
    /**
     * Mirrors the server's collect state; the collect checkbox is reset to it after a failed
     * toggle.
     */
    private boolean isCollected = false;

    private EditText commentEdit;
    private ColorFilterButton commentSubmit;

    /**
     * Shared by all instances; callbacks post to it so view changes run on the thread that created
     * it.
     */
    private static Handler handler = new Handler();
    MAlertDialog alertDialog;
    MLoadingDialog mLoadingDialog;

    private String id;
    private String type;
    /**
     * Written inside manager callbacks and read later inside the runnable they post.
     */
    private String resultMessage;
    /**
     * Holds the last handled selection result code (100, 200 or 300); only 300 changes what
     * startRead sends.
     */
    private int COMIC_PLAY_MODE;

    EditText etComment;
    Button btnCommentSubmit;
    private View pageComment;
    private List<Comment> commentList;
    LinearLayout commentViews;
    /**
     * Trimmed comment text, filled by checkCommentText and read by submitComment, so the check
     * must run first.
     */
    String commentText;
    MConfirmDialog loginDialog;
    private String isMine;
    private TextView downloadNum;
    private ColorFilterButton downloadBtn;
    ColorFilterImageView menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is created before init because init shows it right away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic);

        activity = this;
        mLoadingDialog = new MLoadingDialog(activity);
        initMenu();
        init();
    }

    /**
     * Tapping the menu icon hides it and opens MenuActivity; onResume makes it visible again on
     * return.
     */
    private void initMenu() {
        menu = (ColorFilterImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                startActivity(new Intent(activity, MenuActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // The extras bundle must be present, and id must parse as an int for the cache lookup
        // below.
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getString("type");
        isMine = getIntent().getExtras().getString("is_mine");

        comicImg = (ImageView) $(R.id.comic_img);
        comicName = (TextView) $(R.id.comic_name);
        comicAuthor = (TextView) $(R.id.comic_author);
        comicType = (TextView) $(R.id.comic_type);
        comicState = (TextView) $(R.id.comic_state);
        comicSummary = (TextView) $(R.id.comic_summary);
        comicLast = (TextView) $(R.id.comic_last);
        likeNum = (TextView) $(R.id.comic_like_num);
        collectionNum = (TextView) $(R.id.comic_collection_num);
        recordNum = (TextView) $(R.id.comic_record_num);
        downloadNum = (TextView) $(R.id.comic_download_num);
        downloadBtn = (ColorFilterButton) $(R.id.comic_download_btn);

        commentEdit = (EditText) $(R.id.page_comment_edit);
        commentSubmit = (ColorFilterButton) $(R.id.page_comment_submit);

        pageBody = $(R.id.page_body);
        pageComment = $(R.id.page_comment);
        // Both sections stay hidden until initViews has filled them, so a failed details request
        // leaves only the header.
        pageBody.setVisibility(View.GONE);
        pageComment.setVisibility(View.GONE);

        mLoadingDialog.show();

        // The cache read runs first and synchronously, so chapterCaches is set before any details
        // callback can reach checkIsChapterCached.
        getChapterCacheDataFromDB();
        getComicInfo(id, type);
    }

    private void getChapterCacheDataFromDB() {
        CacheDbManager cacheDbManager = new CacheDbManager(activity);
        // Integer.parseInt throws NumberFormatException if the id extra is not a decimal integer.
        chapterCaches = cacheDbManager.getChapterCacheList(Integer.parseInt(id));
    }

    /**
     * Fetches the details for this type and id; on success the result is stored before the
     * follow-up is posted, so the posted checkIsCollected sees it. On failure the loading dialog
     * closes, a toast appears and the page stays hidden.
     */
    private void getComicInfo(String id, String type) {
        ComicManager manager = ComicManager.getManager(this);
        ManagerListener listener = new BaseManagerListener(){
            @Override
            public void OnFailure(String code, String message){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        Utils.showToast(activity,"获取数据出错!");
                    }
                });
            }
            @Override
            public void OnSuccess(String code, String message, Object data){
                comicDetails = (ComicDetails) data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkIsCollected();
                    }
                });
            }
        };
        manager.getContentInfo(type, id, listener);
    }

    /**
     * Decides isCollected and then calls initViews in every branch. Without an account no request
     * is made; with one, a failed check counts as not collected and the page is still built.
     */
    private void checkIsCollected(){
        if(AppApplication.getApp().getAccount() == null){
            isCollected = false;
            initViews();
        }
        else {
            CollectManager manager = CollectManager.getManager(this);
            manager.checkIsCollected(AppApplication.getApp().getAccount().getToken(), type, id, new BaseManagerListener() {
                @Override
                public void OnFailure(String code, String message) {
                    isCollected = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                        }
                    });
                }

                @Override
                public void OnSuccess(String code, String message, Object data) {
                    // Any response text holding the quoted token "y" counts as collected; for
                    // example a field value "y" sets true, while an "n" value or a body without it
                    // sets false.
                    if(((String)data).indexOf("\"y\"") != -1){
                        isCollected = true;
                    }else{
                        isCollected = false;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds each section from comicDetails, starts the asynchronous comment load, then reveals
     * the page and closes the loading dialog; the comment list fills in later when its request
     * returns.
     */
    private void initViews(){
        initComic();
        initChapterList();
        initCommentBar();
        getCommentData();
        setTitle();
        initCollectBtn();
        initDownloadBtn();
        pageBody.setVisibility(View.VISIBLE);
        pageComment.setVisibility(View.VISIBLE);
        mLoadingDialog.dismiss();
    }
    /**
     * 设置下载
     */
    private void initDownloadBtn(){
        // The click handler reads comicDetails at tap time, so it relies on the details having
        // loaded, which initViews guarantees.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, ChapterDownloadActivity.class);
                it.putExtra("contentId", comicDetails.getId());
                it.putExtra("contentType", type);
                it.putExtra("contentName", comicDetails.getComic_name());
                startActivity(it);
            }
        });
    }
    /**
     * 设置标题
     */
    private void setTitle(){
        TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
        pageTitle.setText(comicDetails.getComic_name());
    }
    /**
     * 初始化漫画信息
     */
    private void initComic(){
        // The placeholder stays in place until Glide finishes loading the header image.
        Glide.with(this).load(comicDetails.getComic_header())
                .placeholder(R.drawable.image_default_700x800)
                .into(comicImg);
        comicName.setText(comicDetails.getComic_name());
        comicAuthor.setText("作者：" + comicDetails.getAuthor_name());
        // Tags arrive joined by the literal "|$|"; for example "a|$|b" is shown as "a、b".
        comicType.setText("分类：" + comicDetails.getComic_tags().replace("|$|","、"));
        comicState.setText("状态：" + comicDetails.getStatus());
        likeNum.setText(comicDetails.getLike_num());
        collectionNum.setText(comicDetails.getCollect_num());
        recordNum.setText(comicDetails.getCv_num());
        downloadNum.setText(comicDetails.getDownload_num());

        SpannableString styledText = new SpannableString("介绍：" + comicDetails.getComic_intro());
        // The label "介绍：" is three characters, so style t1 covers indices 0 to 3 and style t2
        // covers indices 3 to 5, the first two characters of the intro. A shorter intro ends the
        // t2 span at the end of the text.
        styledText.setSpan(new TextAppearanceSpan(this, R.style.comic_details_t1), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.comic_details_t2), 3, Math.min(5, styledText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        comicSummary.setText(styledText, TextView.BufferType.SPANNABLE);

        comicLast.setText("最近更新：" + comicDetails.getLast_update_time());
    }
    /**
     * Looks up the same edit field and button as commentEdit and commentSubmit and attaches the
     * submit handler to them.
     */
    private void initCommentBar(){
        etComment = (EditText) $(R.id.page_comment_edit);
        btnCommentSubmit = (Button) $(R.id.page_comment_submit);
        btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a login prompt; for logged-in users, an empty or whitespace-only
                // entry shows an alert instead of submitting.
                if(AppApplication.getApp().getAccount() == null) {
                    showLoginDialog("登入后才能吐槽，是否登入？");
                }
                else{
                    if(!checkCommentText()){
                        showAlertDialog("请输入吐槽内容！");
                    }
                    else{
                        submitComment();
                    }
                }
            }
        });
    }

    private void submitComment(){
        CommentManager manager = CommentManager.getManager(this);
        // Sends the trimmed commentText for this type and id; success reloads the comment preview
        // and clears the field, failure only shows an alert.
        manager.submitComment(AppApplication.getApp().getAccount().getToken(), type, id, "0", commentText, null, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                super.OnSuccess(code, message, data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("吐槽成功！");
                        getCommentData();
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

    /**
     * Has a side effect: stores the trimmed text in commentText. For example "  " trims to "" and
     * returns false.
     */
    private Boolean checkCommentText() {
        commentText = etComment.getText().toString().trim();
        return commentText.length() > 0 ? true : false;
    }

    /**
     * Rebuilds the preview from scratch every time, so repeated loads do not stack items. A null
     * or empty list shows one empty-state view; otherwise at most three comments are shown, plus a
     * "view all" row only when there are more than three. For example, five comments give three
     * items and the button.
     */
    private void initCommentList() {
        commentViews = (LinearLayout) $(R.id.comic_comment_list);
        commentViews.removeAllViews();
        if (commentList == null || commentList.size() == 0) {
            View view  = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            commentViews.addView(view);
        } else {
            int size = 0;
            if(commentList.size()>3){
                size = 3;
            }
            else{
                size = commentList.size();
            }
            for (int i = 0; i < size; i++) {
                View view = createCommentItem(commentList.get(i), i);
                commentViews.addView(view);
            }
            if(commentList.size()>3){
                // The button opens ComicCommentActivity with this comic's type, id and name.
                View view  = LayoutInflater.from(this).inflate(R.layout.view_comic_commnet_more, null);
                Button viewAll = (Button) view.findViewById(R.id.view_all_comment);
                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(activity, ComicCommentActivity.class);
                        it.putExtra("type", type);
                        it.putExtra("id", id);
                        it.putExtra("name", comicDetails.getComic_name());
                        startActivity(it);
                    }
                });

                commentViews.addView(view);
            }
        }

    }
    /**
     * Inflates one preview row; the floor label is i + 1, so the first comment shows "1". The
     * index is saved as the row's tag and used on click to look up the comment.
     */
    private View createCommentItem(Comment commentData, int i){
        RelativeLayout commentItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_comment_new, null);

        ImageView userHead = (ImageView) $(R.id.item_user_head, commentItem);
        ImageView userSex = (ImageView) $(R.id.item_user_sex, commentItem);
        TextView userName = (TextView) $(R.id.item_user_name, commentItem);
        TextView commentNum = (TextView) $(R.id.item_comment_num, commentItem);
        TextView floorNum = (TextView) $(R.id.item_floor_num, commentItem);
        TextView commentText = (TextView) $(R.id.item_comment_text, commentItem);

        userName.setText(commentData.getUser_nick_name());
        commentNum.setText(commentData.getDiscuss_num());
        floorNum.setText(""+(i + 1));
        commentText.setText(commentData.getContent());
        Glide.with(this).load(commentData.getUser_header())
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.personal_head_default)
                .into(userHead);

        commentItem.setTag(i);
        commentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, ComicCommentDetailActivity.class);
                it.putExtra("type", type);
                it.putExtra("id", id);
                it.putExtra("name", comicDetails.getComic_name());
                // The tag is read back as the index into commentList at click time, so it picks
                // from whichever list is current when the row is tapped.
                it.putExtra("commentData", commentList.get((int)v.getTag()));
                startActivity(it);
            }
        });

        return commentItem;
    }
    private void getCommentData() {
        CommentManager manager = CommentManager.getManager(this);
        // Failure sets commentList to null so initCommentList shows the empty view; both paths
        // rebuild the preview through the handler.
        manager.getCommentList(id, type, "0", "1", "5", new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                commentList = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCommentList();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                commentList = ((CommentList) data).getDiscuss_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCommentList();
                    }
                });
            }
        });
    }

    /**
     * Shows the chapters in a four-column grid. The adapter gets the same list that the click
     * handler indexes, so position n always means chapters.get(n).
     */
    private void initChapterList(){
        chapters = checkIsChapterCached(comicDetails.getComic_section_list());
        chapterList = (EasyRecyclerView) $(R.id.comic_chapter_list);
        chapterList.setLayoutManager(new GridLayoutManager(this, 4));
        ChapterListAdapter adapter = new ChapterListAdapter(this);
        chapterList.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                currentChapter = chapters.get(position);
                // Only a value of exactly "y" triggers a voice-list request; any other value goes
                // straight to the selection screen with an empty list.
                if(currentChapter.getIs_has_cv().equals("y")){
                    getCVData(id,currentChapter.getId());
                }
                else{
                    showCVSelect(new ArrayList<ComicVoice>());
                }
            }
        });

        // Five dp of spacing, converted to pixels for this device, with padding on the edges and
        // start but not around headers or footers.
        SpaceDecoration itemDecoration = new SpaceDecoration((int)Utils.convertDpToPixel(5, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        chapterList.addItemDecoration(itemDecoration);

        adapter.addAll(chapters);
    }

    private List<ComicChapter> checkIsChapterCached(List<ComicChapter> chapters){
        // The cache flags are set on the argument's own chapters, those held by comicDetails, not on
        // a copy.
        // chapterCaches must already be loaded and non-null. init reads it from the database
        // before the details request starts.
        for (ChapterCache chapterCache:chapterCaches){
            // Compares every cache record with every chapter, so cost grows with caches times
            // chapters; several records with the same id just set the same flag again.
            for (int i=0; i < chapters.size();i++){
                // The cached id is turned into a string to compare with the chapter's string id;
                // for example cache id 12 gives "12", which matches chapter id "12".
                String cacheChapterId = chapterCache.getChapterId()+"";
                if(cacheChapterId.equals(chapters.get(i).getId())){
                    chapters.get(i).setHasCache(true);
                }
            }
        }
        return chapters;
    }

    /**
     * Shows the loading dialog and requests the voice list for one chapter. Success stores the
     * list in cvList, so startRead later passes it to the reader, then opens the selection screen.
     * Progress updates are ignored.
     */
    private void getCVData(String contentID, String chapterID) {
        mLoadingDialog.show();
        ComicManager manager = ComicManager.getManager(this);
        ManagerListener listener = new ManagerListener(){
            @Override
            public void OnFailure(String code, String message){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        Utils.showToast(activity,"获取数据出错!");
                    }
                });
            }
            @SuppressWarnings("unchecked")
            @Override
            public void OnSuccess(String code, String message, Object data) {
                cvList = (List<ComicVoice>) data;

                showCVSelect(cvList);
            }

            @Override
            public void OnProgress(int process, int total) {
            }
        };
        manager.getCvList(type, contentID, chapterID, "1", listener);
    }
    /**
     * Closes the loading dialog and opens the voice selection screen with request code 1, the code
     * onActivityResult listens for. The list travels as a Serializable extra.
     */
    private void showCVSelect(List<ComicVoice> list) {
        mLoadingDialog.dismiss();
        Intent it = new Intent(this, CVSelectActivity.class);
        it.putExtra("list", (Serializable)list);
        startActivityForResult(it, 1);
    }
    /**
     * Sends the details, the voice list, the type, the id, the chosen chapter and the voice.
     * currentVoice is null unless the result code was 200.
     */
    private void startRead(){
        Intent it = new Intent(activity, ComicReadActivity.class);
        it.putExtra("ComicDetails", comicDetails);
        it.putExtra("cvList", (Serializable)cvList);
        it.putExtra("Type", type);
        it.putExtra("ComicID", id);
        it.putExtra("SelectChapter",currentChapter);
        it.putExtra("SelectCv",currentVoice);
        // Only mode 300 adds isRecordMode; for modes 100 and 200 the extra is left out.
        if(COMIC_PLAY_MODE == 300){
            it.putExtra("isRecordMode", true);
        }
        startActivity(it);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // currentVoice is cleared first so an earlier choice cannot carry over. Code 200 also
        // reads the ComicVoice extra from data, while 100 and 300 start reading with no voice. Any
        // other code, such as a cancelled selection, starts nothing.
        if(requestCode == 1){
            currentVoice = null;
            switch (resultCode){
                case 100:
                    COMIC_PLAY_MODE = 100;
                    startRead();
                    break;
                case 200:
                    COMIC_PLAY_MODE = 200;
                    currentVoice = (ComicVoice) data.getSerializableExtra("ComicVoice");
                    startRead();
                    break;
                case 300:
                    COMIC_PLAY_MODE = 300;
                    startRead();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checkbox starts at isCollected. Guests are reset to unchecked and shown a login prompt.
     * For logged-in users one request toggles the collection: success flips isCollected and shows
     * a code-based message, and failure puts the checkbox back to isCollected and shows the
     * server's message.
     */
    private void initCollectBtn(){
        collectBtn = (CheckBox) $(R.id.page_head_collect);
        collectBtn.setChecked(isCollected);
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppApplication.getApp().getAccount() == null) {
                    isCollected = false;
                    collectBtn.setChecked(false);
                    showLoginDialog("登入后才能收藏，现在就登入?");
                }
                else{
                    mLoadingDialog.show();
                    CollectManager manager = CollectManager.getManager(ComicActivity.this.activity);
                    manager.doCollect(AppApplication.getApp().getAccount().getToken(), type, id, new BaseManagerListener() {
                        @Override
                        public void OnSuccess(String code, String message, Object data){
                            mLoadingDialog.dismiss();
                            // Code "0" and code "1" each pick their own message; with any other
                            // code resultMessage keeps its earlier value.
                            if(code.equals("0")){
                                //添加成功
                                resultMessage = "收藏成功";
                            }
                            else if(code.equals("1")){
                                //取消成功
                                resultMessage = "取消收藏成功";
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isCollected = !isCollected;
                                    showAlertDialog(resultMessage);
                                }
                            });
                        }

                        @Override
                        public void OnFailure(String code, String message){
                            mLoadingDialog.dismiss();
                            resultMessage = message;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    collectBtn.setChecked(isCollected);
                                    showAlertDialog(resultMessage);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    /**
     * 显示提示框
     */
    private void showLoginDialog(String text){
        // Builds a new dialog on each call and stores it in loginDialog. The first listener closes
        // it and opens LoginActivity, the second only closes it.
        loginDialog = new MConfirmDialog(this);
        loginDialog.setTitle(text);
        loginDialog.setListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                Intent it = new Intent(activity, LoginActivity.class);
                startActivity(it);
            }
        },new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        loginDialog.show();
    }
    /**
     * A new dialog is created on each call and replaces the reference held in alertDialog.
     */
    private void showAlertDialog(String title){
        alertDialog = new MAlertDialog(this);
        alertDialog.setAlertText(title);
        alertDialog.show();
    }
}
