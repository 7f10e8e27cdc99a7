package net.elbenex.bcy.custom.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 3x of the fitted size) and panning of a zoomed image. The image
 * is fitted to the centre whenever the drawable or the view size changes.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	/** Zoom over the fitted size; 1 means not zoomed. */
	private float zoom = 1f;
	private float lastX;
	private float lastY;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the drawable to fit the view and centres it.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the image centred along a side that fits in the view, and keeps the edges of a
	 * larger side outside the view.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		matrix.getValues(values);
		float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float dx = fixedTrans(values[Matrix.MTRANS_X], getWidth(), w) - values[Matrix.MTRANS_X];
		float dy = fixedTrans(values[Matrix.MTRANS_Y], getHeight(), h) - values[Matrix.MTRANS_Y];
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float fixedTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2;
		}
		return Math.max(viewSize - contentSize, Math.min(0, trans));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1) {
			// A pinch belongs to this view, so the pager must not take it as a swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					fixTranslation();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Continue from the finger that stays down, so the image does not jump.
				int up = event.getActionIndex();
				int stay = up == 0 ? 1 : 0;
				lastX = event.getX(stay);
				lastY = event.getY(stay);
				break;
		}
		return true;
	}

	/**
	 * True while a zoomed image still has hidden content on the side the finger moves it to.
	 * A negative direction means the left edge, a positive one the right edge.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null || zoom <= 1f) {
			return false;
		}
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		if (direction < 0) {
			return x < -1f;
		}
		return x + w > getWidth() + 1f;
	}
}
