// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Display settings the view reads, and the factory comments are made with. Text is always drawn
 * with an outline (the app asks for IDisplayer.DANMAKU_STYLE_STROKEN) and duplicates are never
 * merged (the app turns merging off).
 */
public class DanmakuContext {

	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

	private float styleValue;
	private float scrollSpeedFactor;
	private float scaleTextSize;
	private Map<Integer, Integer> maximumLines;
	private Map<Integer, Boolean> overlapping;

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/** values[0] is the outline width. */
	public DanmakuContext setDanmakuStyle(int style, float... values) {
		styleValue = values[0];
		return this;
	}

	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		return this;
	}

	/** Multiplies the time a comment stays on screen: above 1 scrolls slower. */
	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	/** Maximum number of lines per comment type; a type not in the map uses every line that fits. */
	public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
		maximumLines = maxLines;
		return this;
	}

	/** Per type, true: when no line is free a comment of priority 0 is left out instead of overlapping. */
	public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
		overlapping = prevent;
		return this;
	}

	public float getStyleValue() {
		return styleValue;
	}

	public float getScrollSpeedFactor() {
		return scrollSpeedFactor;
	}

	public float getScaleTextSize() {
		return scaleTextSize;
	}

	/** 0 when not limited. */
	public int getMaximumLines(int type) {
		Integer lines = maximumLines.get(type);
		return lines != null ? lines : 0;
	}

	public boolean isPreventOverlapping(int type) {
		return Boolean.TRUE.equals(overlapping.get(type));
	}

	/** Makes comments of the types the view can show; null for any other type. */
	public static class DanmakuFactory {

		public BaseDanmaku createDanmaku(int type) {
			if (type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_FIX_TOP || type == BaseDanmaku.TYPE_FIX_BOTTOM) {
				return new BaseDanmaku(type);
			}
			return null;
		}
	}
}
