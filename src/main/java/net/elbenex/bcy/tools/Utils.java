/*
 * Stateless helpers for dp-to-pixel conversion, short toasts and WeChat share data.
 */
package net.elbenex.bcy.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public final class Utils {

	/**
	 * dp转px，四舍五入，例如密度为3时dip2px(60)=180
	 */
	public static int dip2px(Context ctx, float dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: density 1.5 and 3 dp give 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * dp转px，不取整，例如密度为2时4dp为8px；调用者用(int)截断
	 */
	public static float convertDpToPixel(float dp, Context ctx) {
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将图片压缩为PNG字节，用作微信分享的缩略图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled only after compress has read it; the caller must not draw it
		// afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 生成微信请求的唯一标识
	 */
	public static String buildTransaction(String type) {
		// Two calls in the same millisecond with the same type give the same id.
		return type + System.currentTimeMillis();
	}
}
