package net.elbenex.bcy.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView under its own name. No font is set.
 */
public class TextViewW5 extends TextView {

	public TextViewW5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
