/*
 * Shows the logged-in user's profile, read from the shared UserInfo, and opens a separate edit
 * screen for each field. onCreate closes the screen when account or user info is missing.
 * Otherwise initInfo binds every view, and onResume binds them again so values changed by an edit
 * screen appear on return. Missing text values are replaced by fixed placeholder strings.
 */
package net.elbenex.bcy.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.GlideCircleTransform;

public class PersonalInfoActivity extends BaseActivity{
    private Account account;
    /**
     * Captured once by hasPersonalInfo. Edits show on resume only when they change this same
     * object, as UpdatePersonalEmailActivity does through AppApplication.getApp().getUserInfo().
     */
    private UserInfo userInfo;

    private ImageView personalHead;
    private TextView personalNickname;
    private ImageView personalSex;
    private TextView personalSign;
    private TextView personalQQ;
    private TextView personalWX;
    private TextView personalEmail;
    private TextView personalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        setTitle();
        initViews();
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.page_head_title);
        title.setText("个人信息");
    }

    private void initViews() {
        // Both account and user info must be present, since initInfo dereferences userInfo and its
        // user map without further checks.
        if (hasPersonalInfo()) {
            initInfo();
        } else {
            finish();
        }
    }

    private Boolean hasPersonalInfo() {
        account = AppApplication.getApp().getAccount();
        userInfo = AppApplication.getApp().getUserInfo();

        return account != null && userInfo != null;
    }

    private void initInfo() {
        personalHead = (ImageView) $(R.id.personal_head);
        String headStr = userInfo.getUserMap().getUser_header();
        // A null avatar URL becomes an empty string so Glide never receives a null model. The
        // placeholder drawable stands in while the image loads.
        if (headStr == null) {
            headStr = "";
        }
        Glide.with(this).load(headStr)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.personal_head_default)
                .into(personalHead);

        personalNickname = (TextView) $(R.id.personal_nickname);
        String nicknameStr = userInfo.getUserMap().getUser_nick_name();
        if (nicknameStr == null) {
            nicknameStr = "没有昵称";
        }
        personalNickname.setText(nicknameStr);

        personalSex = (ImageView) $(R.id.personal_sex);
        String sexStr = userInfo.getUserMap().getUser_sex();
        // Only the exact string "男" selects the male icon. Null or any other value shows the
        // female icon.
        if (sexStr != null && sexStr.equals("男")) {
            personalSex.setImageResource(R.drawable.icon_male);
        } else {
            personalSex.setImageResource(R.drawable.icon_female);
        }

        personalSign = (TextView) $(R.id.personal_sign);
        String signStr = userInfo.getUserMap().getAutograph();
        if (signStr == null) {
            signStr = "没有签名";
        }
        personalSign.setText(signStr);

        personalQQ = (TextView) $(R.id.personal_qq);
        String qqStr = userInfo.getUserMap().getUser_qq();
        if (qqStr == null) {
            qqStr = "没有QQ号码";
        }
        personalQQ.setText(qqStr);

        personalWX = (TextView) $(R.id.personal_wx);
        String wxStr = userInfo.getUserMap().getUser_weixin();
        if (wxStr == null) {
            wxStr = "没有微信号码";
        }
        personalWX.setText(wxStr);

        personalEmail = (TextView) $(R.id.personal_email);
        String emailStr = userInfo.getUserMap().getUser_email();
        if (emailStr == null) {
            emailStr = "没有邮箱";
        }
        personalEmail.setText(emailStr);

    }

    /**
     * Opens the edit screen matching the clicked bar's id; unknown ids do nothing. The shown
     * values refresh through onResume once the opened screen closes.
     */
    public void onBarClick(View view) {
        switch (view.getId()) {
            case R.id.personal_head_bar:
                startActivity(new Intent(this, UpdatePersonalHeadActivity.class));
                break;
            case R.id.personal_nickname_bar:
                startActivity(new Intent(this, UpdatePersonalNicknameActivity.class));
                break;
            case R.id.personal_sex_bar:
                startActivity(new Intent(this, UpdatePersonalSexActivity.class));
                break;
            case R.id.personal_sign_bar:
                startActivity(new Intent(this, UpdatePersonalSignActivity.class));
                break;
            case R.id.personal_qq_bar:
                startActivity(new Intent(this, UpdatePersonalQQActivity.class));
                break;
            case R.id.personal_wx_bar:
                startActivity(new Intent(this, UpdatePersonalWXActivity.class));
                break;
            case R.id.personal_email_bar:
                startActivity(new Intent(this, UpdatePersonalEmailActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so the views are bound twice then. Later
        // it rereads values after an edit screen returns.
        initInfo();
    }
}
