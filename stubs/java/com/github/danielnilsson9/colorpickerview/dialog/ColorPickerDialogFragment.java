// Stand-in for the ColorPickerView library (com.github.danielnilsson9.colorpickerview): only what this app calls.
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour picker dialog built in code: hue, saturation and value sliders under a swatch of the
 * colour, starting at the initial colour. OK hands the (opaque) colour to the hosting Activity, which
 * implements ColorPickerDialogListener; dismissing the dialog tells it too. The app asks for no
 * title, no button text of its own and no alpha slider, so there are none.
 */
public class ColorPickerDialogFragment extends DialogFragment {

	public interface ColorPickerDialogListener {
		void onColorSelected(int dialogId, int color);

		void onDialogDismissed(int dialogId);
	}

	private static final String ARG_ID = "id";
	private static final String ARG_COLOR = "color";

	private final float[] hsv = new float[3];
	private View swatch;

	public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText, int initialColor, boolean showAlphaSlider) {
		Bundle args = new Bundle();
		args.putInt(ARG_ID, dialogId);
		args.putInt(ARG_COLOR, initialColor);
		ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Color.colorToHSV(getArguments().getInt(ARG_COLOR), hsv);
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		swatch = new View(getActivity());
		root.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		addSlider(root, "H", 360, Math.round(hsv[0]), 0);
		addSlider(root, "S", 100, Math.round(hsv[1] * 100), 1);
		addSlider(root, "V", 100, Math.round(hsv[2] * 100), 2);

		Button ok = new Button(getActivity());
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ColorPickerDialogListener) getActivity()).onColorSelected(getArguments().getInt(ARG_ID), getColor());
				dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		swatch.setBackgroundColor(getColor());
		return root;
	}

	/** One labelled slider; channel 0..2 is hue, saturation, value. */
	private void addSlider(LinearLayout root, String label, int max, int progress, final int channel) {
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView name = new TextView(getActivity());
		name.setText(label);
		row.addView(name);
		SeekBar bar = new SeekBar(getActivity());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				hsv[channel] = channel == 0 ? value : value / 100f;
				swatch.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The colour the sliders show now. */
	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof ColorPickerDialogListener) {
			((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt(ARG_ID));
		}
	}
}
