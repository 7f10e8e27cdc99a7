/*
 * Progress dialog with a bar and two labels whose text the caller formats. The views are assigned
 * in onCreate, so setProgress works only after the dialog has been shown once. Back dismisses the
 * dialog, and touches outside are ignored.
 */
package net.elbenex.bcy.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.elbenex.bcy.R;

public class MProgressDialog extends Dialog {
	Context context;
	private TextView ratio;
	private TextView percent;
	private ProgressBar progressBar;
	public MProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_progress, null);
		setContentView(view);	
		setCanceledOnTouchOutside(false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		percent = (TextView) view.findViewById(R.id.percent);
		ratio = (TextView) view.findViewById(R.id.ratio);
	}
	/**
	 * The caller builds both strings, for example ("50%", "5/10", 50). ProgressBar limits progress
	 * to its own range.
	 */
	public void setProgress(String PercentText,String RatioText,int progress){
		percent.setText(PercentText);
		ratio.setText(RatioText);
		progressBar.setProgress(progress);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			return true;
		} else {
			return false;
		}
	}

}
