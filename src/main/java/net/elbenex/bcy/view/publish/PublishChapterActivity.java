/*
 * Collects the image pages of one chapter and uploads them. init reads comicId and chapterId from
 * the launching intent. Images picked in ImageSelectActivity come back through onActivityResult
 * into refreshImage, which appends to imageList and rebuilds the grid with initImageSelect.
 * onPublish refuses an empty list; otherwise publishChapter hands the list to
 * PublishManager.uploadChapter, and its listener posts progress, success and failure updates
 * through handler.
 */
package net.elbenex.bcy.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.image.ImageSelectActivity;

public class PublishChapterActivity extends BaseActivity {
	
	private Activity activity;
	
	EditText etChapterName;
	LinearLayout imageContainer;
	MAlertDialog alertDialog;
	MAnimProgressDialog progress;
	Handler handler = new Handler();
	
	String comicId, chapterId;
	
	/**
	 * Picked image files in display order. A tile's view id is its index in this list, so the grid
	 * has to be rebuilt after every change.
	 */
	List<File> imageList = new ArrayList<File>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 400 paired with request code 500 is handled; 500 is the request the add
		// tile uses. Every other result is ignored.
		switch (resultCode) {
		case 400:
			File imageFile;
			switch (requestCode) {
			case 500:
				imageFile = (File) data.getSerializableExtra("imageFile");
				refreshImage(imageFile);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_chapter);
		activity = this;
		init();
	}
	
	private void init(){
		comicId = getIntent().getStringExtra("comicId");
		chapterId = getIntent().getStringExtra("chapterId");
		etChapterName = (EditText) $(R.id.et_chapter_name);
		imageContainer = (LinearLayout) $(R.id.image_container);
		alertDialog = new MAlertDialog(this);
		initImageSelect();
	}
	
	private void initImageSelect(){
		imageContainer.removeAllViews();
		LinearLayout currentLinearLayout = null;
		// One tile per image plus a trailing add tile, so an empty list still produces a single
		// add tile.
		int size = imageList.size() + 1;
		for (int i = 0; i < size; i++) {
			View attachmentImage;
			if (i == size - 1) {
				attachmentImage = LayoutInflater.from(this).inflate(R.layout.item_attachment_image_add, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(this, 80), Utils.dip2px(this, 120));
				attachmentImage.setLayoutParams(params);
				ImageView iv = (ImageView) attachmentImage.findViewById(R.id.add);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ImageSelectActivity.class);
						activity.startActivityForResult(intent, 500);
					}
				});
			} else {
				attachmentImage = LayoutInflater.from(activity).inflate(R.layout.item_attachment_image, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(activity, 80), Utils.dip2px(activity, 120));
				attachmentImage.setLayoutParams(params);
				ImageView iv = (ImageView) attachmentImage.findViewById(R.id.image);
				iv.setImageURI(Uri.fromFile(imageList.get(i)));
				// The view id carries the list index so the shared click handlers can find the
				// file. Indices shift when the list changes, which is why each add and delete
				// redraws the whole grid.
				iv.setId(i);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(imageList.get(v.getId())), "image/*");
						activity.startActivity(intent);
					}
				});
				ImageView delete = (ImageView) attachmentImage.findViewById(R.id.delete);
				delete.setId(i);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImage(v.getId());
					}
				});
			}
			// Tiles are packed four to a horizontal row, and indices 0, 4, 8 and so on open a new
			// row. For example, three images plus the add tile fill one row, and a fourth image
			// pushes the add tile onto a second row.
			if (i % 4 == 0) {
				currentLinearLayout = new LinearLayout(this);
				currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				imageContainer.addView(currentLinearLayout);
				currentLinearLayout.addView(attachmentImage);
			} else {
				currentLinearLayout.addView(attachmentImage);
			}
		}
	}
	
	private void deleteImage(int index){
		// Deletes the file from storage before dropping it from the list, then redraws so the
		// remaining tiles get renumbered ids.
		FileUtils.delFile(imageList.get(index));
		imageList.remove(index);
		initImageSelect();
	}
	
	public void refreshImage(File imageFile){
		imageList.add(imageFile);
		initImageSelect();
	}
	
	public void onPublish(View v){
		if(!checkImage()){
			alertDialog.setAlertText("请选择图片！");
			alertDialog.show();
		}else{
			publishChapter();
		}
	}
	
	public boolean checkImage(){
		if(imageList != null && imageList.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Written by OnProgress and read later by the posted Runnable, so the bar shows the values
	 * current when the Runnable runs.
	 */
	int uploadCurrent;
	int uploadTotal;
	public void publishChapter(){
		progress = new MAnimProgressDialog(activity, "上传中");
		progress.show();
		progress.setProgress(1);
		PublishManager manager = PublishManager.getManager(this);
		ManagerListener listener = new ManagerListener() {
			
			@Override
			public void OnProgress(int current, int total) {
				uploadCurrent = current;
				uploadTotal = total;
				// Updates are posted through handler, which was created along with the activity,
				// so dialogs are touched on that handler's thread whichever thread calls the
				// listener.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Percentage from the counts: for example, 3 of 12 gives 300/12 = 25.
						// Multiplying before dividing keeps integer division from truncating to 0.
						int num = (uploadCurrent*100)/uploadTotal;
						progress.setProgress(num);
					}
				});
			}
			
			@Override
			public void OnSuccess(String code,String message,Object data) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						progress.dismiss();
						alertDialog.setAlertText("上传成功");
						// Closing the success alert finishes this activity. The failure path
						// leaves the screen open with imageList intact.
						alertDialog.setBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						alertDialog.show();
					}
				});
			}
			
			@Override
			public void OnFailure(String code,String message) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						progress.dismiss();
						alertDialog.setAlertText("上传失败，请稍后再试！");
						alertDialog.show();
					}
				});
			}
		};
		manager.uploadChapter(AppApplication.getApp().getAccount().getToken(), comicId, chapterId, imageList, listener);
	}

}
