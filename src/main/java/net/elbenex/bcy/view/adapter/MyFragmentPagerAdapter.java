package net.elbenex.bcy.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments, one page per fragment.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged detach and attach every page again, so each
	 * fragment's view is rebuilt and loads its data again (SearchResultActivity uses this after a
	 * new search key).
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
