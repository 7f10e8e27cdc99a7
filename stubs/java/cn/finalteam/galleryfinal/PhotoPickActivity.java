// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * The picker screen (declare it in the manifest). Lists the images on external storage, newest
 * first (only those in the configured default directory, if one is set), and on a tap writes the
 * chosen image, centre-cropped and scaled to the crop size, to a new file in the cache dir and
 * hands its path back. Back or Cancel hands back a failure. Started for the camera it takes the
 * newest image at once, as there is no camera here.
 */
public class PhotoPickActivity extends Activity {

	static final String EXTRA_CAMERA = "galleryfinal_camera";
	private static final int COLUMNS = 3;

	private final List<File> images = new ArrayList<File>();
	private FunctionConfig config;
	private PauseOnScrollListener pauseOnScrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = GalleryFinal.getFunctionConfig();
		String dirName = config != null ? config.getDefaultDirectory() : null;
		// GalleryFinal finds images through MediaStore and groups them by folder; this stub walks
		// external storage itself, skipping hidden folders and matching files by extension and by
		// the name of their own folder, so every folder of that name anywhere is listed.
		findImages(Environment.getExternalStorageDirectory(), dirName);
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		// GalleryFinal's openCamera starts the system camera and hands back the photo taken; here
		// the newest image already on storage is handed back instead, or a failure when there is
		// none.
		if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
			if (images.isEmpty()) {
				fail("No image found");
			} else {
				pick(images.get(0));
			}
			return;
		}
		setContentView(buildContent(dirName));
	}

	private void findImages(File dir, String dirName) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				if (!name.startsWith(".")) {
					findImages(f, dirName);
				}
			} else if (isImage(name.toLowerCase()) && (dirName == null || dirName.equals(dir.getName()))) {
				images.add(f);
			}
		}
	}

	private static boolean isImage(String name) {
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif");
	}

	private View buildContent(String dirName) {
		CoreConfig core = GalleryFinal.getCoreConfig();
		ThemeConfig theme = core.getThemeConfig();
		float density = getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(theme.getTitleBarBgColor());
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bar.addView(cancel);
		TextView title = new TextView(this);
		title.setText(dirName != null ? dirName : "Photos");
		title.setTextColor(theme.getTitleBarTextColor());
		title.setTextSize(18);
		title.setPadding((int) (12 * density), 0, 0, 0);
		bar.addView(title);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		FrameLayout frame = new FrameLayout(this);
		final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		final GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new ImageAdapter(core.getImageLoader(), cellSize));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(images.get(position));
			}
		});
		pauseOnScrollListener = core.getPauseOnScrollListener();
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.setActivity(this);
			grid.setOnScrollListener(pauseOnScrollListener);
		}
		TextView empty = new TextView(this);
		empty.setText("No images");
		empty.setGravity(Gravity.CENTER);
		frame.addView(grid);
		frame.addView(empty);
		grid.setEmptyView(empty);
		root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private class ImageAdapter extends BaseAdapter {
		private final ImageLoader loader;
		private final int cellSize;
		private final ColorDrawable placeholder = new ColorDrawable(0xFFCCCCCC);

		ImageAdapter(ImageLoader loader, int cellSize) {
			this.loader = loader;
			this.cellSize = cellSize;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GFImageView view = (GFImageView) convertView;
			if (view == null) {
				view = new GFImageView(PhotoPickActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
			}
			loader.displayImage(PhotoPickActivity.this, images.get(position).getAbsolutePath(), view, placeholder, cellSize, cellSize);
			return view;
		}
	}

	/** Writes the cropped copy and hands it back, or a failure if the image cannot be read or written. */
	private void pick(File image) {
		if (config == null || !config.isCrop()) {
			GalleryFinal.deliverSuccess(image.getAbsolutePath());
			finish();
			return;
		}
		File out = crop(image);
		if (out == null) {
			fail("Could not crop the image");
			return;
		}
		GalleryFinal.deliverSuccess(out.getAbsolutePath());
		finish();
	}

	/**
	 * GalleryFinal lets the user frame the crop on an edit screen; this stub crops the centre
	 * without asking, a crop size of zero keeps that side of the source, and square makes the
	 * height equal the width.
	 */
	private File crop(File image) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int width = config.getCropWidth() > 0 ? config.getCropWidth() : bounds.outWidth;
		int height = config.getCropHeight() > 0 ? config.getCropHeight() : bounds.outHeight;
		if (config.isCropSquare()) {
			height = width;
		}
		// Decode no larger than needed: halve while both sides stay at least the crop size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		Bitmap source = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
		if (source == null) {
			return null;
		}
		// Centre crop: the largest part of the source with the crop's aspect ratio.
		int srcW = source.getWidth();
		int srcH = source.getHeight();
		float scale = Math.max((float) width / srcW, (float) height / srcH);
		int cutW = Math.round(width / scale);
		int cutH = Math.round(height / scale);
		int left = (srcW - cutW) / 2;
		int top = (srcH - cutH) / 2;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, new Rect(left, top, left + cutW, top + cutH),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		source.recycle();

		File dir = new File(getCacheDir(), "galleryfinal");
		dir.mkdirs();
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			result.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();
		} catch (IOException e) {
			return null;
		} finally {
			result.recycle();
		}
		return out;
	}

	private void fail(String message) {
		GalleryFinal.deliverFailure(message);
		finish();
	}

	@Override
	public void onBackPressed() {
		fail("Selection cancelled");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.setActivity(null);
		}
		GalleryFinal.getCoreConfig().getImageLoader().clearMemoryCache();
	}
}
