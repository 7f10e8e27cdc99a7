/*
 * Lists the chapters of one comic so the user can download a chapter for offline use or delete
 * cached chapters, one at a time or all at once. On start it reads the cached chapter records for
 * this content id from the local cache database, then asks ComicManager for the content details.
 * When those arrive, each chapter whose id matches a cached record is flagged, and the list is
 * filled. Tapping a flagged chapter offers deletion, tapping any other offers download. Each
 * confirmed action calls a manager whose listener, on success, updates the chapter flags and then
 * posts the dialog and list refresh through the shared Handler.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.comic.ComicCacheManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.recycler.ChapterCacheListAdapter;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;

public class ChapterDownloadActivity extends BaseActivity {

    private Activity activity;
    private EasyRecyclerView recyclerView;
    private ChapterCacheListAdapter adapter;

    private String contentId;
    private String contentType;
    private String contentName;
    private ComicDetails comicDetails;
    MLoadingDialog mLoadingDialog;
    /**
     * Holds the same chapter objects the adapter shows, so changing a flag here and calling
     * notifyDataSetChanged redraws that row; null until the content details arrive.
     */
    List<ComicChapter> chapters;
    private List<ChapterCache> chapterCaches;
    /**
     * Id of the last tapped chapter; the confirm dialogs and the download listener read it when
     * they run, not when they are created.
     */
    private String selectChapterId;
    private Button delAllBtn;
    MConfirmDialog checkDelChapterDialog;
    MConfirmDialog checkDelContentDialog;
    MConfirmDialog checkDownloadDialog;
    MAnimProgressDialog downloadProgress;
    /**
     * Created when the class loads, so posted Runnables run on that thread's Looper; manager
     * callbacks post their dialog and list updates through it.
     */
    private static Handler handler = new Handler();
    // Ends a failed delete, of one chapter or of all.
    private final Runnable deleteFailed = new Runnable() {
        @Override
        public void run() {
            mLoadingDialog.dismiss();
            showAlertDialog("删除失败，请稍后再试！");
        }
    };
    MAlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_download);

        activity=this;
        mLoadingDialog=new MLoadingDialog(activity);
        // Stays up until the content details request succeeds or fails.
        mLoadingDialog.show();
        // The three confirm dialogs are built once and reused; each check method sets a fresh
        // title and listeners before showing its dialog.
        checkDelChapterDialog=new MConfirmDialog(this);
        checkDelContentDialog=new MConfirmDialog(this);
        checkDownloadDialog=new MConfirmDialog(this);
        downloadProgress=new MAnimProgressDialog(activity,"下载中");
        // Back stops the downloads and the list stays.
        downloadProgress.setBackListener(new MAnimProgressDialog.OnBackListener() {
            @Override
            public void onBack() {
            }
        });
        init();
    }

    private void init() {
        // The extras must be present and carry contentId, contentType and contentName; contentId
        // is later parsed as an int.
        contentId = getIntent().getExtras().getString("contentId");
        contentType=getIntent().getExtras().getString("contentType");
        contentName=getIntent().getExtras().getString("contentName");
        delAllBtn=(Button)$(R.id.del_all_btn);

        delAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDelContentCache();
            }
        });

        recyclerView=(EasyRecyclerView)$(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DrawableItemDecoration itemDecoration=new DrawableItemDecoration(this,R.drawable.line, Utils.dip2px(this,10),Utils.dip2px(this,10));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapterWithProgress(adapter=new ChapterCacheListAdapter(this));
        adapter.setError(R.layout.view_error);


        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectChapterId=chapters.get(position).getId();

                // The cache flag decides the action, e.g. a chapter flagged by
                // checkIsChapterCached goes to delete confirmation, any other to download
                // confirmation.
                if(chapters.get(position).getHasCache()){
                    checkDelChapterCache();
                }else{
                    checkDownloadChapterCache();
                }
            }
        });
        // The cache records must be loaded before getContentInfo, because its success path ends in
        // initViews, which reads chapterCaches.
        getChapterCacheDataFromDB();
        getContentInfo(contentId,contentType);
    }

    private void checkDelContentCache(){
        checkDelContentDialog.setTitle("删除所有的缓存吗？");
        // The first listener confirms: it closes the dialog and starts the delete; the second only
        // closes the dialog.
        checkDelContentDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDelContentDialog.dismiss();
                delAllCache();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDelContentDialog.dismiss();
            }
        });
        checkDelContentDialog.show();
    }

    private void delAllCache(){
        mLoadingDialog.show();
        ComicCacheManager manager=ComicCacheManager.getManager(activity);
        manager.delAllContentCache(contentType, contentId, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code,String message,Object data) {
                // Every chapter loses its flag before the refresh is posted, so the list shows no
                // cached rows once the manager reports success.
                for(int i=0;i<chapters.size();i++){
                    chapters.get(i).setHasCache(false);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        mLoadingDialog.dismiss();
                        showAlertDialog("删除成功！");
                    }
                });
            }

            @Override
            public void OnFailure(String code,String message) {
                handler.post(deleteFailed);
            }
        });
    }

    private void checkDelChapterCache(){
        checkDelChapterDialog.setTitle("删除该章节的缓存吗？");
        checkDelChapterDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDelChapterDialog.dismiss();
                delCacheByChapterId(selectChapterId);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDelChapterDialog.dismiss();
            }
        });
        checkDelChapterDialog.show();

    }

    private void delCacheByChapterId(String chapterId){
        mLoadingDialog.show();
        ComicCacheManager manager=ComicCacheManager.getManager(activity);
        manager.delAllChapterCache(contentType, contentId, chapterId, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code,String message,Object data) {
                for(int i=0;i<chapters.size();i++){
                    // The manager reports the deleted chapter's id as data; only a chapter with an
                    // equal id string is unflagged, e.g. data "15" clears chapter "15" and leaves
                    // the others.
                    String cacheChapterId=(String)data;
                    if(cacheChapterId.equals(chapters.get(i).getId())){
                        chapters.get(i).setHasCache(false);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        mLoadingDialog.dismiss();
                        showAlertDialog("删除成功！");
                    }
                });
            }

            @Override
            public void OnFailure(String code,String message) {
                handler.post(deleteFailed);
            }
        });
    }

    private void checkDownloadChapterCache(){
        checkDownloadDialog.setTitle("缓存该章节吗？");
        checkDownloadDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDownloadDialog.dismiss();
                downloadChapterById(selectChapterId);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDownloadDialog.dismiss();
            }
        });
        checkDownloadDialog.show();
    }

    private void downloadChapterById(String chapterId){
        downloadProgress.doShow();
        downloadProgress.setProgress(1);

        ComicManager manager=ComicManager.getManager(this);

        ManagerListener listener=new ManagerListener() {
            @Override
            public void OnProgress(int current, int total) {
                // Percent by integer division: 3 of 8 pages gives 300/8 = 37; multiplying before
                // dividing keeps it from staying at 0 until the end.
                int num=(current*100)/total;
                downloadProgress.setProgress(num);
            }

            @Override
            public void OnSuccess(String code,String message,Object data) {
                // Flags the chapter by selectChapterId and passes it to saveCacheDataToDB on the
                // callback's thread; only the dialog and list refresh are posted.
                for(int i=0;i<chapters.size();i++){
                    if(selectChapterId.equals(chapters.get(i).getId())){
                        chapters.get(i).setHasCache(true);
                    }
                }
                saveCacheDataToDB(selectChapterId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void OnFailure(String code,String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.dismiss();
                        showAlertDialog("下载失败，请稍后再试！");
                    }
                });
            }
        };
        manager.getChapter(contentType,contentId,chapterId,null,listener);
    }

    /**
     * 保存缓存记录到DB
     * @param chapterID
     */
    private void saveCacheDataToDB(String chapterID){
        CacheDbManager manager=new CacheDbManager(activity);

        ChapterCache cache=new ChapterCache();

        // Both ids must be decimal integer strings, or Integer.parseInt throws
        // NumberFormatException; e.g. "1024" is stored as 1024.
        cache.setContentId(Integer.parseInt(contentId));
        cache.setChapterId(Integer.parseInt(chapterID));
        cache.setContentType(contentType);
        // Needs comicDetails, which is set before the chapter list is shown, so any chapter that
        // can be tapped already has it.
        cache.setContentName(comicDetails.getComic_name());
        cache.setContentImage(comicDetails.getComic_header());
        manager.add(cache);
    }


    private void getChapterCacheDataFromDB(){
        // Reads the cached chapter records of this content id only; they are matched against the
        // chapter list later in checkIsChapterCached.
        chapterCaches=new CacheDbManager(activity).getChapterCacheList(Integer.parseInt(contentId));
    }


    private void getContentInfo(String id,String type){
        ComicManager manager=ComicManager.getManager(this);

        ManagerListener listener=new BaseManagerListener() {
            @Override
            public void OnFailure(String code,String message) {
                // Without details the screen has no chapters to show, so it drops the loading
                // dialog, shows a toast and finishes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        Utils.showToast(activity, "获取数据出错!");
                        finish();
                    }
                });
            }
            @Override
            public void OnSuccess(String code,String message,Object data) {


                // Stored on the callback's thread before posting, so initViews finds it set when
                // the Runnable runs.
                comicDetails=(ComicDetails)data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        initViews();
                    }
                });
            }
        };
        manager.getContentInfo(type, id, listener);
    }



    private void initViews(){
        TextView pageTitle =(TextView)findViewById(R.id.page_head_title);
        // The title comes from the contentName extra, not from the fetched details.
        pageTitle.setText(contentName);

        chapters=checkIsChapterCached(comicDetails.getComic_section_list());
        adapter.addAll(chapters);
    }

    private  List<ComicChapter> checkIsChapterCached(List<ComicChapter> chapters){
        for(ChapterCache chapterCache:chapterCaches){
            for(int i=0;i<chapters.size();i++){
                // Cache ids are ints and chapter ids strings, so each cache id is turned into its
                // decimal string: cache id 42 matches chapter "42" but not "042".
                String cacheChapterId=""+chapterCache.getChapterId();
                if(cacheChapterId.equals(chapters.get(i).getId())){
                    // Only ever sets the flag; chapters with no matching record keep whatever flag
                    // they already had. The list passed in is changed in place and returned.
                    chapters.get(i).setHasCache(true);
                }
            }
        }
        return chapters;
    }


    private void showAlertDialog(String title){
        // Each call builds a new dialog and the field points at the latest one.
        alertDialog=new MAlertDialog(this);
        alertDialog.setAlertText(title);
        alertDialog.show();
    }
}
