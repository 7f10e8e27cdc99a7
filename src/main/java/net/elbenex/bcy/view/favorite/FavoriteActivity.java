/*
 * Shows the user's favorites screen under a fixed title. When no account is stored, it shows a
 * panel whose login and register buttons both start their activity with request code 100. A result
 * of 400 for that code runs checkLogin again, which then shows the tab row and a pager with comic
 * and daily favorite pages. The tabs and pager are kept in step both ways: a tab click moves the
 * pager, and a page change re-checks the tabs through selectTab. The pager and fragments are built
 * only on the logged-in path, because those fragments read the account token when they load.
 */
package net.elbenex.bcy.view.favorite;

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

public class FavoriteActivity extends BaseFragmentActivity {
	private Activity activity;

	private View hasLoginView;
	private View notLoginView;

	private ColorFilterButton loginButton;
	private ColorFilterButton registerButton;

	private LinearLayout mRadioGroup;
	private ViewPager mViewPager;
	private int columnSelectIndex = 0;
	/**
	 * Must equal the two fragments added in initFragment and the tab CheckBoxes in the layout.
	 */
	private int mItemCount = 2;
	private ArrayList<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		activity = this;

		setTitle();
		
		checkLogin();

	}

	private void setTitle() {
		TextView pageHeadTitle = (TextView) findViewById(R.id.page_head_title);
		pageHeadTitle.setText("我的收藏");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only result code 400 counts; since login and register both use request 100, either one
		// returning 400 switches the screen to the favorites pager.
		if (resultCode == 400) {
			
			switch (requestCode) {
				case 100:
					checkLogin();
					break;
	
				default:
					break;
			}
		}
	}
	
	private void checkLogin() {
		hasLoginView = $(R.id.page_has_login);
		notLoginView = $(R.id.page_not_login);
		
		// Exactly one of the two panels is made visible on each call, and only that panel's
		// controls are wired.
		if (AppApplication.getApp().getAccount() == null) {
			notLoginView.setVisibility(View.VISIBLE);
			hasLoginView.setVisibility(View.GONE);
			initLoginView();
		} else {
			hasLoginView.setVisibility(View.VISIBLE);
			notLoginView.setVisibility(View.GONE);
			initView();
		}
	}
	
	private void initLoginView() {
		// Both buttons start their activity for a result so that onActivityResult can refresh the
		// screen when they finish.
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

	/**
	 * Reached only when an account exists; the fragments created later need its token for their
	 * first load.
	 */
	private void initView() {
		mRadioGroup = (LinearLayout) findViewById(R.id.favorite_radioGroup);
		mViewPager = (ViewPager) findViewById(R.id.favorite_viewPager);
		initColumn();
	}

	private void initColumn() {
		initTabColumn();
		initFragment();
	}

	private void initTabColumn() {
		for (int i = 0; i < mItemCount; i++) {
			// Tabs sit at odd child indices only: with two tabs these are children 1 and 3.
			final CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i * 2 + 1);
			if (columnSelectIndex == i) {
				mCheckBox.setChecked(true);
			}
			mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets every tab explicitly so exactly one stays checked; the clicked tab is
					// forced back to checked even though the click toggled it.
					for (int i = 0; i < mItemCount; i++) {
						CheckBox tabBox = (CheckBox) mRadioGroup
								.getChildAt(i * 2 + 1);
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
	 * Keeps the tabs matched to a page reached by swiping and records that index as the selected
	 * one.
	 */
	private void selectTab(int position) {
		columnSelectIndex = position;
		for (int j = 0; j < mItemCount; j++) {
			CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(j * 2 + 1);
			mCheckBox.setChecked(j == position);
		}
	}

	private void initFragment() {
		// Clearing first means that running checkLogin again after login still leaves exactly two
		// fragments in the list.
		fragments.clear();
		fragments.add(new FavoriteComicFragment());
		fragments.add(new FavoriteDailyFragment());
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
		});
	}

}
