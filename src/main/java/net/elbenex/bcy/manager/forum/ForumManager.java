/*
 * Loads forum post pages by trying the network first and falling back to a file cache. With
 * network, getPostList hands a CachePostListImp to RunInThread, which posts the page request,
 * reports the parsed PostList and then stores the raw response text under the cache directory.
 * Offline, it reads that stored text back synchronously and reports it as FROM_CACHE. Cache files
 * are named postList-<page>, so page "2" lives in postList-2.
 */
package net.elbenex.bcy.manager.forum;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.forum.PostList;
import net.elbenex.bcy.entity.forum.PostListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.NetUtil;

public class ForumManager extends BaseManager {
    private static ForumManager manager;
    private Context context;

    private static final String postListSaveName = "postList";

    ForumManager(Context context){
        this.context = context;
    }

    public static ForumManager getManager(Context context){
        if(manager == null)
            manager = new ForumManager(context);
        return  manager;
    }

    /**
     * Without network and without a cache file for this page the listener gets ERROR; both offline
     * branches call the listener on the caller's thread, the online branch from run().
     */
    public void getPostList(String pageNum, ManagerListener listener){
        ForumManager manager = getManager(context);
        if(NetUtil.isNetworkAvailable(context)){
            manager.cachePostList(pageNum,listener);
        }else{
            if(manager.hasPostListCache(pageNum)){
                listener.OnSuccess(ManagerListener.FROM_CACHE,"load from cache",manager.getPostListFromCache(pageNum));
            }else{
                listener.OnFailure(ManagerListener.ERROR,"no network no cache");
            }
        }
    }
    public boolean hasPostListCache(String pageNum){
        return FileUtils.isFileExists(
                context,DownloadFileHelper.getCacheDir()+ File.separator,
                postListSaveName+"-"+pageNum);
    }

    /**
     * Expects the file to exist, as getPostList checks with hasPostListCache first; it parses the
     * whole stored response and returns only its data part.
     */
    public PostList getPostListFromCache(String pageNum){
        String responseText = FileUtils.readStrFromSDCard(
                context,DownloadFileHelper.getCacheDir()+ File.separator,
                postListSaveName+"-"+pageNum);
        Gson gson = new Gson();
        PostListResponse response = gson.fromJson(responseText,PostListResponse.class);
        return response.getData();
    }

    private void cachePostList(String pageNum, ManagerListener listener){
        RunInThread(new CachePostListImp(pageNum,listener));
    }


    private class CachePostListImp implements Runnable{
        String pageNum = null;
        /**
         * Each page holds 5 posts, sent as limitNum.
         */
        String pageSize = "5";
        ManagerListener listener = null;
        public CachePostListImp(String pageNum, ManagerListener listener){
            this.pageNum = pageNum;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/index/getIndexBbsData.jhtml";
            Map<String,String> map = new HashMap<>();
            map.put("pageNum",pageNum);
            map.put("limitNum",pageSize);
            String responseText = post(path,map);

            Gson gson = new Gson();
            PostListResponse response = gson.fromJson(responseText,PostListResponse.class);
            if(response != null && response.isSuccess()){
                listener.OnSuccess(response.getStatus(),response.getDesc(),response.getData());
                // Only successful responses are cached, and the write happens after OnSuccess
                // returns, so a failed fetch leaves any earlier copy of the page in place.
                FileUtils.saveStrToSDCard(context,
                        DownloadFileHelper.getCacheDir()+File.separator,
                        postListSaveName+"-"+pageNum,responseText);
            }else if(response == null){
                listener.OnFailure("-1","null");
            }else{
                listener.OnFailure(response.getStatus(),response.getDesc());
            }
        }
    }
}
