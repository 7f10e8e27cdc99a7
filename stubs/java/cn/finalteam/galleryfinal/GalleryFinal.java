// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Entry point: keeps the configuration given at init, starts PhotoPickActivity from its context
 * and hands the picked photo (or a failure message) to the caller's callback on the UI thread.
 */
public class GalleryFinal {

	private static CoreConfig coreConfig;
	private static FunctionConfig functionConfig;
	private static int requestCode;
	private static OnHandlerResultCallback callback;

	public static void init(CoreConfig config) {
		coreConfig = config;
		functionConfig = config.getFunctionConfig();
	}

	public static void openGallerySingle(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
		open(requestCode, config, callback, false);
	}

	/** There is no camera here: the picker takes the newest image on storage instead. */
	public static void openCamera(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
		open(requestCode, config, callback, true);
	}

	private static void open(int code, FunctionConfig config, OnHandlerResultCallback cb, boolean camera) {
		requestCode = code;
		callback = cb;
		if (config != null) {
			functionConfig = config;
		}
		Intent intent = new Intent(coreConfig.getContext(), PhotoPickActivity.class);
		intent.putExtra(PhotoPickActivity.EXTRA_CAMERA, camera);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		coreConfig.getContext().startActivity(intent);
	}

	static CoreConfig getCoreConfig() {
		return coreConfig;
	}

	static FunctionConfig getFunctionConfig() {
		return functionConfig;
	}

	/** Called by the picker on the UI thread; the callback is used once. */
	static void deliverSuccess(String path) {
		OnHandlerResultCallback cb = callback;
		callback = null;
		if (cb != null) {
			List<PhotoInfo> list = new ArrayList<PhotoInfo>();
			list.add(new PhotoInfo(path));
			cb.onHandlerSuccess(requestCode, list);
		}
	}

	static void deliverFailure(String message) {
		OnHandlerResultCallback cb = callback;
		callback = null;
		if (cb != null) {
			cb.onHandlerFailure(requestCode, message);
		}
	}

	public interface OnHandlerResultCallback {
		void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

		void onHandlerFailure(int requestCode, String errorMsg);
	}
}
