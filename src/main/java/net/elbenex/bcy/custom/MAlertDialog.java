/*
 * Alert dialog with one message and one button. The text and the button listener can be set before
 * or after the dialog is created: before onCreate they are kept in fields and applied when the
 * layout is inflated, and after onCreate they go straight to the views. If no listener is given,
 * the button only dismisses the dialog.
 */
package net.elbenex.bcy.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.elbenex.bcy.R;

public class MAlertDialog extends Dialog {

	Context context;
	Dialog dialog;
	TextView alertView;
	Button alertBtn;
	/**
	 * Shown as the message if setAlertText is not called before onCreate.
	 */
	String alertText = "alertText";
	private android.view.View.OnClickListener listener;
	
	public MAlertDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.dialog = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_alert, null);
		setContentView(view);	
		alertView = (TextView)view.findViewById(R.id.alert_text);
		alertBtn = (Button)view.findViewById(R.id.alert_btn);
		alertView.setText(alertText);
		if (listener == null) {
			alertBtn.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
		}else alertBtn.setOnClickListener(listener);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The listener is stored so that one set before onCreate is still attached when the button is
	 * built.
	 */
	public void setBtnListener(android.view.View.OnClickListener listener){
		this.listener = listener;
		if(alertBtn != null)
			alertBtn.setOnClickListener(listener);
	}
	public void setAlertText(String text){
		if(alertView == null){
			alertText = text;
		}else alertView.setText(text);
	}

	/**
	 * Back only hides the dialog, so it is not dismissed and can be shown again. Returning true
	 * consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.hide();
			return true;
		} else {
			return false;
		}
	}
}
