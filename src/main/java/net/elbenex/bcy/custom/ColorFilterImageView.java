package net.elbenex.bcy.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is darkened while pressed.
 */
public class ColorFilterImageView extends ImageView {

	private static final int PRESSED_COLOR = 0xFFBBBBBB;

	public ColorFilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs whenever the pressed state changes, so the tint is cleared on release and on cancel.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
