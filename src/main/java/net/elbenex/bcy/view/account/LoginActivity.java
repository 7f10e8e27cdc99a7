/*
 * Logs in with account and password, or hands off to WeChat authorization. Password login runs in
 * two network steps: AccountManager.login, then on its success UserManager.getMyInfo with the
 * token now held by AppApplication, whose result is stored as the app's UserInfo. Every outcome is
 * posted through handler to loginSuccess or loginFailure, which close the loading dialog and reuse
 * one alertDialog. The screen treats the user as logged in once both account and UserInfo exist.
 * It then finishes with result code 400, either on resume or after the success dialog is
 * dismissed.
 */
package net.elbenex.bcy.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.BaseActivity;

public class LoginActivity extends BaseActivity {
    // view
    private Activity        activity;
    MLoadingDialog          mLoadingDialog;
    private MAlertDialog    alertDialog;
    private EditText        etAccount;
    private EditText        etPassword;
    private TextView        resetPwd;
    private ColorFilterButton loginBtn;

    // data
    private String          accountText;
    private String          passwordText;
    private String          resultMessage;
    /**
     * Created on the main thread during construction, so posted Runnables run where views may be
     * touched.
     */
    private Handler         handler       = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;

        mLoadingDialog = new MLoadingDialog(activity);
        alertDialog = new MAlertDialog(activity);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not just onCreate, so the screen also closes when it returns to
        // the front after some other path has set both account and UserInfo.
        if (isLogin()) {
            // 已经登入，退出此activity
            doFinish(400);
        }
    }

    private Boolean isLogin() {
        // True only when both are non-null; an account without UserInfo still counts as logged
        // out.
        return ((AppApplication.getApp().getAccount() == null) || (AppApplication.getApp().getUserInfo() == null)) ? false : true;
    }

    private void initView() {
        etAccount = (EditText) this.findViewById(R.id.login_et_account);
        etPassword = (EditText) this.findViewById(R.id.login_et_password);
        resetPwd = (TextView) this.findViewById(R.id.login_reset_pwd);
        resetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ResetPwdBySMSActivity.class));
            }
        });
        loginBtn = (ColorFilterButton) this.findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkText();
            }
        });

        ((TextView) findViewById(R.id.page_head_title)).setText("登入");
    }

    private void checkText() {
        accountText = etAccount.getText().toString().trim();
        passwordText = etPassword.getText().toString().trim();

        Boolean accountFlag = false, passwordFlag = false;
        // Only emptiness after trim is checked, so "   " is rejected. With both fields empty,
        // focus ends on the password field because it is checked second.
        if (accountText.length() > 0) {
            accountFlag = true;
        } else {
            etAccount.requestFocus();
            etAccount.setError("帐号不能为空");
        }
        if (passwordText.length() > 0) {
            passwordFlag = true;
        } else {
            etPassword.requestFocus();
            etPassword.setError("密码不能为空");
        }

        if (passwordFlag && accountFlag) {
            // Disabled to block a second submit while a request is in flight. Only loginFailure
            // re-enables it, since success ends the screen.
            loginBtn.setEnabled(false);
            mLoadingDialog.show();
            doLogin(accountText, passwordText);
        }
    }

    private void doLogin(String account, String password) {
        final AccountManager manager = AccountManager.getManager(this);
        ManagerListener managerListener = new ManagerListener() {

            @Override
            public void OnFailure(String requestCode, String responseMessage) {
                resultMessage = responseMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }

            @Override
            public void OnSuccess(String requestCode, String responseMessage, Object result) {
                // Called directly on the callback's thread without posting. It reads the token
                // from AppApplication, so login must have stored the account before reporting
                // success, or getToken would be called on null.
                getPersonalInfo();
            }

            @Override
            public void OnProgress(int percent, int total) {
                // nothing
            }
        };

        manager.login(account, password, managerListener);
    }

    private void getPersonalInfo() {
        UserManager manager = UserManager.getManager(this);
        String token = AppApplication.getApp().getAccount().getToken();
        manager.getMyInfo(token, new BaseManagerListener() {

            @Override
            public void OnFailure(String requestCode, String responseMessage) {
                // A failure in this second step ends in the same loginFailure as a bad password,
                // so the user only sees the message text.
                resultMessage = responseMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }

            @Override
            public void OnSuccess(String requestCode, String responseMessage, Object result) {
                final UserInfo userInfo = (UserInfo) result;
                // Stored before posting loginSuccess, so isLogin is already true when the dialog
                // appears.
                AppApplication.getApp().setUserInfo(userInfo);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginSuccess();
                    }
                });
            }
        });
    }

    public void onThreePartLogin(View view) {
        switch (view.getId()) {
            case R.id.login_wx:
                loginWithWx();
                break;
            default:

                break;
        }
    }

    /**
     * Only sends the authorization request through the app's WeChat API; nothing here shows the
     * loading dialog or waits for a reply.
     */
    private void loginWithWx() {
        //发送授权登陆信息
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for permission to read the user's basic profile; state is returned
        // with the response.
        req.scope = "snsapi_userinfo";
        req.state = "net.elbenex.bcy";
        AppApplication.getApp().getWxApi().sendReq(req);
    }

    private void loginSuccess() {
        mLoadingDialog.dismiss();
        alertDialog.setAlertText("登入成功！");
        alertDialog.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                doFinish(400);
            }
        });
        alertDialog.show();
    }

    private void loginFailure() {
        mLoadingDialog.dismiss();
        loginBtn.setEnabled(true);
        // The dialog shows the raw server message with no prefix, unlike the bind screen.
        alertDialog.setAlertText(resultMessage);
        alertDialog.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void doFinish(int resultCode) {
        // Both callers pass 400.
        setResult(resultCode);
        finish();
    }

}
