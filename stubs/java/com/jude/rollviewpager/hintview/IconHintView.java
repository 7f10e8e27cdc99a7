// Stand-in for the RollViewPager library (com.jude.rollviewpager): only what this app calls.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page: the focus drawable on the current page, the normal one elsewhere.
 */
public class IconHintView extends LinearLayout {
    private final int focusRes;
    private final int normalRes;

    public IconHintView(Context context, @DrawableRes int focusRes, @DrawableRes int normalRes) {
        super(context);
        this.focusRes = focusRes;
        this.normalRes = normalRes;
        setOrientation(HORIZONTAL);
    }

    /** Makes one dot per page, the first one current. */
    public void initView(int count) {
        removeAllViews();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(gap, 0, gap, 0);
            addView(dot, lp);
        }
        setCurrent(0);
    }

    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == current ? focusRes : normalRes);
        }
    }
}
