/*
 * Lets the user pick an image from one of three sources and returns it to the caller as a File
 * under the extra "imageFile" with result code 400. Two sources open the GalleryFinal single-image
 * picker with forced editing and a 600 by 900 crop, one of them starting in a "drawing" directory.
 * The third starts DrawingBoardActivity and relays the File it sends back. Every success path ends
 * in doFinish, which sets the result and closes the activity.
 */
package net.elbenex.bcy.view.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.drawing.DrawingBoardActivity;

/**
 * 选择上传图片来源
 */
public class ImageSelectActivity extends BaseActivity {

	private Activity activity;

	private final static int IMAGE_FROM_PHONE = 1;

	private final static int IMAGE_FROM_GALLERY = 2;

	private final static int IMAGE_FROM_DRAWING = 3;

	/**
	 * Only a result of 400 for request 700, the drawing-board launch in onImageSelect, is handled;
	 * any other result leaves this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == 400) {
			switch (requestCode) {
				case 700:
					// The drawing board is expected to return its File under the same "imageFile"
					// key that this activity uses for its own result.
					File imageFile = (File) intent.getSerializableExtra("imageFile");
					doFinish(true, imageFile);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_image_select);
		activity = this;
	}

	/**
	 * Bound as a click handler; the clicked view's id selects the source.
	 */
	public void onImageSelect(View view) {
		switch (view.getId()) {
			case R.id.image_from_phone:
				getImageFromPhone();
				break;
			case R.id.image_from_gallery:
				getImageFromDrawingDir();
				break;
			case R.id.image_from_drawing:
				Intent intent = new Intent(activity, DrawingBoardActivity.class);
				intent.putExtra("TYPE", "XCH");
				startActivityForResult(intent, 700);
				break;
		}
	}

	private void getImageFromPhone() {
		// Crop is forced, so the user must crop to 600 by 900 before the picker reports success;
		// camera and rotation are turned off.
		FunctionConfig functionConfig = new FunctionConfig.Builder()
				.setEnableEdit(true)
				.setEnableCrop(true)
				.setEnableRotate(false)
				.setEnableCamera(false)
				.setCropSquare(false)
				.setForceCrop(true)
				.setCropWidth(600)
				.setCropHeight(900)
				.build();
		GalleryFinal.openGallerySingle(IMAGE_FROM_PHONE, functionConfig, mOnHandlerResultCallback);
	}

	private void getImageFromDrawingDir() {
		FunctionConfig functionConfig = new FunctionConfig.Builder()
				.setEnableEdit(true)
				.setEnableCrop(true)
				.setEnableRotate(false)
				.setEnableCamera(false)
				.setCropSquare(false)
				.setForceCrop(true)
				.setCropWidth(600)
				.setCropHeight(900)
				.setDefaultDirectory("drawing")
				.build();
		GalleryFinal.openGallerySingle(IMAGE_FROM_PHONE, functionConfig, mOnHandlerResultCallback);
	}

	/**
	 * GalleryFinal calls back here once the pick and crop finish.
	 */
	private GalleryFinal.OnHandlerResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHandlerResultCallback() {
		@Override
		public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				// Only the first photo is used, matching the single-selection picker; its path is
				// turned into a File through FileUtils.
				doFinish(true, FileUtils.createFile(resultList.get(0).getPhotoPath()));
			}
		}

		@Override
		public void onHandlerFailure(int requestCode, String errorMsg) {
			// A failure only shows the picker's message; the activity stays open for another
			// choice.
			Toast.makeText(ImageSelectActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Result 400 marks success and 500 failure, with the File attached either way; the activity
	 * then finishes so the caller's onActivityResult gets it.
	 */
	private void doFinish(boolean isSucceed, File imageFile) {
		Intent intent = new Intent();
		intent.putExtra("imageFile", imageFile);
		if (isSucceed) {
			this.setResult(400, intent);
		} else {
			this.setResult(500, intent);
		}
		finish();
	}

}
