// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * A transparent view drawing comments over the content below it. Each comment enters at its time
 * on the view's timer: a scrolling one crosses from the right edge to the left, a fixed one stays
 * centred at the top or bottom, for DURATION ms (times the speed factor for scrolling ones). It
 * redraws itself while comments are waiting or on screen; a detached view is not drawn, so the
 * redrawing stops with it.
 */
public class DanmakuView extends View implements IDanmakuView {

	private static final long DURATION = 4000;

	/** A comment on screen: its line, measured size and, with the drawing cache on, its picture. */
	private static class Item {
		BaseDanmaku danmaku;
		int line;
		float width;
		float height;
		long duration;
		Bitmap cache;
	}

	private final Object lock = new Object();
	private final List<BaseDanmaku> waiting = new ArrayList<BaseDanmaku>();
	private final List<Item> onScreen = new ArrayList<Item>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DanmakuTimer timer = new DanmakuTimer();
	private final IDisplayer displayer = new IDisplayer() {
		@Override
		public float getDensity() {
			return getResources().getDisplayMetrics().density;
		}
	};

	private DrawHandler.Callback callback;
	private DanmakuContext config = DanmakuContext.create();
	private volatile boolean started;
	private volatile long startTime;
	private volatile boolean shown = true;
	private boolean showFps;
	private boolean drawingCache;
	private long lastFrame;
	private boolean finishedReported;

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	/**
	 * Parses on the calling thread and calls prepared() before it returns, so the comments are
	 * already queued when the callback runs; the library's DanmakuView hands prepare to its
	 * drawing handler thread and reports prepared() later, after this method has returned.
	 */
	@Override
	public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
		this.config = config;
		parser.setConfig(config);
		parser.setDisplayer(displayer);
		Danmakus danmakus = parser.getDanmakus();
		if (danmakus != null) {
			synchronized (lock) {
				waiting.addAll(danmakus.getItems());
			}
		}
		if (callback != null) {
			callback.prepared();
		}
	}

	@Override
	public void showFPS(boolean show) {
		showFps = show;
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
		drawingCache = enable;
	}

	@Override
	public void start() {
		startTime = SystemClock.uptimeMillis();
		started = true;
		postInvalidate();
	}

	@Override
	public void show() {
		shown = true;
		postInvalidate();
	}

	@Override
	public void hide() {
		shown = false;
		postInvalidate();
	}

	@Override
	public long getCurrentTime() {
		return started ? SystemClock.uptimeMillis() - startTime : 0;
	}

	@Override
	public void addDanmaku(BaseDanmaku danmaku) {
		synchronized (lock) {
			waiting.add(danmaku);
		}
		postInvalidate();
	}

	@Override
	public void clearDanmakusOnScreen() {
		long now = getCurrentTime();
		synchronized (lock) {
			for (Item item : onScreen) {
				recycle(item);
			}
			onScreen.clear();
			Iterator<BaseDanmaku> it = waiting.iterator();
			while (it.hasNext()) {
				if (it.next().getTime() <= now) {
					it.remove();
				}
			}
		}
		postInvalidate();
	}

	@Override
	public void release() {
		started = false;
		synchronized (lock) {
			for (Item item : onScreen) {
				recycle(item);
			}
			onScreen.clear();
			waiting.clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!started || !shown) {
			return;
		}
		long now = getCurrentTime();
		timer.update(now);
		List<BaseDanmaku> entered = new ArrayList<BaseDanmaku>();
		long nextWait = -1;
		synchronized (lock) {
			Iterator<Item> items = onScreen.iterator();
			while (items.hasNext()) {
				Item item = items.next();
				if (now - item.danmaku.getTime() > item.duration) {
					recycle(item);
					items.remove();
				}
			}
			Iterator<BaseDanmaku> it = waiting.iterator();
			while (it.hasNext()) {
				BaseDanmaku danmaku = it.next();
				if (danmaku.getTime() <= now) {
					it.remove();
					if (enter(danmaku, now)) {
						entered.add(danmaku);
					}
				} else if (nextWait < 0 || danmaku.getTime() - now < nextWait) {
					nextWait = danmaku.getTime() - now;
				}
			}
			for (Item item : onScreen) {
				float x = left(item, now);
				float top = top(item);
				if (item.cache != null) {
					canvas.drawBitmap(item.cache, x, top, null);
				} else {
					drawDanmaku(canvas, item, x, top);
				}
			}
			if (!onScreen.isEmpty()) {
				nextWait = 0;
			}
		}

		if (callback != null) {
			callback.updateTimer(timer);
			for (BaseDanmaku danmaku : entered) {
				callback.danmakuShown(danmaku);
			}
		}
		if (showFps) {
			long frame = SystemClock.uptimeMillis();
			float fps = lastFrame > 0 && frame > lastFrame ? 1000f / (frame - lastFrame) : 0;
			lastFrame = frame;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			paint.setTextSize(14 * displayer.getDensity());
			canvas.drawText(String.format("FPS: %.1f", fps), 10, getHeight() - 10, paint);
		}
		if (nextWait == 0) {
			finishedReported = false;
			postInvalidateOnAnimation();
		} else if (nextWait > 0) {
			finishedReported = false;
			postInvalidateDelayed(nextWait);
		} else if (!finishedReported) {
			finishedReported = true;
			if (callback != null) {
				callback.drawingFinished();
			}
		}
	}

	/** Puts a due comment on a line; false when it is left out (too late, duplicate, or no free line). */
	private boolean enter(BaseDanmaku danmaku, long now) {
		int type = danmaku.getType();
		long duration = type == BaseDanmaku.TYPE_SCROLL_RL ? (long) (DURATION * config.getScrollSpeedFactor()) : DURATION;
		if (now - danmaku.getTime() > duration) {
			return false;
		}
		String text = danmaku.text != null ? danmaku.text.toString() : "";
		if (config.isDuplicateMergingEnabled()) {
			for (Item other : onScreen) {
				if (other.danmaku.text != null && text.equals(other.danmaku.text.toString())) {
					return false;
				}
			}
		}
		Item item = new Item();
		item.danmaku = danmaku;
		item.duration = duration;
		paint.setTextSize(danmaku.textSize * config.getScaleTextSize());
		item.width = paint.measureText(text) + 2 * danmaku.padding;
		item.height = paint.getFontSpacing() + 2 * danmaku.padding;

		int lines = config.getMaximumLines(type);
		int fit = Math.max(1, (int) (getHeight() / Math.max(1f, item.height)));
		if (lines <= 0 || lines > fit) {
			lines = fit;
		}
		item.line = -1;
		for (int line = 0; line < lines && item.line < 0; line++) {
			if (isFree(type, line, now)) {
				item.line = line;
			}
		}
		if (item.line < 0) {
			if (config.isPreventOverlapping(type) && danmaku.priority == 0) {
				return false;
			}
			item.line = onScreen.size() % lines;
		}
		if (drawingCache && item.width >= 1 && item.height >= 1) {
			item.cache = Bitmap.createBitmap((int) Math.ceil(item.width), (int) Math.ceil(item.height), Bitmap.Config.ARGB_8888);
			drawDanmaku(new Canvas(item.cache), item, 0, 0);
		}
		onScreen.add(item);
		return true;
	}

	/** A scrolling line is free once the last comment on it has fully entered; a fixed line once it is empty. */
	private boolean isFree(int type, int line, long now) {
		for (Item other : onScreen) {
			if (other.danmaku.getType() == type && other.line == line) {
				if (type != BaseDanmaku.TYPE_SCROLL_RL || left(other, now) + other.width > getWidth()) {
					return false;
				}
			}
		}
		return true;
	}

	private float left(Item item, long now) {
		if (item.danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
			float done = (float) (now - item.danmaku.getTime()) / item.duration;
			return getWidth() - (getWidth() + item.width) * done;
		}
		return (getWidth() - item.width) / 2;
	}

	private float top(Item item) {
		if (item.danmaku.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
			return getHeight() - (item.line + 1) * item.height;
		}
		return item.line * item.height;
	}

	/** Border, then the outline (stroke style) or shadow in textShadowColor, then the text in textColor. */
	private void drawDanmaku(Canvas canvas, Item item, float x, float top) {
		BaseDanmaku danmaku = item.danmaku;
		String text = danmaku.text != null ? danmaku.text.toString() : "";
		paint.setTextSize(danmaku.textSize * config.getScaleTextSize());
		if (danmaku.borderColor != 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(danmaku.borderColor);
			canvas.drawRect(x + 1, top + 1, x + item.width - 1, top + item.height - 1, paint);
		}
		float textX = x + danmaku.padding;
		float baseline = top + danmaku.padding - paint.ascent();
		if (config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(config.getStyleValue());
			paint.setColor(danmaku.textShadowColor);
			canvas.drawText(text, textX, baseline, paint);
		} else {
			paint.setShadowLayer(config.getStyleValue(), 0, 0, danmaku.textShadowColor);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(danmaku.textColor);
		canvas.drawText(text, textX, baseline, paint);
		paint.clearShadowLayer();
	}

	private void recycle(Item item) {
		if (item.cache != null) {
			item.cache.recycle();
			item.cache = null;
		}
	}
}
