/*
 * Hands the two WeChat OAuth requests as Runnables to BaseManager.RunInThread, and each one
 * fetches its URL with get. The first call trades an authorization code for an access token and
 * openid, and the caller then passes those two values to getWXUserInfo to fetch the profile. Each
 * Runnable parses the body with Gson and calls OnSuccess with the parsed object, or calls
 * OnFailure with WeChat's errcode and errmsg, or with "-1" when no error code came back.
 */
package net.elbenex.bcy.manager.wx;

import android.content.Context;

import com.google.gson.Gson;

import net.elbenex.bcy.entity.wx.WXAccessTokenResponse;
import net.elbenex.bcy.entity.wx.WXUserInfoResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

/**
 * 微信登录：用code换取access_token，再获取微信用户信息
 */
public class WXManager extends BaseManager {

    //微信开放平台的AppID和AppSecret
    private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private static final String APP_SECRET = "WECHAT_APP_SECRET_PLACEHOLDER";

    private static WXManager manager = null;

    /**
     * Creates the single instance lazily; the Context argument is not used.
     */
    public static WXManager getManager(Context context) {
        if (manager == null) {
            manager = new WXManager();
        }
        return manager;
    }

    //通过code获取access_token
    public void getWXAccessToken(final String code, final ManagerListener listener) {
        RunInThread(new GetWXAccessTokenImp(code, listener));
    }

    //获取微信用户信息
    public void getWXUserInfo(final String accessToken, final String openId, final ManagerListener listener) {
        RunInThread(new GetWXUserInfoImp(accessToken, openId, listener));
    }

    private class GetWXAccessTokenImp implements Runnable {
        String code;
        ManagerListener listener;

        public GetWXAccessTokenImp(String code, ManagerListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                    + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
            //request json
            String str = get(path);
            //fromjson
            WXAccessTokenResponse response = new Gson().fromJson(str, WXAccessTokenResponse.class);
            //callback
            if (response != null && response.getErrcode() == null
                    && response.getAccess_token() != null && response.getOpenid() != null) {
                // Success needs no errcode and both access_token and openid, because getWXUserInfo
                // needs both values.
                listener.OnSuccess("0", "success", response);
            } else if (response == null || response.getErrcode() == null) {
                // Covers an empty body, since Gson returns null for empty input, and a reply that
                // has neither an errcode nor the needed fields.
                listener.OnFailure("-1", "null");
            } else {
                // WeChat reported an error, so its own code and message are passed on unchanged.
                listener.OnFailure(response.getErrcode(), response.getErrmsg());
            }
        }
    }

    private class GetWXUserInfoImp implements Runnable {
        String accessToken, openId;
        ManagerListener listener;

        public GetWXUserInfoImp(String accessToken, String openId, ManagerListener listener) {
            this.accessToken = accessToken;
            this.openId = openId;
            this.listener = listener;
        }

        @Override
        public void run() {
            //set url
            String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
            //request json
            String str = get(path);
            //fromjson
            WXUserInfoResponse response = new Gson().fromJson(str, WXUserInfoResponse.class);
            //callback
            if (response != null && response.getErrcode() == null && response.getOpenid() != null) {
                // Only openid is required here; nickname and headimgurl may still be null when
                // they reach the listener.
                listener.OnSuccess("0", "success", response);
            } else if (response == null || response.getErrcode() == null) {
                // Same fallback as the token call: a reply with no usable data and no WeChat error
                // code gives code -1.
                listener.OnFailure("-1", "null");
            } else {
                listener.OnFailure(response.getErrcode(), response.getErrmsg());
            }
        }
    }
}
