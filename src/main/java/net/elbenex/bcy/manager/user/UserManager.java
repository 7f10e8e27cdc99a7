/*
 * Wraps the user-profile, friend, post and comic-list calls of a remote JSON service behind one
 * shared UserManager. Each public method builds a small Runnable that captures its arguments and
 * hands it to RunInThread, inherited from BaseManager. The runnable's run() fills a form map,
 * sends it through the inherited post, parses the reply with Gson into a response type and reports
 * back through the given ManagerListener. Every runnable ends with the same three-way branch:
 * success passes status, desc and a payload, a null parse gives status "-1", and a server-side
 * failure forwards the server's own status and desc. Avatar updates first upload the image through
 * UploadManager and only then call UpdateMyInfo.
 */
package net.elbenex.bcy.manager.user;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.comic.ComicEntityListResponse;
import net.elbenex.bcy.entity.forum.PostListResponse;
import net.elbenex.bcy.entity.upload.Upload;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.entity.user.UserEntityListResponse;
import net.elbenex.bcy.entity.user.UserInfoResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.upload.UploadManager;

/**
 * Holds no per-request state of its own. Each request's arguments live in a separate runnable
 * instance, so concurrent calls do not overwrite each other's token, ids or listener.
 */
public class UserManager extends BaseManager {

    /**
     * Single shared instance. It stays null until the first getManager call creates it, and after
     * that it is returned to every caller.
     */
    private static UserManager manager = null;

    /**
     * Kept only so UpdateMyInfoHead can obtain the UploadManager. It is set once by the
     * constructor and never replaced.
     */
    private Context context = null;

    /**
     * Package-private, so code outside this package has to go through getManager and share the
     * single instance.
     */
    UserManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the instance on the first call. The Context from that first call is the one
     * stored; the contexts passed on later calls are ignored, because the existing instance is
     * returned unchanged.
     */
    public static UserManager getManager(Context context) {
        if (manager == null) {
            manager = new UserManager(context);
        }
        return manager;
    }

    //获取我的资料
    public void getMyInfo(final String token, final ManagerListener listener) {
        // Returns at once. The result arrives later through the listener, from inside
        // GetMyInfoImp.run(), on whatever thread RunInThread uses to run it.
        RunInThread(new GetMyInfoImp(token, listener));
    }

    //获取我的原创
    public void getMyComic(final String token, final String type, final String status, final ManagerListener listener) {
        // type and status are forwarded unchanged as the comic_type and pass_status form fields.
        // No value is checked here.
        RunInThread(new GetMyComicImp(token, type, status, listener));
    }

    //获取我的看过
    public void getMyRecord(final String token, final ManagerListener listener) {
        RunInThread(new GetMyRecordImp(token, listener));
    }

    //获取我的帖子
    public void getMyBbs(final String token, final ManagerListener listener) {
        RunInThread(new GetMyBbsImp(token, listener));
    }

    //删除帖子
    public void DelMyBbs(final String token, final String bbsId, final ManagerListener listener) {
        // bbsId is sent as the bbs_info_ids field exactly as given. Any formatting the server
        // expects for several ids must already be present in the string.
        RunInThread(new DelMyBbsImp(token, bbsId, listener));
    }

    //获取我的好友
    public void getMyFriends(final String token, final String type, final String pageNum, final ManagerListener listener) {
        // pageNum is passed through by the caller. The page size is fixed at 100 inside
        // GetMyFriendsImp.
        RunInThread(new GetMyFriendsImp(token, type, pageNum, listener));
    }

    //更新头像
    public void UpdateMyInfoHead(final String token, File imageFile, final ManagerListener listener) {
        // Two-step chain. The image is uploaded first, and the profile field is updated only from
        // the upload's success callback, so a failed upload never changes the profile.
        UploadManager manager = UploadManager.getManager(context);
        manager.uploadImage(token, imageFile, new BaseManagerListener() {
            @Override
            public void OnSuccess(String status, String desc, Object data) {
                // The upload callback's data is cast to Upload. The full path it reports becomes
                // the new header value stored on the profile.
                String header = ((Upload) data).getFullPath();
                // The original caller's listener is passed on. Its OnSuccess therefore fires only
                // after the profile update itself succeeds, and it carries the header path as
                // data.
                UpdateMyInfo(token, "user_header", header, listener);
            }

            @Override
            public void OnFailure(String status, String desc) {
                // An upload failure is forwarded to the caller unchanged, and UpdateMyInfo is
                // never reached.
                listener.OnFailure(status, desc);
            }
        });
    }

    //更新昵称
    public void UpdateMyInfoNickName(final String token, String value, final ManagerListener listener) {
        // Each UpdateMyInfoXxx wrapper only selects the server field name. For example,
        // UpdateMyInfoNickName(token, "Ann", l) sends field_name=user_nick_name and
        // field_name_value=Ann.
        UpdateMyInfo(token, "user_nick_name", value, listener);
    }

    //更新性别
    public void UpdateMyInfoSex(final String token, String value, final ManagerListener listener) {
        UpdateMyInfo(token, "user_sex", value, listener);
    }

    //更新签名
    public void UpdateMyInfoSign(final String token, String value, final ManagerListener listener) {
        UpdateMyInfo(token, "autograph", value, listener);
    }

    //更新QQ
    public void UpdateMyInfoQQ(final String token, String value, final ManagerListener listener) {
        UpdateMyInfo(token, "user_qq", value, listener);
    }

    //更新微信
    public void UpdateMyInfoWX(final String token, String value, final ManagerListener listener) {
        UpdateMyInfo(token, "user_weixin", value, listener);
    }

    //更新Email
    public void UpdateMyInfoEmail(final String token, String value, final ManagerListener listener) {
        UpdateMyInfo(token, "user_email", value, listener);
    }


    //更新个人信息
    public void UpdateMyInfo(final String token, final String name, final String value, final ManagerListener listener) {
        // name must be one of the server's field identifiers, such as those used by the wrappers
        // above. It is sent verbatim, with no check here.
        RunInThread(new UpdateMyInfoImp(token, name, value, listener));
    }

    //看其他人信息
    public void getUserInfoById(final String userId, final ManagerListener listener) {
        // The methods that view another user are keyed by user_id and send no token.
        RunInThread(new GetUserInfoByIdImp(userId, listener));
    }

    //看其他人原创
    public void getUserComicById(final String userId, final String type, final ManagerListener listener) {
        RunInThread(new GetUserComicByIdImp(userId, type, listener));
    }

    //看其他人看过
    public void getUserRecordById(final String userId, final ManagerListener listener) {
        RunInThread(new GetUserRecordByIdImp(userId, listener));
    }

    //看其他人帖子
    public void getUserBbsById(final String userId, final ManagerListener listener) {
        RunInThread(new GetUserBbsByIdImp(userId, listener));
    }

    //看其他人好友
    public void getUserFriendsById(final String userId, final String type, final ManagerListener listener) {
        RunInThread(new GetUserFriendsByIdImp(userId, type, listener));
    }


    /**
     * accountId is the user whose friend list is fetched, and userId is the id searched for in
     * that list. The listener receives a Boolean as its data.
     */
    public void isFriend(final String accountId, final String userId, final ManagerListener listener) {
        RunInThread(new IsFriendImp(accountId, userId, listener));
    }

    /**
     * On success the listener's data is null. Only status and desc carry information.
     */
    public void addFriend(final String token, final String userId, final ManagerListener listener) {
        RunInThread(new AddFriendImp(token, userId, listener));
    }

    public void delFriend(final String token, final String userId, final ManagerListener listener) {
        RunInThread(new DelFriendImp(token, userId, listener));
    }

    /**
     * Removes the friend userId from the token owner's friend list. It has the same request and
     * callback shape as AddFriendImp, sent to a different endpoint.
     */
    private class DelFriendImp implements Runnable {
        String userId, token;
        ManagerListener listener;

        public DelFriendImp(String token, String userId, ManagerListener listener) {
            this.userId = userId;
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/delMyFriends.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            // Form fields are built in a HashMap, so their iteration order is not fixed. Any
            // ordering the request needs would have to come from post.
            params.put("token", token);
            params.put("friend_user_id", userId);
            //request json
            String str = post(path, params);
            //fromjson
            BaseResponse response = new Gson().fromJson(str, BaseResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // Delete calls return no payload, so null is passed as data. Listeners must not
                // assume a non-null data value here.
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else if (response == null) {
                // Reached when Gson yields null, as it does for a null or empty reply string. The
                // literal "-1" and "null" let callers tell this case apart from server-reported
                // failures.
                listener.OnFailure("-1", "null");
            } else {
                // The server answered, but isSuccess() returned false. Its own status and desc are
                // handed on so the caller can show the reason.
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Adds userId as a friend of the account identified by the token. Success carries no payload.
     */
    private class AddFriendImp implements Runnable {
        String userId, token;
        ManagerListener listener;

        public AddFriendImp(String token, String userId, ManagerListener listener) {
            this.userId = userId;
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/addMyFriends.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("friend_user_id", userId);
            //request json
            String str = post(path, params);
            //fromjson
            BaseResponse response = new Gson().fromJson(str, BaseResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // As with deletion, only status and desc are meaningful on success.
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Answers whether userId appears in accountId's friend list. It reuses the same endpoint as
     * GetUserFriendsByIdImp and computes the answer on the client.
     */
    class IsFriendImp implements Runnable {
        String userId, accountId;
        ManagerListener listener;

        public IsFriendImp(String accountId, String userId, ManagerListener listener) {
            this.userId = userId;
            this.accountId = accountId;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/otherPersonal/getOtherFriends.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", accountId);
            // The type is fixed to "friend", and only page 1 with a limit of 100 is requested. The
            // search therefore covers at most the first 100 entries the server returns.
            params.put("type", "friend");
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            UserEntityListResponse response = new Gson().fromJson(str, UserEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                //if is friends
                Boolean result = false;
                //get friends
                List<UserEntity> friends = response.getData().getMy_friend_list();
                // Linear scan that stops at the first match. For example, with friend ids "7",
                // "12" and "30" and userId "12", the match is found at i=1, result becomes true,
                // and the loop breaks.
                for (int i = 0; i < friends.size(); i++) {
                    // The comparison is called on the list entry's id, not on userId. A null
                    // userId therefore simply never matches, while an entry with a null id would
                    // throw.
                    if (friends.get(i).getId().equals(userId)) {
                        result = true;
                        break;
                    }
                }
                // Reports false when no entry matched, including when the list is empty. The
                // server's status and desc are still forwarded.
                listener.OnSuccess(response.getStatus(), response.getDesc(), result);
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    private class GetUserFriendsByIdImp implements Runnable {
        /**
         * pageNum is fixed at "1" by its initializer and is never reassigned. This runnable always
         * fetches the first page.
         */
        String userId, type, pageNum = "1";
        ManagerListener listener;

        public GetUserFriendsByIdImp(String userId, String type, ManagerListener listener) {
            this.userId = userId;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/otherPersonal/getOtherFriends.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("type", type);
            params.put("pageNum", pageNum);
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            UserEntityListResponse response = new Gson().fromJson(str, UserEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The whole data object from UserEntityListResponse is passed, not just a list.
                // The listener must cast it to the type returned by getData().
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Fetches another user's posts, first page only, with up to 100 items. It is the keyed-by-id
     * counterpart of GetMyBbsImp.
     */
    private class GetUserBbsByIdImp implements Runnable {
        String userId;
        ManagerListener listener;

        public GetUserBbsByIdImp(String userId, ManagerListener listener) {
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/bbs/getOtherBbs.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            PostListResponse response = new Gson().fromJson(str, PostListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The data is the parsed post-list payload from PostListResponse.getData().
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Fetches another user's viewing record as a comic list. The request is the same as
     * GetUserComicByIdImp's but without comic_type.
     */
    private class GetUserRecordByIdImp implements Runnable {
        String userId;
        ManagerListener listener;

        public GetUserRecordByIdImp(String userId, ManagerListener listener) {
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getOtherCv.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            ComicEntityListResponse response = new Gson().fromJson(str, ComicEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The data is a ComicEntityListResponse payload, the same shape the caller gets
                // from GetMyRecordImp.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Lists comics by userId, filtered by the comic_type form field. Only page 1 with up to 100
     * items is requested.
     */
    private class GetUserComicByIdImp implements Runnable {
        String userId, type;
        ManagerListener listener;

        public GetUserComicByIdImp(String userId, String type, ManagerListener listener) {
            this.userId = userId;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getOtherComic.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("comic_type", type);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            ComicEntityListResponse response = new Gson().fromJson(str, ComicEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // Successful results carry the comic list payload, and the listener casts it the
                // same way as for the other comic queries.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Loads another user's profile by id. It parses into the same UserInfoResponse type as
     * GetMyInfoImp, so one listener type can handle both.
     */
    private class GetUserInfoByIdImp implements Runnable {
        String userId;
        ManagerListener listener;

        public GetUserInfoByIdImp(String userId, ManagerListener listener) {
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/otherPersonal/getOtherUserInfo.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            //request json
            String str = post(path, params);
            //fromjson
            UserInfoResponse response = new Gson().fromJson(str, UserInfoResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The data is the UserInfoResponse payload. A failure leaves the caller's cached
                // profile untouched, since nothing here stores it.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Sends one field update per request: the field name and its new value. Several changes mean
     * several separate runnables and callbacks.
     */
    private class UpdateMyInfoImp implements Runnable {
        String token, name, value;
        ManagerListener listener;

        public UpdateMyInfoImp(String token, String name, String value, ManagerListener listener) {
            this.name = name;
            this.value = value;
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/updateUserInfo.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("field_name", name);
            // The value is sent as given, so a null value puts a null entry in the map. How post
            // encodes that is decided by BaseManager.
            params.put("field_name_value", value);
            //request json
            String str = post(path, params);
            //fromjson
            BaseResponse response = new Gson().fromJson(str, BaseResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The sent value is echoed back as the data, not anything from the reply. This
                // lets the caller refresh its display without fetching the profile again.
                listener.OnSuccess(response.getStatus(), response.getDesc(), value);
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Friend listing for the token owner. Unlike the other list queries, the page number here
     * comes from the caller.
     */
    private class GetMyFriendsImp implements Runnable {
        String token, type, pageNum;
        ManagerListener listener;

        public GetMyFriendsImp(String token, String type, String pageNum, ManagerListener listener) {
            this.token = token;
            this.type = type;
            this.pageNum = pageNum;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/getMyFriends.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("type", type);
            params.put("pageNum", pageNum);
            // The page size is fixed at 100. A caller paging through results should advance
            // pageNum by one while each page still returns 100 entries.
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            UserEntityListResponse response = new Gson().fromJson(str, UserEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The payload has the same UserEntityListResponse data shape that IsFriendImp
                // scans through getMy_friend_list().
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }


    /**
     * Deletes one or more posts owned by the token's account. Success carries no data.
     */
    private class DelMyBbsImp implements Runnable {
        String bbsId, token;
        ManagerListener listener;

        public DelMyBbsImp(String token, String bbsId, ManagerListener listener) {
            this.bbsId = bbsId;
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/bbs/delMyBbs.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("bbs_info_ids", bbsId);
            //request json
            String str = post(path, params);
            //fromjson
            BaseResponse response = new Gson().fromJson(str, BaseResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // data is null on success, so the caller should remove the post from its own list
                // rather than expect an updated list.
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Fetches the token owner's posts, first page with up to 100 items, parsed as a
     * PostListResponse.
     */
    private class GetMyBbsImp implements Runnable {
        String token;
        ManagerListener listener;

        public GetMyBbsImp(String token, ManagerListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/bbs/getMyBbs.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            PostListResponse response = new Gson().fromJson(str, PostListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The data is the post-list payload. Later pages are never requested by this
                // class.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Returns the token owner's viewing record. The endpoint replies with the same comic-list
     * structure as the other comic queries.
     */
    private class GetMyRecordImp implements Runnable {
        String token;
        ManagerListener listener;

        public GetMyRecordImp(String token, ManagerListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getMyCv.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            ComicEntityListResponse response = new Gson().fromJson(str, ComicEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The data is the comic-list payload, first page only.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Lists the token owner's own comics, filtered by both comic_type and pass_status. Both
     * filters are taken from the caller as given.
     */
    private class GetMyComicImp implements Runnable {
        String token, type, status;
        ManagerListener listener;

        public GetMyComicImp(String token, String type, String status, ManagerListener listener) {
            this.token = token;
            this.type = type;
            this.status = status;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getMyComic.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("comic_type", type);
            // pass_status lets the server restrict results by review state. A null status still
            // adds the key, with a null value, to the form map.
            params.put("pass_status", status);
            params.put("pageNum", "1");
            params.put("limitNum", "100");
            //request json
            String str = post(path, params);
            //fromjson
            ComicEntityListResponse response = new Gson().fromJson(str, ComicEntityListResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }

    /**
     * Loads the profile of the account identified by the token. It is the token-based counterpart
     * of GetUserInfoByIdImp.
     */
    private class GetMyInfoImp implements Runnable {

        String token;
        ManagerListener listener;

        public GetMyInfoImp(String token, ManagerListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/getUserInfo.jhtml";
            //set params
            Map<String, String> params = new HashMap<String, String>();
            // The token is the only field sent. An expired or empty token shows up as a server
            // failure through the last branch.
            params.put("token", token);
            //request json
            String str = post(path, params);
            //fromjson
            UserInfoResponse response = new Gson().fromJson(str, UserInfoResponse.class);
            //callback
            if (response != null && response.isSuccess()) {
                // The profile payload is passed as data. The caller decides whether to cache it,
                // since this class keeps no copy.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else if (response == null) {
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getStatus(), response.getDesc());
            }
        }
    }
}
