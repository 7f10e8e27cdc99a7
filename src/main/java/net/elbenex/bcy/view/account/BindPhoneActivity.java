/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code, then submit
 * number, password and code. The SMS button validates only the number, starts a 60-second
 * countdown and sends the request. The bind button runs checkText, which fills telText, pwdText
 * and smsText; doBindPhone then sends these with the current account token. Manager callbacks
 * store their message in resultMessage and post the matching result method onto handler. The one
 * alertDialog is reused, with its button listener replaced each time.
 */
package net.elbenex.bcy.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

public class BindPhoneActivity extends BaseActivity {
    // view
    private Activity        activity;
    MLoadingDialog          mLoadingDialog;
    private MAlertDialog    alertDialog;
    private EditText        etTel;
    private EditText        etPwd;
    private EditText        etSMS;
    private ColorFilterButton getSMSBtn;
    private ColorFilterButton bindPhoneBtn;
    private TimeCount       smsBtnTime;
    // data
    private String          telText;
    private String          pwdText;
    private String          smsText;
    private String          resultMessage;
    /**
     * Built during activity construction, so it is tied to the main thread's looper and posted
     * Runnables may touch views.
     */
    private Handler         handler         = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        activity = this;

        mLoadingDialog = new MLoadingDialog(activity);
        alertDialog = new MAlertDialog(activity);

        initView();
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise run on against the closed screen.
        smsBtnTime.cancel();
        super.onDestroy();
    }

    private void initView() {
        ((TextView) findViewById(R.id.page_head_title)).setText("绑定手机");

        etTel = (EditText) $(R.id.bind_phone_tel);
        etPwd = (EditText) $(R.id.bind_phone_pwd);
        etSMS = (EditText) $(R.id.bind_phone_sms);

        getSMSBtn = (ColorFilterButton) $(R.id.bind_phone_sms_button);
        bindPhoneBtn = (ColorFilterButton) $(R.id.bind_phone_button);

        initGetSMSBtn();

        bindPhoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkText()) {
                    doBindPhone();
                }
            }

        });
    }

    /** 获取短信按钮 */
    private void initGetSMSBtn() {
        // Created once here and reused: each valid click restarts this same timer, and onDestroy
        // cancels it.
        smsBtnTime = new TimeCount(60 * 1000, 1000);

        getSMSBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                telText = etTel.getText().toString().trim();
                if (CheckUtil.checkCellphone(telText)) {
                    // The countdown starts before the request is sent, so it keeps running even
                    // when the request later fails and getSMSFailure reports it.
                    smsBtnTime.start();
                    getResetPwdSMS();
                } else {
                    etTel.requestFocus();
                    etTel.setError("请输入手机号码");
                }
            }
        });
    }

    private void getResetPwdSMS() {
        AccountManager manager = AccountManager.getManager(this);
        // Only OnFailure is overridden here, so nothing in this class reacts to a successful
        // request.
        manager.getResetPwdSMS(telText, new BaseManagerListener() {

            @Override
            public void OnFailure(String code, String message) {
                // resultMessage is written before posting so the Runnable reads it on the main
                // thread when getSMSFailure builds its text.
                resultMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSMSFailure();
                    }
                });
            }

        });
    }

    private Boolean checkText() {
        // All three checks run in order so each bad field shows its own error, and focus ends on
        // the last one that failed. For example, a bad number with a 5-digit code leaves focus on
        // etSMS, not etTel.
        Boolean checkTel = false, checkPwd = false, checkSMS = false;
        telText = etTel.getText().toString().trim();
        if (CheckUtil.checkCellphone(telText)) {
            checkTel = true;
        } else {
            etTel.requestFocus();
            etTel.setError("格式不对");
        }
        pwdText = etPwd.getText().toString().trim();
        // More than 5 characters after trim, i.e. at least 6.
        if (pwdText.length() > 5) {
            checkPwd = true;
        } else {
            etPwd.requestFocus();
            etPwd.setError("需至少6个字符");
        }
        smsText = etSMS.getText().toString().trim();
        // The code must be exactly 6 characters; length is the only check.
        if (smsText.length() == 6) {
            checkSMS = true;
        } else {
            etSMS.requestFocus();
            etSMS.setError("请输入证码");
        }

        // Non-short-circuit & over the three flags; true only when every field passed.
        return checkTel & checkPwd & checkSMS;
    }

    private void doBindPhone() {
        AccountManager manager = AccountManager.getManager(this);
        // Sends the values checkText just stored, so this must only run after checkText returned
        // true.
        manager.bindPhone(AppApplication.getApp().getAccount().getToken(), pwdText, telText, smsText, new BaseManagerListener() {

            @Override
            public void OnSuccess(String requestCode, String responseMessage, Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindSuccess();
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                resultMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindFailure();
                    }
                });
            }

        });
    }

    private void getSMSFailure() {
        mLoadingDialog.dismiss();
        alertDialog.setAlertText("获取验证码失败！" + resultMessage);
        alertDialog.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void bindSuccess() {
        mLoadingDialog.dismiss();
        alertDialog.setAlertText("绑定成功！");
        alertDialog.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The screen closes only on success; bindFailure's button just dismisses, so the
                // user can correct input and retry.
                BindPhoneActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    private void bindFailure() {
        mLoadingDialog.dismiss();
        alertDialog.setAlertText("绑定失败，" + resultMessage);
        alertDialog.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Drives the SMS button label. Each tick keeps it unclickable and shows the whole seconds
     * left, and onFinish makes it clickable again with a resend label.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            getSMSBtn.setText("重新发送");
            getSMSBtn.setCanClickAble(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            getSMSBtn.setCanClickAble(false);
            // Integer division truncates, so 42 500 ms left shows 42.
            getSMSBtn.setText((millisUntilFinished / 1000) + "秒");
        }

    }
}
