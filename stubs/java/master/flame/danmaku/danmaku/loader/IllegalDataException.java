// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.loader;

/** Thrown by a loader given no usable data. */
public class IllegalDataException extends Exception {

	public IllegalDataException(String message) {
		super(message);
	}
}
