// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;

/** Display settings the view reads, and the factory comments are made with. */
public class DanmakuContext {

	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

	private int danmakuStyle;
	private float styleValue = 3f;
	private boolean duplicateMerging;
	private float scrollSpeedFactor = 1f;
	private float scaleTextSize = 1f;
	private Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
	private Map<Integer, Boolean> overlapping = new HashMap<Integer, Boolean>();

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/** style: IDisplayer.DANMAKU_STYLE_STROKEN (values[0] = outline width) or else a shadow (values[0] = radius). */
	public DanmakuContext setDanmakuStyle(int style, float... values) {
		danmakuStyle = style;
		if (values.length > 0) {
			styleValue = values[0];
		}
		return this;
	}

	/** When enabled, a comment is left out while one with the same text is on screen. */
	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		duplicateMerging = enabled;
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
		maximumLines = maxLines != null ? maxLines : new HashMap<Integer, Integer>();
		return this;
	}

	/** Per type, true: when no line is free a comment of priority 0 is left out instead of overlapping. */
	public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
		overlapping = prevent != null ? prevent : new HashMap<Integer, Boolean>();
		return this;
	}

	public int getDanmakuStyle() {
		return danmakuStyle;
	}

	public float getStyleValue() {
		return styleValue;
	}

	public boolean isDuplicateMergingEnabled() {
		return duplicateMerging;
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

		public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
			return createDanmaku(type);
		}
	}
}
