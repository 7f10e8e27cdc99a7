// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.content.Context;

/** What GalleryFinal.init keeps: the context pickers start from, the image loader, theme and defaults. */
public class CoreConfig {

	private final Context context;
	private final ImageLoader imageLoader;
	private final ThemeConfig themeConfig;
	private final FunctionConfig functionConfig;
	private final PauseOnScrollListener pauseOnScrollListener;

	/**
	 * Unlike GalleryFinal's CoreConfig, this stub keeps no photo or edit cache folders and no
	 * debug or animation settings; it holds only what the builder was given.
	 */
	private CoreConfig(Builder builder) {
		context = builder.context;
		imageLoader = builder.imageLoader;
		themeConfig = builder.themeConfig;
		functionConfig = builder.functionConfig;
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

	public FunctionConfig getFunctionConfig() {
		return functionConfig;
	}

	public PauseOnScrollListener getPauseOnScrollListener() {
		return pauseOnScrollListener;
	}

	public static class Builder {
		private Context context;
		private ImageLoader imageLoader;
		private ThemeConfig themeConfig;
		private FunctionConfig functionConfig;
		private PauseOnScrollListener pauseOnScrollListener;

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
			this.context = context;
			this.imageLoader = imageLoader;
			this.themeConfig = themeConfig;
		}

		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			this.functionConfig = functionConfig;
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
