// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

/** One picked photo: the absolute path of the file the picker wrote. */
public class PhotoInfo implements Serializable {

	private final String photoPath;

	public PhotoInfo(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
