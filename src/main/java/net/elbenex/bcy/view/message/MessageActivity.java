/*
 * Shows either a login prompt or a pager of message lists with a row of checkbox tabs, depending
 * on whether the application holds an account. onCreate calls checkLogin to choose the state. The
 * login and register buttons start their screens for request 100, and a matching result re-runs
 * checkLogin, so an account created there switches the screen to the pager. Tab clicks move the
 * pager, and page changes call selectTab, so either direction leaves exactly one of the first
 * mItemCount boxes checked.
 */
package net.elbenex.bcy.view.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;

/**
 * 消息
 */
public class MessageActivity extends BaseFragmentActivity{

    private Activity activity;

    private ColorFilterButton loginButton;
    private ColorFilterButton registerButton;

    private LinearLayout mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Index of the checked tab. It starts at 0, so initTabColumn checks the first box, and
     * selectTab updates it on each page change.
     */
    private int columnSelectIndex = 0;
    /**
     * Number of tabs read from mRadioGroup. It matches the single fragment added in initFragment
     * and must not exceed the boxes the layout provides.
     */
    private int mItemCount = 1;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private View loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        activity = this;
        setTitle();
        checkLogin();
    }

    private void setTitle(){
        TextView titleView = (TextView) findViewById(R.id.page_head_title);
        titleView.setText("消息");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 400 for request 100 re-checks the account. Any other result leaves the
        // current state as it is.
        if (resultCode == 400) {
            switch (requestCode) {
                case 100:
                    checkLogin();
                    break;
            }
        }
    }

    /**
     * Views are looked up on every call because this runs again after the login or register screen
     * returns.
     */
    private void checkLogin(){
        loginView = $(R.id.page_login);
        mRadioGroup = (LinearLayout) $(R.id.radioGroup);
        mViewPager = (ViewPager) $(R.id.viewPager);

        // With no account, the login prompt is shown and the pager is hidden. Otherwise the
        // reverse happens and the tabs and fragments are built.
        if(AppApplication.getApp().getAccount() == null){
            loginView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            initLoginView();
        }else{
            loginView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            initColumn();
        }
    }

    private void initLoginView(){
        loginButton = (ColorFilterButton) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        registerButton = (ColorFilterButton) findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RegisterActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    private void initColumn(){
        initTabColumn();
        initFragment();
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
        for (int i = 0; i < mItemCount; i++) {
            // Tab i is child i*2+1, so tab 0 is child 1 and a second tab would be child 3.
            // Even-indexed children are never cast to CheckBox.
            CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i*2+1);
            if (columnSelectIndex == i) {
                mCheckBox.setChecked(true);
            }
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener rescans every tab to find which one v is. That tab's index is
                    // also the pager page to show, and every other box is unchecked.
                    for (int column = 0; column < mItemCount; column++) {
                        CheckBox columnBox = (CheckBox) mRadioGroup.getChildAt(column*2+1);
                        if (columnBox == v) {
                            mViewPager.setCurrentItem(column);
                            columnBox.setChecked(true);
                        } else {
                            columnBox.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int position) {
        // Keeps columnSelectIndex in step with the page, then checks only the box whose index
        // equals position.
        columnSelectIndex = position;
        for (int j = 0; j < mItemCount; j++) {
            CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(j*2+1);
            mCheckBox.setChecked(j == position);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Clearing first keeps a repeated checkLogin from adding the same fragment twice to the
        // list handed to the adapter.
        fragments.clear();//清空
        fragments.add(new MessageSystemFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Page-to-tab sync: only onPageSelected acts, so swiping the pager updates the checkboxes.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }
}
