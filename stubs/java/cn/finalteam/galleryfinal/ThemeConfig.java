// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

/** Colours of the picker screen's title bar. */
public class ThemeConfig {

	private final int titleBarBgColor;
	private final int titleBarTextColor;

	private ThemeConfig(Builder builder) {
		titleBarBgColor = builder.titleBarBgColor;
		titleBarTextColor = builder.titleBarTextColor;
	}

	public int getTitleBarBgColor() {
		return titleBarBgColor;
	}

	public int getTitleBarTextColor() {
		return titleBarTextColor;
	}

	public static class Builder {
		private int titleBarBgColor = 0xFF3F51B5;
		private int titleBarTextColor = 0xFFFFFFFF;

		public ThemeConfig build() {
			return new ThemeConfig(this);
		}
	}
}
