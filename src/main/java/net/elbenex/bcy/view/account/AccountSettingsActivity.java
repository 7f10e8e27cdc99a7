/*
 * Shows the account-security page: the bound phone number if one is stored, plus two bars that
 * open either phone binding or password change. onCreate caches the UserInfo once. The phone check
 * runs from initViews and again on every onResume, so on first open it runs twice, and after
 * returning from BindPhoneActivity it re-reads that same cached object.
 */
package net.elbenex.bcy.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

public class AccountSettingsActivity extends BaseActivity {
    Activity activity;

    // View
    private MAlertDialog alertDialog;

    String phoneNum;
    boolean hasPhone = false;

    // data
    private UserInfo userInfo;

    // view
    TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        activity = this;

        userInfo = AppApplication.getApp().getUserInfo();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initPhoneNum();
    }

    private void initViews() {
        alertDialog = new MAlertDialog(this);

        ((TextView) findViewById(R.id.page_head_title)).setText("账号安全");

        phoneTv = (TextView) $(R.id.account_phone);

        initPhoneNum();
    }

    private void initPhoneNum() {
        phoneNum = userInfo.getUserMap().getUser_tel();
        // A number counts as bound only if it is non-null and passes CheckUtil.checkCellphone.
        // When it fails, the TextView keeps whatever text it already had rather than being
        // cleared.
        hasPhone = phoneNum != null && CheckUtil.checkCellphone(phoneNum);
        if (hasPhone) {
            phoneTv.setText(phoneNum);
        }
    }

    public void onBarClick(View view) {
        switch (view.getId()) {
            case R.id.account_phone_bar:
                // hasPhone comes from the latest initPhoneNum, so a bound phone only raises an
                // alert and never reopens binding.
                if (hasPhone) {
                    showAlert("已经绑定手机！");
                } else {
                    startActivity(new Intent(this, BindPhoneActivity.class));
                }
                break;
            case R.id.account_reset_bar:
                startActivity(new Intent(this, ResetPwdByPwdActivity.class));
                break;
            default:

                break;
        }
    }

    private void showAlert(String message) {
        alertDialog.setAlertText(message);
        alertDialog.show();
    }
}
