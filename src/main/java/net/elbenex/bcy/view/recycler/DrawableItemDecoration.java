package net.elbenex.bcy.view.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as a divider below each row of a vertical list. The divider is inset by
 * insetLeft and insetRight pixels from the list's sides, and each row gets room below it as tall
 * as the drawable's intrinsic height.
 */
public class DrawableItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private int insetLeft;
	private int insetRight;

	public DrawableItemDecoration(Context context, @DrawableRes int divider, int insetLeft, int insetRight) {
		this.divider = ContextCompat.getDrawable(context, divider);
		this.insetLeft = insetLeft;
		this.insetRight = insetRight;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + insetLeft;
		int right = parent.getWidth() - parent.getPaddingRight() - insetRight;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
	}
}
