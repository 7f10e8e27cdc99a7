/*
 * Runs a two-page screen: a ViewPager holding an event list page and an event result page, with a
 * row of CheckBoxes acting as tabs above it. A tab click moves the pager, and a page swipe calls
 * selectTab to re-check the tabs, so the tabs and pager stay in step in both directions. onCreate
 * must set the layout before init, because init looks up the tab row and pager by id. Tabs are
 * wired before the fragments are attached.
 */
package net.elbenex.bcy.view.event;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;

public class EventActivity extends BaseFragmentActivity {

	private Activity activity;
	private LinearLayout mRadioGroup;
	private ViewPager mViewPager;
	private int columnSelectIndex = 0;
	/**
	 * Must equal the number of fragments added in initFragment (two) and the number of tab
	 * CheckBoxes in the layout, or the tab loops go out of range.
	 */
	private int mItemCount = 2;
	private ArrayList<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		activity = this;

		init();
	}

	private void init() {

		mRadioGroup = (LinearLayout) findViewById(R.id.event_radioGroup);
		mViewPager = (ViewPager) findViewById(R.id.event_viewPager);
		initColumn();
	}

	private void initColumn() {
		initTabColumn();
		initFragment();
	}

	private void initTabColumn() {
		for (int i = 0; i < mItemCount; i++) {
			// Tabs are read only at odd child indices (i*2+1), so with two tabs this reads
			// children 1 and 3 and skips the even children.
			final CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i * 2 + 1);
			if (columnSelectIndex == i) {
				mCheckBox.setChecked(true);
			}
			mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking a CheckBox toggles it by itself, so every tab is set explicitly:
					// the clicked one is forced back to checked (a second click cannot uncheck it)
					// and all others are cleared.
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
	 * Called from the pager's page-change listener so a swipe updates the tabs; checks only the
	 * tab at position and records it as the selected index.
	 */
	private void selectTab(int position) {
		columnSelectIndex = position;
		for (int j = 0; j < mItemCount; j++) {
			CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(j * 2 + 1);
			mCheckBox.setChecked(j == position);
		}
	}

	private void initFragment() {
		// Clearing first keeps a repeat call from leaving old fragments in the list, which would
		// push the page count past mItemCount.
		fragments.clear();
		fragments.add(new EventListFragment());
		fragments.add(new EventResultListFragment());
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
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
