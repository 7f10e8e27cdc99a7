/*
 * Screen helpers: getWindowsWidth reads the pixel width of the default display from the activity's
 * window manager, and dip2px forwards to Utils.dip2px unchanged.
 */
package net.elbenex.bcy.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class BaseTools {

	/**
	 * 获取屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * dp转px，与Utils.dip2px相同
	 */
	public static int dip2px(Context ctx, float dp) {
		return Utils.dip2px(ctx, dp);
	}
}
