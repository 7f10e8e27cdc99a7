package net.elbenex.bcy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for avatars: crops the middle square of the image, then cuts it to a circle
 * with a transparent outside.
 */
public class GlideCircleTransform extends BitmapTransformation {

	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;

		// pool.get gives a cleared bitmap, so the corners stay transparent.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shift = new Matrix();
		shift.setTranslate(-x, -y);
		shader.setLocalMatrix(shift);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		new Canvas(result).drawCircle(r, r, r, paint);
		return result;
	}

	/**
	 * Cache key of the transformation; every instance gives the same result.
	 */
	@Override
	public String getId() {
		return getClass().getName();
	}
}
