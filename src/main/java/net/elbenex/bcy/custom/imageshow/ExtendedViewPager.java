package net.elbenex.bcy.custom.imageshow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that lets a zoomed TouchImageView scroll inside itself before the pager pages.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// dx is the finger's movement; the image scrolls the opposite way.
			return ((TouchImageView) v).canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
