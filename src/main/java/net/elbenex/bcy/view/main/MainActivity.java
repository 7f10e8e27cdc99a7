/*
 * Hosts the main screen: a row of four tab CheckBoxes in a horizontal scroll bar, kept in step
 * with a ViewPager of four fragments. Tapping a tab moves the pager, and each page change calls
 * selectTab, which checks exactly one box and scrolls the bar to center that tab. onCreate
 * computes the widths selectTab relies on and builds the dialog that checkNetwork uses, then wires
 * the views. It also hides the menu button while the menu screen is open, routes the toolbar
 * buttons, and needs a second back press within two seconds to close.
 */
package net.elbenex.bcy.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.ColorFilterImageView;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.tools.BaseTools;
import net.elbenex.bcy.tools.NetUtil;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;
import net.elbenex.bcy.view.menu.MenuActivity;
import net.elbenex.bcy.view.message.MessageActivity;
import net.elbenex.bcy.view.search.SearchActivity;

/**
 * 主界面，管理各栏目Fragment
 */

public class MainActivity extends FragmentActivity {

	private HorizontalScrollView mHorizontalScrollView;

	/** 菜单栏容器view */
	private LinearLayout mRadioGroup;

	/** 屏幕的宽度 */
	private int mScreenWidth = 0;
	/** 滚动菜单的宽度 */
	private int mScrollWidth = 0;

	/** 滚动栏的左右间距 */
	private int mScrollMarginLeftDpWidth = 100;

	/** 栏目选项宽度 */
	private int mItemWidth = 0;

	/** 栏目选项宽度转换成Dp */
	private int mItemDpWidth = 85;

	/** head 标题焦点 */
	private int columnSelectIndex = 0;
	/** 栏目总数 */
	private int mItemCount = 4;

	/**
	 * Holds the pager's pages in tab order; index i here matches the CheckBox at child i*2 of
	 * mRadioGroup.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private ViewPager mViewPager;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	private ColorFilterImageView menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);


		mScreenWidth = BaseTools.getWindowsWidth(this);
		// 获得标题栏每个条目的宽度
		mItemWidth = BaseTools.dip2px(this, mItemDpWidth);

		// Screen width minus the 100 dp margin gives the visible width of the tab bar, which
		// selectTab uses to center a tab; e.g. a 1080 px screen where 100 dp converts to 300 px
		// gives 780.
		mScrollWidth = mScreenWidth - BaseTools.dip2px(this, mScrollMarginLeftDpWidth);

		// Must be created before initView, since initView ends with checkNetwork, which shows this
		// dialog.
		alertDialog = new MAlertDialog(MainActivity.this);

		initView();
	}

	private void initView() {
		initMenu();

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.main_horizontalScrollView);

		mRadioGroup = (LinearLayout) findViewById(R.id.main_radioGroup);

		mViewPager = (ViewPager) findViewById(R.id.main_viewPager);

		// The tab container and pager must be found before initColumn, which reads mRadioGroup and
		// sets the pager adapter.
		initColumn();
		checkNetwork();
	}

	// 网络检测
	MAlertDialog alertDialog;

	private void checkNetwork() {
		if (!NetUtil.isNetworkAvailable(this)) {
			showAlertDialog("无网络链接");
		}
	}

	private void showAlertDialog(String title) {
		alertDialog.setAlertText(title);
		alertDialog.show();
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		menu = (ColorFilterImageView) findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden while the menu activity is up; onResume shows it again when this activity
				// returns.
				menu.setVisibility(View.GONE);
				startActivity(new Intent(MainActivity.this, MenuActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化栏目项
	 */
	private void initColumn() {
		initTabColumn();

		initFragment();
	}

	/**
	 * 初始化 栏目条目
	 */
	private void initTabColumn() {
		for (int i = 0; i < mItemCount; i++) {
			// Tabs are the even-indexed children (0, 2, 4, 6) and odd children are skipped, so the
			// layout must keep that alternating order.
			CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i * 2);
			if (columnSelectIndex == i) {
				mCheckBox.setChecked(true);
			}
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mItemCount; i++) {
						CheckBox checkBox = (CheckBox) mRadioGroup.getChildAt(i * 2);
						if (checkBox == v) {
							// A CheckBox toggles itself on click, so this loop re-checks the
							// tapped box and unchecks the rest; when the page actually changes,
							// onPageSelected also runs selectTab to scroll the bar.
							mViewPager.setCurrentItem(i);
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
					}
				}
			});
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		View checkView = mRadioGroup.getChildAt(tab_postion * 2);
		int tabWidth = checkView.getMeasuredWidth();
		int tabLeft = checkView.getLeft();

		// Puts the tab's center at the center of the visible bar: width 200, left 600 and bar 780
		// give 100 + 600 - 390 = 310.
		int scrollX = tabWidth / 2 + tabLeft - mScrollWidth / 2;
		mHorizontalScrollView.smoothScrollTo(scrollX, 0);
		// 判断是否选中
		for (int j = 0; j < mItemCount; j++) {
			CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(j * 2);
			boolean ischeck = (j == tab_postion) ? true : false;
			mCheckBox.setChecked(ischeck);
		}
	}

	/**
	 * 初始化fragment和viewPager
	 */
	private void initFragment() {
		// Cleared first so the list holds exactly the four pages in tab order.
		fragments.clear();// 清空
		fragments.add(new MainComicFragment());
		fragments.add(new MainDailyFragment());
		fragments.add(new MainRankingFragment());
		fragments.add(new MainThemeFragment());
		// Pages 0 to 3 line up with tabs 0 to 3, since both are driven by the same index.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.addOnPageChangeListener(pageListener);

	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	
	
	/**
	 * 导航条按钮
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.button_message:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.button_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}

	// 捕捉back按键  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean reVal = true;  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            // If more than 2000 ms have passed since the last toast-showing press, show the toast
            // and restart the window; a second press inside the window finishes the activity.
            if (System.currentTimeMillis() - mExitTime > 2000) {  
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();  
                mExitTime = System.currentTimeMillis();  
            } else {  
                  
                this.finish();  
            }  
        }  
        else if(keyCode == KeyEvent.KEYCODE_MENU){  
            // The menu key is consumed and nothing is done.
            reVal = true;  
        }  
        else{  
            reVal = super.onKeyDown(keyCode, event);  
        }  
        return reVal;  
    }  
}
