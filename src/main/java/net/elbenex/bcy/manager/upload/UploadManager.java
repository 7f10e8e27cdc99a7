/*
 * Uploads voice recordings and images to a server for the manager's callers, reporting through a
 * ManagerListener. Each single upload is a UploadFileImp handed to RunInThread: it posts one file
 * with the token, parses the JSON reply into an UploadResponse and forwards it to the listener.
 * The batch runnables chain single uploads, starting the next file from the previous file's
 * success callback, so files go strictly one at a time and the collected full paths arrive in list
 * order.
 */
package net.elbenex.bcy.manager.upload;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.entity.upload.Upload;
import net.elbenex.bcy.entity.upload.UploadResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.FileUtils;

public class UploadManager extends BaseManager {

	/**
	 * Created lazily on the first getManager call; later calls return it and ignore their context
	 * argument.
	 */
	private static UploadManager manager;

	private Context context;

	public static UploadManager getManager(Context context) {
		if (manager == null) {
			manager = new UploadManager(context);
		}

		return manager;
	}

	UploadManager(Context context) {
		this.context = context;
	}

	public void uploadVoices(String token, List<String> files,
			ManagerListener listener) {
		RunInThread(new UploadVoicesImp(token, files, listener));
	}

	public void uploadImages(String token, List<File> files,
			ManagerListener listener) {
		RunInThread(new UploadImagesImp(token, files, listener));
	}

	public void uploadVoice(String token, String file, ManagerListener listener) {
		// The path becomes a File so voices and images share UploadFileImp.
		RunInThread(new UploadFileImp(false, token, FileUtils.createFile(file), listener));
	}

	public void uploadImage(String token, File file, ManagerListener listener) {

		RunInThread(new UploadFileImp(true, token, file, listener));
	}

	/** Uploads the voice files one after another, collecting the returned paths. */
	private class UploadVoicesImp implements Runnable {
		String token;
		/**
		 * Index of the file being uploaded, which also equals the number already finished.
		 */
		int currentNum = 0;
		List<String> urls = new ArrayList<String>();
		List<String> files;
		ManagerListener listener;
		/**
		 * Lets the anonymous listener below restart this same runnable for the next file.
		 */
		private UploadVoicesImp uploadVoicesImp;

		public UploadVoicesImp(String token, List<String> files,
				ManagerListener listener) {
			this.token = token;
			this.files = files;
			this.listener = listener;
			uploadVoicesImp = this;
		}

		public UploadVoicesImp getUploadVoicesImp() {
			return uploadVoicesImp;
		}

		/**
		 * Uploads only files.get(currentNum), so the list needs at least one entry.
		 */
		public void run() {

			uploadVoice(token, files.get(currentNum), new ManagerListener() {

				@Override
				public void OnSuccess(String code, String desc, Object object) {
					urls.add(((Upload) object).getFullPath());
					// Advance before the size check; e.g. with 2 files, the second success makes
					// currentNum 2 and ends the chain.
					currentNum++;
					if (currentNum < files.size()) {
						getUploadVoicesImp().run();
					} else {
						listener.OnSuccess("0", "上传成功", urls);
					}
					// Progress follows the final OnSuccess, so with 3 files the caller sees
					// OnProgress(3, 3) after the path list.
					listener.OnProgress(currentNum, files.size());
				}

				@Override
				public void OnProgress(int current, int total) {
				}

				@Override
				public void OnFailure(String code, String desc) {
					// A failure ends the chain without trying later files; the position is
					// one-based, so failing on the third file (currentNum 2) reports 3, and the
					// server's code and text are dropped.
					listener.OnFailure("", "第" + (currentNum + 1) + "个声音"
							+ "上传失败");

				}
			});

		}

	}

	/** Uploads the image files one after another, collecting the returned paths. */
	private class UploadImagesImp implements Runnable {
		String token;
		int currentNum = 0;
		List<String> urls = new ArrayList<String>();
		List<File> files;
		ManagerListener listener;
		private UploadImagesImp uploadImagesImp;

		public UploadImagesImp(String token, List<File> files,
				ManagerListener listener) {
			this.token = token;
			this.files = files;
			this.listener = listener;
			uploadImagesImp = this;
		}

		public UploadImagesImp getUploadImagesImp() {
			return uploadImagesImp;
		}

		@Override
		public void run() {

			// Same chaining as the voice batch, but takes File objects directly.
			uploadImage(token, files.get(currentNum), new ManagerListener() {

				@Override
				public void OnSuccess(String code, String desc, Object object) {
					urls.add(((Upload) object).getFullPath());
					currentNum++;
					if (currentNum < files.size()) {
						getUploadImagesImp().run();
					} else {
						listener.OnSuccess("0", "上传成功", urls);
					}
					listener.OnProgress(currentNum, files.size());
				}

				@Override
				public void OnProgress(int current, int total) {
				}

				@Override
				public void OnFailure(String code, String desc) {
					listener.OnFailure("", "第" + (currentNum + 1) + "个声音"
							+ "上传失败");
				}
			});

		}

	}

	private class UploadFileImp implements Runnable {
		String token;
		File file;
		ManagerListener listener;
		/**
		 * Selects which of the two upload endpoints run posts to.
		 */
		Boolean isImage;

		public UploadFileImp(Boolean isImage, String token, File file,
				ManagerListener listener) {
			this.token = token;
			this.file = file;
			this.listener = listener;
			this.isImage = isImage;
		}

		@Override
		public void run() {
			String url;
			if (isImage) {
				url = "https://203.0.113.10:51001/EightDimension/moblieInterface/upload/uploadImg.jhtml";
			} else {
				url = "https://203.0.113.10:51001/EightDimension/moblieInterface/upload/uploadVoice.jhtml";
			}
			String result = postWithFile(url, token, file);
			// Gson returns null for an empty reply, which the null branch below reports as "-1".
			UploadResponse response = new Gson().fromJson(result,
					UploadResponse.class);

			if (response != null && response.isSuccess()) {
				// The data object is what the batch listeners cast to Upload.
				listener.OnSuccess(response.getStatus(),
						response.getDesc(), response.getData());
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}

	}

}
