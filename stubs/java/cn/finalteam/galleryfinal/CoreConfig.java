// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.content.Context;

/** What GalleryFinal.init keeps: the context pickers start from, the image loader, theme and scroll listener. */
public class CoreConfig {

	private final Context context;
	private final ImageLoader imageLoader;
	private final ThemeConfig themeConfig;
	private final PauseOnScrollListener pauseOnScrollListener;

	private CoreConfig(Builder builder) {
		context = builder.context;
		imageLoader = builder.imageLoader;
		themeConfig = builder.themeConfig;
		pauseOnScrollListener = builder.pauseOnScrollListener;
	}

	public Context getContext() {
		return context;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public ThemeConfig getThemeConfig() {
		return themeConfig;
	}

	public PauseOnScrollListener getPauseOnScrollListener() {
		return pauseOnScrollListener;
	}

	public static class Builder {
		private Context context;
		private ImageLoader imageLoader;
		private ThemeConfig themeConfig;
		private PauseOnScrollListener pauseOnScrollListener;

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
			this.context = context;
			this.imageLoader = imageLoader;
			this.themeConfig = themeConfig;
		}

		/** Not kept: every open call of the app brings its own options. */
		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			return this;
		}

		public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
			this.pauseOnScrollListener = listener;
			return this;
		}

		public CoreConfig build() {
			return new CoreConfig(this);
		}
	}
}
