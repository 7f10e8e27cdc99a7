/*
 * Full-screen progress dialog with a looping frame animation, a progress bar and a label. Views
 * are assigned in onCreate, so setProgress works only after the first show. doShow shows the
 * dialog and then starts the animation. The back key dismisses the dialog, calls the back listener
 * and stops downloads in FileDownloaderManager.
 */
package net.elbenex.bcy.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.manager.downloader.FileDownloaderManager;

public class MAnimProgressDialog extends Dialog {

	Context context;
	private ImageView animImage;
	String TextString;
	private TextView progressText;
	private ProgressBar progressBar;
	public interface OnBackListener{
		public void onBack();
	}
	OnBackListener backListener;

	public MAnimProgressDialog(Context context) {
		super(context, R.style.CustomFullScreenDialog);
		this.context = context;
		// Default label when no text is given.
		TextString = "加载中";
	}

	public MAnimProgressDialog(Context context, String text) {
		super(context, R.style.CustomFullScreenDialog);
		this.context = context;
		TextString = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_anim_progress);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Stretches the window to fill the screen in both directions.
		dialogWindow.setLayout(lp.width, lp.height);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		animImage = (ImageView) findViewById(R.id.progress_anim);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(TextString);
	}

	private void startAnimation() {
		// The cast needs the image's background to be an AnimationDrawable. setOneShot(false)
		// makes it loop.
		AnimationDrawable anim = (AnimationDrawable) animImage.getBackground();
		anim.setOneShot(false);
		anim.start();
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// For example, the label "加载中" with progress 42 becomes "加载中...42%".
		progressText.setText(TextString + "..." + progress + "%");
	}

	public void doShow() {
		// show() triggers onCreate on the first call, so animImage is assigned before
		// startAnimation reads it.
		show();
		startAnimation();
	}
	
	public void setBackListener(OnBackListener backListener){
		this.backListener = backListener;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			// setBackListener must be called before the user can press back, because the listener
			// is called here with no null check.
			backListener.onBack();
			FileDownloaderManager.stopDownload();
			return true;
		} else {
			return false;
		}
	}

}
