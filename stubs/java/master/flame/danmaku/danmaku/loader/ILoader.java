// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/** Takes the raw comment data and offers it as a data source for a parser. */
public interface ILoader {

	void load(InputStream stream) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
