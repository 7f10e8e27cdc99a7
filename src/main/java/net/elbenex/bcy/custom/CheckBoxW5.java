package net.elbenex.bcy.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Plain CheckBox under its own name. No font is set.
 */
public class CheckBoxW5 extends CheckBox {

	public CheckBoxW5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
