/*
 * Yes/no confirmation dialog with a title. initViews reads the listeners and the title once,
 * during onCreate. So setListener and setTitle must be called before the first show, and later
 * calls do not reach the views. setTitle takes a String, so it overloads Dialog's
 * setTitle(CharSequence). A String argument selects this version, which sets the layout's title
 * view.
 */
package net.elbenex.bcy.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import net.elbenex.bcy.R;

public class MConfirmDialog extends Dialog {

	Activity activity;
	Dialog dialog;
	LayoutInflater inflater;
	private ColorFilterButton yesButton;
	private ColorFilterButton noButton;
	private View.OnClickListener yesListener;
	private View.OnClickListener noListener;
	private TextViewW5 titleTv;
	private String title;

	public MConfirmDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		this.dialog = this;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_comfirm, null);
		initViews(view);
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}

	private void initViews(View view) {
		yesButton = (ColorFilterButton) view.findViewById(R.id.dialog_yes);
		// If no listener was set, the button does nothing on click and does not dismiss the
		// dialog.
		yesButton.setOnClickListener(yesListener);
		noButton = (ColorFilterButton) view.findViewById(R.id.dialog_no);
		noButton.setOnClickListener(noListener);
		titleTv = (TextViewW5) view.findViewById(R.id.dialog_title);
		titleTv.setText(title);
	}

	public void setListener(android.view.View.OnClickListener yesListener,
			android.view.View.OnClickListener noListener) {
		this.yesListener = yesListener;
		this.noListener = noListener;
	}

	/**
	 * Only stores the title; it is applied when the views are built.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Back dismisses the dialog without calling noListener.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		} else {
			return false;
		}
	}

}
