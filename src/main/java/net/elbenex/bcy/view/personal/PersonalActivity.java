/*
 * Shows the personal page in one of two states, picked by whether the application holds both an
 * account and user info: a logged-out panel with login and register buttons, or a logged-in panel
 * with a profile header and four paged tabs. init picks the state. It runs again when a login or
 * register screen returns result 400 for request 100, and after a confirmed logout. On the
 * logged-in path, initLogin measures widths, initInfo fills the profile, and initColumn links the
 * tab check boxes and the ViewPager so each keeps the other in step. onResume refreshes the
 * profile while logged in.
 */
package net.elbenex.bcy.view.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.TextViewW5;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.tools.BaseTools;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.GlideCircleTransform;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;
import net.elbenex.bcy.view.settings.PersonalInfoActivity;
import net.elbenex.bcy.view.settings.SettingsActivity;

public class PersonalActivity extends BaseFragmentActivity {
	private Activity activity;

	private View hasLoginView, notLoginView, headLogout;
	
	private ImageView personalHead, personalSex;
	private TextViewW5 personalName, personalSign;
	
	private ColorFilterButton loginButton, registerButton;

	private HorizontalScrollView mHorizontalScrollView; // Top标题栏(初始化时居中)
	private LinearLayout mRadioGroup;
	private ViewPager mViewPager;

	private int mScreenWidth = 0; // 屏幕宽度
	private int mScrollWidth = 0; // 滚动区域宽度
	private int mScrollMarginLeftDpWidth = 0; // 滚动区域左边距(Dp)
	private int mItemWidth = 0; // 单个Item宽度(px)
	private int mItemDpWidth = 100; // 单个Item宽度(Dp)
	private int columnSelectIndex = 0; // 当前选中的栏目索引
	private int mItemCount = 4; // 栏目数量
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	private Account account;
	private UserInfo userInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Anonymous listeners below use this field to get the Activity for Intent constructors,
        // because inside them "this" is the listener.
        activity = this;
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 当此Activity接收到返回Intent时

        super.onActivityResult(requestCode, resultCode, data);
        // Only result 400 for request 100 rebuilds the page. Login and register both launch with
        // request 100, so either one returning 400 refreshes it, and any other result leaves the
        // page as it was.
        if(resultCode == 400){
            switch (requestCode) {
                case 100: // 登陆

                	init();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, so a logged-in start calls initInfo twice:
        // once through init and once here.
        if(isLogin()) {
        	initInfo();
        }
    }
    
    /**
     * Besides answering, this stores account and userInfo in fields as a side effect. initInfo
     * reads userInfo from the latest call, so isLogin must run before it.
     */
    private Boolean isLogin() {
    	account = AppApplication.getApp().getAccount();
    	userInfo = AppApplication.getApp().getUserInfo();
    	if(account == null || userInfo ==  null) {
    		return false;
    	}
    	return true;
    }
    
    private void init() {
    	personalHead = (ImageView) findViewById(R.id.personal_head);
		// The head is reset to the logged-out image first so a previous user's picture does not
		// stay after logout. On the logged-in path, Glide replaces it later.
		personalHead.setImageResource(R.drawable.personal_head_logout);
    	hasLoginView = $(R.id.page_has_login);
    	notLoginView = $(R.id.page_not_login);
    	headLogout = findViewById(R.id.head_logout);
    	if(isLogin()) {
    		headLogout.setVisibility(View.VISIBLE);
    		notLoginView.setVisibility(View.GONE);
    		hasLoginView.setVisibility(View.VISIBLE);
    		initLogin();
    	} else {
    		headLogout.setVisibility(View.GONE);
    		notLoginView.setVisibility(View.VISIBLE);
    		hasLoginView.setVisibility(View.GONE);
    		initLogout();
    	}
    }
    
    /**
     * Kept in a field so both button listeners can dismiss the same dialog instance.
     */
    MConfirmDialog logoutDialog;

    public void doLogout(View v) {
    	showLogoutDialog();
    }
    
    private void showLogoutDialog(){
        logoutDialog = new MConfirmDialog(this);
        logoutDialog.setTitle("确认登出？");
        logoutDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	logoutDialog.dismiss();
        		// init re-reads the account from the application afterwards, so the page switches
        		// to the logged-out panel only if logout cleared the account or user info.
        		AccountManager.getManager(activity).logout();
        		init();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }
    
    public void setting(View v) {
    	startActivity(new Intent(this, SettingsActivity.class));
    }
    
    private void initLogout() {
    	loginButton = (ColorFilterButton) findViewById(R.id.login_button);
    	loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				// Request code 100 is the one onActivityResult checks before rebuilding the page.
				startActivityForResult(intent, 100);
			}
		});
    	registerButton = (ColorFilterButton) findViewById(R.id.register_button);
    	registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, RegisterActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
    
	private void initLogin() {
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.personal_horizontalScrollView);
		mRadioGroup = (LinearLayout) findViewById(R.id.personal_radioGroup);
		mViewPager = (ViewPager) findViewById(R.id.personal_viewPager);
		mScreenWidth = BaseTools.getWindowsWidth(this);
		mItemWidth = BaseTools.dip2px(this, mItemDpWidth);
		// The visible scroll width is the screen width minus the left margin. With the margin at 0
		// dp, a 1080 px screen gives 1080.
		mScrollWidth = mScreenWidth - BaseTools.dip2px(this, mScrollMarginLeftDpWidth);
		
		initInfo();
		initColumn();
	}
	
	private void initInfo() {
		// Only the exact value "男" selects the male icon. Null, empty or any other value shows the
		// female icon.
		String personalSex = userInfo.getUserMap().getUser_sex();
		if(personalSex != null && personalSex.equals("男")) {
			((ImageView)findViewById(R.id.personal_sex)).setImageResource(R.drawable.icon_male);
		} else {
			((ImageView)findViewById(R.id.personal_sex)).setImageResource(R.drawable.icon_female);
		}
		String personalNickname = userInfo.getUserMap().getUser_nick_name();
		if(personalNickname == null) {
			personalNickname = "没有昵称";
		}
		((TextViewW5)findViewById(R.id.personal_name)).setText(personalNickname);
		if(userInfo.getUserMap().getAutograph() != null) {
			((TextViewW5)findViewById(R.id.personal_sign)).setText(userInfo.getUserMap().getAutograph());
		} else {
			((TextViewW5)findViewById(R.id.personal_sign)).setText(R.string.user_sign_default);
		}
		String personalHeadUrl = userInfo.getUserMap().getUser_header();
		// A null URL becomes an empty string, so Glide shows the default placeholder instead of a
		// stale image.
		if(personalHeadUrl == null) {
			personalHeadUrl = "";
		}
		Glide.with(this).load(personalHeadUrl)
				.transform(new GlideCircleTransform(this))
        		.placeholder(R.drawable.personal_head_default)
        		.into(personalHead);
		// The head opens the profile editor only on the logged-in path. initLogout never sets this
		// listener.
		personalHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, PersonalInfoActivity.class));
			}
		});
	}

	private void initColumn() {
		initTabColumn();
		initFragment();
	}

	/**
	 * Assumes the tab layout has at least mItemCount (4) children and that each is a CheckBox;
	 * fewer children or another view type would fail here. Only the box at columnSelectIndex is
	 * checked, and the others keep their current state.
	 */
	private void initTabColumn() {
		for (int i = 0; i < mItemCount; i++) {
			final CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i);
			if(columnSelectIndex == i) {
				mCheckBox.setChecked(true);
			}
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finds the clicked box's index, moves the pager there, and checks only that
					// box. The pager's onPageSelected then calls selectTab, which also centres the
					// tab.
					for (int i = 0; i < mItemCount; i++) {
						CheckBox tabBox = (CheckBox) mRadioGroup.getChildAt(i);
						if (tabBox == v) {
							mViewPager.setCurrentItem(i);
							tabBox.setChecked(true);
						} else {
							tabBox.setChecked(false);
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
		columnSelectIndex = position;
		View checkView = mRadioGroup.getChildAt(position);
		int checkWidth = checkView.getMeasuredWidth();
		int checkLeft = checkView.getLeft();
		// Centres the tab in the visible strip. For example, a tab 300 px wide at left 600 with a
		// 1080 px strip gives 150 + 600 - 540 = 210. Tabs near the start give negative values,
		// which the scroll view clamps to 0.
		int scrollX = checkWidth / 2 + checkLeft - mScrollWidth / 2;
		mHorizontalScrollView.smoothScrollTo(scrollX, 0);
		for (int j = 0; j <mItemCount; j++) {
			CheckBox tabBox = (CheckBox) mRadioGroup.getChildAt(j);
			tabBox.setChecked(j == position);
		}
	}

	private void initFragment() {
		// Clearing first stops repeated init calls from adding a second set of pages.
		fragments.clear();

		// The order of the fragments must match the order of the tab check boxes, because tab
		// index i and page i are treated as the same column.
		PersonalComicFragment comicFragment = new PersonalComicFragment();
		fragments.add(comicFragment);
		PersonalRecordFragment recordFragment = new PersonalRecordFragment();
		fragments.add(recordFragment);
		PersonalFriendsFragment friendsFragment = new PersonalFriendsFragment();
		fragments.add(friendsFragment);
		PersonalFansFragment fansFragment = new PersonalFansFragment();
		fragments.add(fansFragment);
		
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
				selectTab(pos);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
}
