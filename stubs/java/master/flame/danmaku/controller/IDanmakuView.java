// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** A view that shows scrolling comments over other content (see ui.widget.DanmakuView). */
public interface IDanmakuView {

	void setCallback(DrawHandler.Callback callback);

	/** Sets the parser's displayer, parses its comments, then calls Callback.prepared(). */
	void prepare(BaseDanmakuParser parser, DanmakuContext config);

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	/** Starts the timer from 0; comments show once the timer reaches their time. */
	void start();

	void show();

	void hide();

	long getCurrentTime();

	/** May be called from any thread. */
	void addDanmaku(BaseDanmaku danmaku);

	/** Removes the comments on screen (those whose time has come). May be called from any thread. */
	void clearDanmakusOnScreen();

	/** Stops the view and drops every comment it holds; called when the screen goes away. */
	void release();
}
