/*
 * Dialog built from buttons added through addButton. Each button is inflated at once and queued in
 * viewList. onCreate then adds the queued buttons to the dialog box in the order they were added,
 * so buttons added after the first show are not displayed. The back key dismisses the dialog.
 */
package net.elbenex.bcy.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.elbenex.bcy.R;

public class MCustomDialog extends Dialog {

	Activity activity;
	Dialog dialog;
	LayoutInflater inflater;
	/**
	 * The order of this list is the order of the buttons on screen.
	 */
	ArrayList<View> viewList = new ArrayList<>();
	String btnName;
	LinearLayout dialogBox;
	View.OnClickListener listener;
	public MCustomDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		this.dialog = this;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_custom, null);
		dialogBox = (LinearLayout) view.findViewById(R.id.dialog_box);
		for (int i = 0; i < viewList.size(); i++) {
			dialogBox.addView(viewList.get(i));
		}
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The button does not dismiss the dialog itself, so the listener has to call dismiss if that
	 * is wanted.
	 */
	public void addButton(String btnName, android.view.View.OnClickListener listener) {
		View view = inflater.inflate(R.layout.confirm_btn, null);
		Button btn = (Button) view.findViewById(R.id.alert_confirm_btn);
		btn.setText(btnName);
		btn.setOnClickListener(listener);
		viewList.add(view);
	}

	/**
	 * The index follows the order of the addButton calls and returns the inflated root view, not
	 * the Button. An index out of range throws IndexOutOfBoundsException.
	 */
	public View getViewByIndex(int index) {
		return viewList.get(index);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		} else {
			return false;
		}
	}

}
