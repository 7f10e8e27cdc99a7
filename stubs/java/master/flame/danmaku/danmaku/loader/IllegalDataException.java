// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.loader;

/** What ILoader.load may throw; the app's stream is never rejected here, so nothing throws it. */
public class IllegalDataException extends Exception {
}
