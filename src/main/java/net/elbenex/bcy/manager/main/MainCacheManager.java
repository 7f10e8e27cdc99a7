/*
 * Fetches and caches two kinds of main-screen data: the ad list and paged comic lists by type.
 * Each cacheX method hands a Runnable to RunInThread; its run() posts the request, parses the JSON
 * with Gson and reports success or failure to the listener. On success only, it also saves the raw
 * response text into the cache directory. The matching hasX and getXFromCache methods check for
 * and parse that stored text, and MainManager chooses between the network and cache paths by
 * network state.
 */
package net.elbenex.bcy.manager.main;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.ad.AdList;
import net.elbenex.bcy.entity.ad.AdListResponse;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.entity.comic.ComicEntityListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.LoaderManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.FileUtils;

public class MainCacheManager extends BaseManager {
    private static MainCacheManager manager;
    private Context context;
    private LoaderManager loader;

    MainCacheManager(Context context){
        this.context = context;
        loader = LoaderManager.getLoader(this.context);
    }

    public static MainCacheManager getManager(Context context){
        if(manager == null)
            manager = new MainCacheManager(context);
        return  manager;
    }


    /**
     * The ad list has a single cache file named by this key, since its request carries no
     * parameters.
     */
    private static final String AD = "ad";
    public boolean hasAdCache(){
        return FileUtils.isFileExists(
                context,DownloadFileHelper.getCacheDir()+ File.separator,
                AD);
    }

    /**
     * Expects hasAdCache to be true; the stored text is the full response, of which only the data
     * part is returned.
     */
    public AdList getAdFromCache(){
        String responseText = FileUtils.readStrFromSDCard(
                context,DownloadFileHelper.getCacheDir()+ File.separator,
                AD);
        Gson gson = new Gson();
        AdListResponse response = gson.fromJson(responseText,AdListResponse.class);
        return response.getData();
    }

    public void cacheAd(ManagerListener listener){
        RunInThread(new cacheAdImp(listener));
    }

    private class cacheAdImp implements Runnable{
        ManagerListener listener = null;
        public cacheAdImp(ManagerListener listener){
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/index/getIndexData.jhtml";
            Map<String,String> map = new HashMap<>();
            // The ad request sends an empty form map, with no token or paging fields.
            String responseText = post(path,map);
            Gson gson = new Gson();
            AdListResponse response = gson.fromJson(responseText,AdListResponse.class);
            if(response != null && response.isSuccess()){
                listener.OnSuccess(response.getStatus(),response.getDesc(),response.getData());
                // Saving after OnSuccess means a failed or null-parsed reply never replaces the
                // previous ad cache.
                FileUtils.saveStrToSDCard(context,
                        DownloadFileHelper.getCacheDir()+File.separator,
                        AD,responseText);
            }else if(response == null){
                listener.OnFailure("-1","null");
            }else{
                listener.OnFailure(response.getStatus(),response.getDesc());
            }
        }

    }



    /**
     * Comic pages are keyed as type|pageNum, so type "A" page "2" is stored as A|2 and each type
     * and page pair has its own file.
     */
    public boolean hasComicListCache(String type,String pageNum){
        return FileUtils.isFileExists(context,
                DownloadFileHelper.getCacheDir()+File.separator,
                type+"|"+pageNum);
    }

    /**
     * Precondition: hasComicListCache(type, pageNum) is true, as MainManager checks before
     * calling.
     */
    public ComicEntityList getComicListFromCache(String type,String pageNum){
        String responseText = FileUtils.readStrFromSDCard(context,
                DownloadFileHelper.getCacheDir()+File.separator,
                type+"|"+pageNum);
        Gson gson = new Gson();
        ComicEntityListResponse response = gson.fromJson(responseText,ComicEntityListResponse.class);
        return response.getData();
    }

    public void cacheComicList(String type,String pageNum,ManagerListener listener){
        RunInThread(new cacheComicListImp(type,pageNum,listener));
    }


    private class cacheComicListImp implements Runnable{
        String type = null;
        String pageNum = null;
        /**
         * Ten comics per page, sent as limitNum together with comic_type and pageNum.
         */
        String pageSize = "10";
        ManagerListener listener = null;
        public cacheComicListImp(String type,String pageNum, ManagerListener listener){
            this.type = type;
            this.pageNum = pageNum;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/index/getIndexComicData.jhtml";
            Map<String,String> map = new HashMap<>();
            map.put("comic_type",type);
            map.put("pageNum",pageNum);
            map.put("limitNum",pageSize);
            String responseText = post(path,map);
            Gson gson = new Gson();
            ComicEntityListResponse response = gson.fromJson(responseText,ComicEntityListResponse.class);
            if(response != null && response.isSuccess()){
                listener.OnSuccess(response.getStatus(),response.getDesc(),response.getData());
                // The file name uses the same type|pageNum key as the lookup methods, so a page
                // written here is what hasComicListCache and getComicListFromCache find.
                FileUtils.saveStrToSDCard(context,
                        DownloadFileHelper.getCacheDir()+File.separator,
                        type+"|"+pageNum,responseText);
            }else if(response == null){
                // Gson yields null for null or empty text, which is reported as failure "-1".
                listener.OnFailure("-1","null");
            }else{
                listener.OnFailure(response.getStatus(),response.getDesc());
            }
        }

    }

}
