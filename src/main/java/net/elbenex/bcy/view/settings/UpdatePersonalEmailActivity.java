/*
 * Lets the logged-in user change the profile email: checks login state, prefills the field,
 * validates the new value and sends it through UserManager. A successful reply writes the returned
 * email into the shared UserInfo, which PersonalInfoActivity rereads on resume. It then shows a
 * dialog whose button closes the screen. Failures and invalid input show a separate alert dialog
 * that leaves the screen open.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

public class UpdatePersonalEmailActivity extends BaseActivity {
    private Activity activity;
    MLoadingDialog mLoadingDialog;

    /**
     * Separate dialogs keep finishDialog's closing button listener away from plain alerts, which
     * set no listener.
     */
    MAlertDialog alertDialog;
    MAlertDialog finishDialog;

    private Handler handler = new Handler();

    private UserInfo userInfo;
    private Account account;

    private EditText emailEt;
    private String emailStr;

    private Button saveImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_email);

        activity = this;

        // Finishes at once when account or user info is missing, so initViews and the save button
        // are never set up in that case.
        checkUserInfo();
    }

    private void checkUserInfo() {
        if (hasPersonalInfo()) {
            initViews();
        } else {
            finish();
        }
    }

    private Boolean hasPersonalInfo() {
        account = AppApplication.getApp().getAccount();
        userInfo = AppApplication.getApp().getUserInfo();

        return account != null && userInfo != null;
    }

    private void initViews() {
        initSaveButton();

        TextView title = (TextView) findViewById(R.id.page_head_title);
        title.setText("修改邮箱");

        mLoadingDialog = new MLoadingDialog(activity);
        alertDialog = new MAlertDialog(this);
        finishDialog = new MAlertDialog(this);

        emailEt = (EditText) $(R.id.et_email);
        // This local variable shadows the emailStr field. The field is set only by checkEmail, from
        // the edit text.
        String emailStr = userInfo.getUserMap().getUser_email();
        if (emailStr != null) {
            emailEt.setText(emailStr);
        }
    }

    private void initSaveButton() {
        saveImageButton = (Button) $(R.id.page_head_save_image);
        saveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmail();
            }
        });
    }

    private Boolean checkEmail() {
        Boolean valid = false;
        // The trimmed input becomes the field that updateEmail sends. Empty input fails before
        // CheckUtil.checkEmail is called, so "  " gets the same alert as a malformed address.
        emailStr = emailEt.getText().toString().trim();
        if (emailStr.length() > 0) {
            if (CheckUtil.checkEmail(emailStr)) {
                valid = true;
            }
        }

        return valid;
    }

    private void updateEmail() {
        if (checkEmail()) {
            mLoadingDialog.show();
            UserManager manager = UserManager.getManager(activity);
            // The token is read again from the application here, and the login check in onCreate
            // is the only guard that an account exists.
            manager.UpdateMyInfoEmail(AppApplication.getApp().getAccount().getToken(), emailStr, new BaseManagerListener() {
                @Override
                public void OnSuccess(String code, String message, Object data) {
                    // The returned data is cast to String and stored in the shared user map on the
                    // listener's thread, before the dialog is posted.
                    AppApplication.getApp().getUserInfo().getUserMap().setUser_email((String) data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.dismiss();
                            // In both branches the loading dialog is dismissed before the result
                            // dialog is shown.
                            showFinishDialog("修改成功");
                        }
                    });
                }

                @Override
                public void OnFailure(String code, String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.dismiss();
                            showAlertDialog("修改失败，请稍后再试！");
                        }
                    });
                }
            });
        } else {
            showAlertDialog("请输入有效的邮箱地址");
        }
    }

    private void showFinishDialog(final String title){
        finishDialog.setAlertText(title);
        finishDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is this button's only action; the dialog itself is not
                // dismissed first.
                finish();
            }
        });
        finishDialog.show();
    }

    private void showAlertDialog(String title) {
        alertDialog.setAlertText(title);
        alertDialog.show();
    }
}
