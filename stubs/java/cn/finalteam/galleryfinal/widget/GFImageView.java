// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

/** The image view of a picker cell, handed to ImageLoader.displayImage. */
public class GFImageView extends ImageView {

	public GFImageView(Context context) {
		super(context);
	}
}
