// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model;

/** What a parser may know of the screen the comments are drawn on. */
public interface IDisplayer {

	/** Text drawn with an outline (in textShadowColor) of the width given to setDanmakuStyle. */
	int DANMAKU_STYLE_STROKEN = 2;

	float getDensity();
}
