// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * Turns a data source into comments. A subclass implements parse(), reading mDataSource and making
 * each comment with mContext.mDanmakuFactory; mDisp gives the screen density. The view sets
 * mContext and mDisp in prepare before it asks for the comments.
 */
public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	protected DanmakuContext mContext;
	protected IDisplayer mDisp;
	private Danmakus danmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setConfig(DanmakuContext config) {
		mContext = config;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
		mDisp = displayer;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	/** Parses once, then releases the data source; later calls return the same comments. */
	public Danmakus getDanmakus() {
		if (danmakus == null) {
			danmakus = parse();
			if (mDataSource != null) {
				mDataSource.release();
			}
		}
		return danmakus;
	}

	protected abstract Danmakus parse();
}
