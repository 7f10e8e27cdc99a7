package net.elbenex.bcy.view.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import net.elbenex.bcy.app.AppApplication;

/**
 * GalleryFinal image loader backed by Glide. GalleryFinal keeps it as a Serializable, so it holds
 * no fields.
 */
public class GlideImageLoader implements ImageLoader {

	/**
	 * Loads a local photo into a picker cell. The default drawable shows while it loads and when
	 * it fails. Local files are not copied into Glide's disk cache.
	 */
	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
		Glide.with(activity)
				.load("file://" + path)
				.placeholder(defaultDrawable)
				.error(defaultDrawable)
				.override(width, height)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(imageView);
	}

	/**
	 * Must run on the main thread.
	 */
	@Override
	public void clearMemoryCache() {
		Glide.get(AppApplication.getApp()).clearMemory();
	}
}
