// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

/**
 * Options of one picker call. The picker reads the crop ones and the default directory; it has no
 * editing screen, rotation or camera tile, so the builder only takes those options.
 */
public class FunctionConfig {

	private final boolean enableCrop;
	private final boolean cropSquare;
	private final boolean forceCrop;
	private final int cropWidth;
	private final int cropHeight;
	private final String defaultDirectory;

	private FunctionConfig(Builder builder) {
		enableCrop = builder.enableCrop;
		cropSquare = builder.cropSquare;
		forceCrop = builder.forceCrop;
		cropWidth = builder.cropWidth;
		cropHeight = builder.cropHeight;
		defaultDirectory = builder.defaultDirectory;
	}

	/** Whether the picked image is cropped before it is handed back. */
	public boolean isCrop() {
		return enableCrop || forceCrop;
	}

	public boolean isCropSquare() {
		return cropSquare;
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
		private boolean enableEdit;
		private boolean enableCrop;
		private boolean enableRotate;
		private boolean enableCamera;
		private boolean cropSquare;
		private boolean forceCrop;
		private int cropWidth;
		private int cropHeight;
		private String defaultDirectory;

		public Builder setEnableEdit(boolean enableEdit) {
			this.enableEdit = enableEdit;
			return this;
		}

		public Builder setEnableCrop(boolean enableCrop) {
			this.enableCrop = enableCrop;
			return this;
		}

		public Builder setEnableRotate(boolean enableRotate) {
			this.enableRotate = enableRotate;
			return this;
		}

		public Builder setEnableCamera(boolean enableCamera) {
			this.enableCamera = enableCamera;
			return this;
		}

		public Builder setCropSquare(boolean cropSquare) {
			this.cropSquare = cropSquare;
			return this;
		}

		public Builder setForceCrop(boolean forceCrop) {
			this.forceCrop = forceCrop;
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
