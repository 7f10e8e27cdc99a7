// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.parser;

/** The raw comment data a loader hands to a parser (from DanmakuLoaderFactory: an InputStream). */
public interface IDataSource<T> {

	T data();

	void release();
}
