package net.elbenex.bcy.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox whose button drawable and background are darkened while pressed.
 */
public class ColorFilterCheckBox extends CheckBox {

	private static final int PRESSED_COLOR = 0xFFBBBBBB;

	public ColorFilterCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs whenever the pressed state changes, so the filter is cleared on release and on cancel.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setFilter(CompoundButtonCompat.getButtonDrawable(this));
		setFilter(getBackground());
	}

	private void setFilter(Drawable d) {
		if (d == null) {
			return;
		}
		if (isPressed()) {
			d.mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
		} else {
			d.clearColorFilter();
		}
	}
}
