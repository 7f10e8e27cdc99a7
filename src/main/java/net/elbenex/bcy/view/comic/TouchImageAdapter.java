package net.elbenex.bcy.view.comic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import net.elbenex.bcy.custom.imageshow.TouchImageView;
import net.elbenex.bcy.entity.comic.ComicPage;
import net.elbenex.bcy.tools.FileUtils;

/**
 * One zoomable page per comic image. With hasCache the image is read from the chapter's downloaded
 * copy in imgDir, otherwise it is loaded from its URL.
 */
public class TouchImageAdapter extends PagerAdapter {

	private Context ctx;
	private List<ComicPage> pages;
	private String imgDir;
	private boolean hasCache;

	public TouchImageAdapter(Context ctx, List<ComicPage> pages, String imgDir, boolean hasCache) {
		this.ctx = ctx;
		this.pages = pages;
		this.imgDir = imgDir;
		this.hasCache = hasCache;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView img = new TouchImageView(container.getContext());
		String url = pages.get(position).getComic_imgs();
		if (hasCache) {
			// The downloaded copy has the name FileUtils gives this URL inside imgDir.
			Glide.with(ctx).load(new File(FileUtils.getFilePath(ctx, imgDir, url))).into(img);
		} else {
			Glide.with(ctx).load(url).into(img);
		}
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
