// Stand-in for the DanmakuFlameMaster library (master.flame.danmaku): only what this app calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

/** Makes the loader for a comment file format. */
public class DanmakuLoaderFactory {

	/** Bilibili XML comments. */
	public static final String TAG_BILI = "bili";

	/** A loader for TAG_BILI, the only format the app asks for. */
	public static ILoader create(String tag) {
		return new StreamLoader();
	}

	/** Its data source is the stream itself (IDataSource<InputStream>), closed on release. */
	private static class StreamLoader implements ILoader {
		private IDataSource<InputStream> source;

		@Override
		public void load(final InputStream stream) {
			source = new IDataSource<InputStream>() {
				@Override
				public InputStream data() {
					return stream;
				}

				@Override
				public void release() {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}

		@Override
		public IDataSource<?> getDataSource() {
			return source;
		}
	}
}
