// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model;

/** The view's clock, handed to Callback.updateTimer on every frame. */
public class DanmakuTimer {

	public long currMillisecond;

	/** Sets the time and returns how far it moved. */
	public long update(long curr) {
		long elapsed = curr - currMillisecond;
		currMillisecond = curr;
		return elapsed;
	}
}
