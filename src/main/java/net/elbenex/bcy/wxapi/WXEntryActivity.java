/*
 * Receives WeChat's callbacks for sharing and login authorization while a looping progress
 * animation plays. A share response just closes the screen. An accepted authorization starts a
 * chain of network steps in which each step passes its result forward through the accessToken and
 * userInfo fields. A refused authorization or any failing step shows finishDialog, which closes
 * the activity when its button is clicked. A completed chain stores the user info on the
 * application and closes the activity.
 */
package net.elbenex.bcy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.entity.wx.WXAccessTokenResponse;
import net.elbenex.bcy.entity.wx.WXUserInfoResponse;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.manager.wx.WXManager;

/*
 * 微信回调：处理微信登录授权与分享的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private Bundle bundle;

    /**
     * Built with no arguments, it posts to the looper of the thread that created the activity;
     * every UI action taken from a network callback goes through it.
     */
    private Handler handler = new Handler();
    /**
     * These are compared with baseResp.getType(); a response of any other type is ignored and
     * leaves the activity open.
     */
    private final int RESP_AUTH = 0X01; //微信登陆
    private final int RESP_SHARE = 0X02; //微信分享

    WXAccessTokenResponse accessToken;
    WXUserInfoResponse userInfo;
    MAlertDialog finishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        startAnimation();
        wxApi = AppApplication.getApp().getWxApi();
        // handleIntent passes the launching intent's content to onResp or onReq.
        wxApi.handleIntent(getIntent(), this);
        // Failure paths reach finishDialog only through handler.post, which runs after onCreate
        // returns, so the dialog is already assigned even if onResp runs inside handleIntent.
        finishDialog = new MAlertDialog(this);
    }

    private void startAnimation() {
        ImageView animImage = (ImageView) findViewById(R.id.progress_anim);
        // The view's background must be an AnimationDrawable or this cast throws; turning one-shot
        // off makes it loop until the activity goes away.
        AnimationDrawable anim = (AnimationDrawable) animImage.getBackground();
        anim.setOneShot(false);
        anim.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResp reads the response from getIntent(), so the new intent replaces the old one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are accepted but not acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // SendAuth.Resp is rebuilt below from these extras rather than taken from baseResp.
        bundle = getIntent().getExtras();

        if (baseResp.getType() == RESP_SHARE) {//分享
            finish();
        } else if (baseResp.getType() == RESP_AUTH) {//授权
            SendAuth.Resp resp = new SendAuth.Resp(bundle);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //获取用户许可成功
                // This starts a four-step chain: code, token, WeChat user info, app login, then
                // personal info. Each step starts only from the previous step's success, and any
                // failure ends in loginFailure.
                getAccessToken(resp.code);
            } else {
                //获取用户许可失败
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }
        }
    }

    //1. 通过code获取access token
    private void getAccessToken(String code) {
        WXManager manager = WXManager.getManager(this);
        manager.getWXAccessToken(code, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Kept in a field, with only its access token and openid passed on; the next step
                // is called straight from this callback because it touches no views.
                accessToken = (WXAccessTokenResponse) data;
                getUserInfo(accessToken.getAccess_token(), accessToken.getOpenid());
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }
        });
    }

    //2. 获取用户信息
    private void getUserInfo(String token, String openID) {
        WXManager manager = WXManager.getManager(this);
        manager.getWXUserInfo(token, openID, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // loginByWx reads this field instead of taking a parameter, so the field must be
                // set before that call.
                userInfo = (WXUserInfoResponse) data;
                loginByWx();
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }
        });
    }

    //3. 使用微信信息登录
    private void loginByWx() {
        AccountManager manager = AccountManager.getManager(this);
        manager.loginByWX(userInfo.getOpenid(), userInfo.getNickname(), userInfo.getHeadimgurl(), new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Only the account's token is used, to fetch the logged-in user's own profile.
                Account account = (Account) data;
                //登陆成功 请求个人信息
                getPersonalInfo(account.getToken());
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }
        });
    }

    //4. 获取个人信息
    private void getPersonalInfo(String token) {
        UserManager manager = UserManager.getManager(this);
        manager.getMyInfo(token, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Stored on the application before loginSuccess is posted, so it is set by the
                // time the activity finishes.
                AppApplication.getApp().setUserInfo((UserInfo) data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginSuccess();
                    }
                });
            }
        });
    }

    //微信登入完成
    private void loginSuccess() {
        // Success closes the screen with no message, unlike failure, which waits for the dialog
        // button.
        finish();
    }

    private void loginFailure() {
        // The activity stays open behind the dialog until its button calls finish.
        showFinishDialog("登入失败，请稍后再试！");
    }

    private void showFinishDialog(String title) {
        // The single dialog created in onCreate is reused; its text and button listener are set
        // again on each call.
        finishDialog.setAlertText(title);
        finishDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        finishDialog.show();
    }
}
