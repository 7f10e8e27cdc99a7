/*
 * Full-screen loading overlay with a looping frame animation. The animation starts in onCreate, so
 * it runs from the first show. The back key is consumed and ignored. Touch-outside cancelling is
 * enabled.
 */
package net.elbenex.bcy.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.elbenex.bcy.R;

public class MLoadingDialog extends Dialog {
	private ImageView animImage;
	Context context;
	View vLoading;
	Animation anim;
	public MLoadingDialog(Context context) {
		super(context, R.style.CustomFullScreenDialog);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Stretches the window to fill the screen.
		dialogWindow.setLayout(lp.width, lp.height);
		animImage = (ImageView) findViewById(R.id.progress_anim);
		startAnimation();
	}

	private void startAnimation() {
		// The cast needs the image's background to be an AnimationDrawable. setOneShot(false)
		// keeps it looping.
		AnimationDrawable anim = (AnimationDrawable) animImage.getBackground();
		anim.setOneShot(false);
		anim.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true swallows back, so it never closes this dialog.
			return true;
		} else {
			return false;
		}
	}

}
