package net.elbenex.bcy.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background is darkened while pressed and greyed while it cannot be clicked.
 */
public class ColorFilterButton extends Button {

	private static final int PRESSED_COLOR = 0xFFBBBBBB;
	private static final int DISABLED_COLOR = 0xFFAAAAAA;

	public ColorFilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false blocks clicks and shows the grey look, true gives both back. The countdown calls it on
	 * every tick, so calling it again with the same value changes nothing.
	 */
	public void setCanClickAble(boolean canClickAble) {
		setEnabled(canClickAble);
	}

	/**
	 * Runs whenever the pressed or enabled state changes, so the filter is cleared on release and
	 * on cancel. It may run from the super constructor, so it reads no field.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable bg = getBackground();
		if (bg == null) {
			return;
		}
		// mutate() keeps the filter off other views that share the same drawable resource.
		if (!isEnabled()) {
			bg.mutate().setColorFilter(DISABLED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else if (isPressed()) {
			bg.mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
		} else {
			bg.clearColorFilter();
		}
	}
}
