// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import cn.finalteam.galleryfinal.widget.GFImageView;

/** Loads the picker's thumbnails; the app gives a Glide implementation. */
public interface ImageLoader extends Serializable {

	void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

	void clearMemoryCache();
}
