// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

/**
 * Options of one picker call. The picker always crops to the crop size (every call of the app asks
 * for a forced crop of a given size, never a square one) and lists the default directory; it has no
 * editing screen, rotation or camera tile. So the builder keeps the crop size and the directory only.
 */
public class FunctionConfig {

	private final int cropWidth;
	private final int cropHeight;
	private final String defaultDirectory;

	private FunctionConfig(Builder builder) {
		cropWidth = builder.cropWidth;
		cropHeight = builder.cropHeight;
		defaultDirectory = builder.defaultDirectory;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	/** Name of the folder the picker lists (e.g. "drawing" for bcy/drawing), or null for all images. */
	public String getDefaultDirectory() {
		return defaultDirectory;
	}

	public static class Builder {
		private int cropWidth;
		private int cropHeight;
		private String defaultDirectory;

		public Builder setEnableEdit(boolean enableEdit) {
			return this;
		}

		public Builder setEnableCrop(boolean enableCrop) {
			return this;
		}

		public Builder setEnableRotate(boolean enableRotate) {
			return this;
		}

		public Builder setEnableCamera(boolean enableCamera) {
			return this;
		}

		public Builder setCropSquare(boolean cropSquare) {
			return this;
		}

		public Builder setForceCrop(boolean forceCrop) {
			return this;
		}

		public Builder setCropWidth(int cropWidth) {
			this.cropWidth = cropWidth;
			return this;
		}

		public Builder setCropHeight(int cropHeight) {
			this.cropHeight = cropHeight;
			return this;
		}

		public Builder setDefaultDirectory(String defaultDirectory) {
			this.defaultDirectory = defaultDirectory;
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig(this);
		}
	}
}
