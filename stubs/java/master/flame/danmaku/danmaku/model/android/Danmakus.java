// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** The comments a parser yields. */
public class Danmakus {

	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku danmaku) {
		items.add(danmaku);
	}

	public List<BaseDanmaku> getItems() {
		return items;
	}
}
