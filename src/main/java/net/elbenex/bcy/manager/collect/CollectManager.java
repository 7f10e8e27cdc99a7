/*
 * Sends collection requests to a remote HTTP endpoint and reports the parsed outcome through a
 * ManagerListener. Each public method wraps its arguments in a private Runnable and passes it to
 * the inherited RunInThread. The runnable builds a form parameter map, calls the inherited post,
 * parses the returned JSON with Gson, and then calls either OnSuccess or OnFailure. A null parse
 * result is reported as status "-1" with description "null". One shared instance is kept in a
 * static field and handed out by getManager.
 */
package net.elbenex.bcy.manager.collect;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.collect.ComicCollectListResponse;
import net.elbenex.bcy.entity.collect.PostCollectListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

/**
 * 该类处理与收藏相关到业务
 */
public class CollectManager extends BaseManager {

    /**
     * Package-private, so callers outside the package obtain the instance through getManager.
     */
    CollectManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance on the first call and keeps the context given then;
     * contexts passed on later calls are ignored.
     */
    public static CollectManager getManager(Context context) {
        if (manager == null) {
            manager = new CollectManager(context);
        }
        return manager;
    }

    private static CollectManager manager;

    private Context context;

    private static final String themeListSaveName = "rankList";

    /**
     * 获取我的收藏
     */
    public void getComicCollect(String token, String pageNum, ManagerListener listener) {
        // The type string "comic", "bbs" or "daily" is sent to the server to choose which
        // collection list comes back; the same runnable serves all three methods.
        RunInThread(new GetMyCollectImp(token , "comic", pageNum, listener));
    }
    public void getPostCollect(String token, String pageNum, ManagerListener listener) {
        RunInThread(new GetMyCollectImp(token , "bbs", pageNum, listener));
    }
    public void getDailyCollect(String token, String pageNum, ManagerListener listener) {
        RunInThread(new GetMyCollectImp(token , "daily", pageNum, listener));
    }

    /**
     * Carries one page request for one collection type until run executes it.
     */
    private class GetMyCollectImp implements Runnable {
        String token;
        /**
         * comic（漫画）
         * daily（日报）
         * bbs（帖子）
         */
        String type;
        String pageNum;
        /**
         * Fixed at nine and sent as limitNum alongside the caller's pageNum; callers cannot change
         * it.
         */
        String pageSize = "9";
        ManagerListener listener;

        public GetMyCollectImp(String token , String type, String pageNum, ManagerListener listener) {
            this.token = token;
            this.type = type;
            this.pageNum = pageNum;
            this.listener = listener;
        }

        @Override
        public void run() {
            String api = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/getMyCollectList.jhtml";

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", type);
            params.put("pageNum", pageNum);
            params.put("limitNum", pageSize);
            String result = post(api, params);
            // Only "bbs" responses are parsed as PostCollectListResponse. Every other type,
            // including "daily", falls into the comic branch and is parsed as
            // ComicCollectListResponse. In both cases getData is what reaches OnSuccess.
            if (type.equals("bbs")){
                PostCollectListResponse response = new Gson().fromJson(result,
                        PostCollectListResponse.class);
                // Gson yields null when post returns null or empty text. That case is reported as
                // "-1"/"null" rather than dereferenced; a parsed but unsuccessful response
                // forwards the server's own status and desc.
                if (response != null && response.isSuccess()) {
                    listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
                } else {
                    if (response == null) {
                        listener.OnFailure("-1", "null");
                    }else{
                        listener.OnFailure(response.getStatus(), response.getDesc());
                    }
                }
            }else{
                ComicCollectListResponse response = new Gson().fromJson(result,
                        ComicCollectListResponse.class);
                if (response != null && response.isSuccess()) {
                    listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
                } else {
                    if (response == null) {
                        listener.OnFailure("-1", "null");
                    }else{
                        listener.OnFailure(response.getStatus(), response.getDesc());
                    }
                }
            }
        }
    }

    /**
     * 进行收藏
     */
    public void doCollect(String token, String type, String id, ManagerListener listener) {
        RunInThread(new DoCollectImp(token, type, id, listener));
    }

    /**
     * Adds one comic or post to the token owner's collection; type is "comic" or "bbs", and id is
     * the matching comic or post ID.
     */
    private class DoCollectImp implements Runnable {
        String token;
        String type;
        String id;
        ManagerListener listener;

        public DoCollectImp(String token , String type, String id, ManagerListener listener) {
            this.token = token;
            this.type = type;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            String api = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicOrBbsCollect.jhtml";

            /**
             * token
                type: comic（漫画）；bbs（帖子）
                id:漫画ID，帖子ID
             */

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", type);
            params.put("id", id);
            String result = post(api, params);
            BaseResponse response = new Gson().fromJson(result,
                    BaseResponse.class);
            // A successful save carries no payload, so OnSuccess receives null as its data.
            if (response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else if (response != null && response.getStatus().equals("1")) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if (response == null) {
                    listener.OnFailure("-1", "null");
                }else{
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }

    public void checkIsCollected(String token, String type, String id, ManagerListener listener) {
        RunInThread(new CheckIsCollectImp(token, type, id, listener));
    }

    /**
     * Asks the server whether one comic or post is already in the token owner's collection, using
     * the same type and id convention as DoCollectImp.
     */
    private class CheckIsCollectImp implements Runnable {
        String token;
        String type;
        String id;
        ManagerListener listener;

        public CheckIsCollectImp(String token , String type, String id, ManagerListener listener) {
            this.token = token;
            this.type = type;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            String api = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/isComicOrBbsCollect.jhtml";

            /**
             * token
                type: comic（漫画）；bbs（帖子）
                id:漫画ID，帖子ID
             */

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", type);
            params.put("id", id);
            String result = post(api, params);
            BaseResponse response = new Gson().fromJson(result,
                    BaseResponse.class);
            if (response != null && response.isSuccess()) {
                // Passes the raw JSON string, not a parsed object, as data. Any field beyond
                // status and desc must therefore be parsed by the listener itself.
                listener.OnSuccess(response.getStatus(), response.getDesc(), result);
            } else {
                if (response == null) {
                    listener.OnFailure("-1", "null");
                }else{
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }


}
