/*
 * Shows a fixed list of five setting entries and routes each tap by its position. setData adds the
 * entries after initViews has created the adapter. The click switch maps positions 0 to 4 to that
 * same insertion order. The first two entries need a logged-in account and show an alert
 * otherwise; the others open feedback or show a fixed message.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.setting.Setting;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.account.AccountSettingsActivity;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;
import net.elbenex.bcy.view.recycler.SettingListAdapter;

public class SettingsActivity extends BaseActivity{
    private EasyRecyclerView recyclerView;
    private SettingListAdapter adapter;
    private UserInfo userInfo;
    private Account account;
    private MAlertDialog alertDialog;
    private List<Setting> settingList;
    /**
     * Activity reference used inside the anonymous click listener, where this would refer to the
     * listener.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activity = this;

        initViews();
        setData();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.page_head_title);
        title.setText("设置");

        alertDialog = new MAlertDialog(this);

        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The divider is drawn with R.drawable.line and receives two 10dp values converted to
        // pixels.
        DrawableItemDecoration itemDecoration = new DrawableItemDecoration(this, R.drawable.line,
                Utils.dip2px(this, 10), Utils.dip2px(this, 10));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new SettingListAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);

        // Called from initViews so the error view and click listener attach right after the
        // adapter exists.
        setListener();
    }

    /**
     * Rereads account and user info on every call, so a login or logout since the screen opened is
     * seen at tap time.
     */
    private Boolean isLogin() {
        account = AppApplication.getApp().getAccount();
        userInfo = AppApplication.getApp().getUserInfo();

        return account != null && userInfo != null;
    }

    private void setListener() {
        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Cases follow the order of settingList in setData. Adding, removing or reordering
                // entries there requires changing these numbers too.
                switch (position) {
                    case 0:
                        if (isLogin()) {
                            startActivity(new Intent(activity, AccountSettingsActivity.class));
                        } else {
                            showAlert("登入后才能设置！");
                        }
                        break;
                    case 1:
                        if (isLogin()) {
                            startActivity(new Intent(activity, PersonalInfoActivity.class));
                        } else {
                            showAlert("登入后才能设置！");
                        }
                        break;
                    case 2:
                        startActivity(new Intent(activity, FeedbackActivity.class));
                        break;
                    case 3:
                        showAlert("已经是最新的版本！");
                        break;
                    case 4:
                        showAlert("八次元动漫");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Entries are added once. Position 0 is the account entry and position 4 is the about entry.
     */
    private void setData() {
        settingList = new ArrayList<>();
        settingList.add(new Setting("账号安全"));
        settingList.add(new Setting("个人资料"));
        settingList.add(new Setting("留言反馈"));
        settingList.add(new Setting("检测更新"));
        settingList.add(new Setting("关于八次元"));
        adapter.addAll(settingList);
    }

    /**
     * Sets only the text. No button listener is set here, so the dialog's button behaves as
     * MAlertDialog defines it.
     */
    private void showAlert(String s) {
        alertDialog.setAlertText(s);
        alertDialog.show();
    }
}
