// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model;

/** One comment: its text, look and the time (ms on the view's timer) it appears. */
public class BaseDanmaku {

	/** Scrolls from right to left. The numbers are the type numbers of Bilibili comment files. */
	public static final int TYPE_SCROLL_RL = 1;
	/** Stays centred at the bottom. */
	public static final int TYPE_FIX_BOTTOM = 4;
	/** Stays centred at the top. */
	public static final int TYPE_FIX_TOP = 5;

	private final int type;
	private long time;

	public CharSequence text;
	public int padding;
	/** 1: shown even when no free line is left. */
	public byte priority;
	public boolean isLive;
	public float textSize;
	public int textColor;
	/** Colour of the outline (stroke style) or shadow drawn round the text. */
	public int textShadowColor;
	/** 0: no border. */
	public int borderColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
