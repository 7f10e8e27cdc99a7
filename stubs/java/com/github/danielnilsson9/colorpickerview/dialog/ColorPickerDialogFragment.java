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
 * A colour picker dialog built in code: hue, saturation and value sliders (and alpha, if asked)
 * under a swatch of the colour, starting at the initial colour. OK hands the colour to the hosting
 * Activity, which implements ColorPickerDialogListener; dismissing the dialog tells it too.
 */
public class ColorPickerDialogFragment extends DialogFragment {

	public interface ColorPickerDialogListener {
		void onColorSelected(int dialogId, int color);

		void onDialogDismissed(int dialogId);
	}

	private static final String ARG_ID = "id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_OK = "ok";
	private static final String ARG_COLOR = "color";
	private static final String ARG_ALPHA = "alpha";

	private final float[] hsv = new float[3];
	private int alpha;
	private View swatch;

	public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText, int initialColor, boolean showAlphaSlider) {
		Bundle args = new Bundle();
		args.putInt(ARG_ID, dialogId);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_OK, okButtonText);
		args.putInt(ARG_COLOR, initialColor);
		args.putBoolean(ARG_ALPHA, showAlphaSlider);
		ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		String title = getArguments().getString(ARG_TITLE);
		if (title == null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		int initialColor = args.getInt(ARG_COLOR);
		boolean showAlpha = args.getBoolean(ARG_ALPHA);
		Color.colorToHSV(initialColor, hsv);
		alpha = showAlpha ? Color.alpha(initialColor) : 0xFF;
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		// The library's dialog shows a ColorPickerView with a saturation-value square, a hue bar
		// and old and new colour panels; this stub uses plain sliders, so hue moves in whole
		// degrees and saturation and value in hundredths.
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		swatch = new View(getActivity());
		root.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		addSlider(root, "H", 360, Math.round(hsv[0]), 0);
		addSlider(root, "S", 100, Math.round(hsv[1] * 100), 1);
		addSlider(root, "V", 100, Math.round(hsv[2] * 100), 2);
		if (showAlpha) {
			addSlider(root, "A", 255, alpha, 3);
		}

		Button ok = new Button(getActivity());
		String okText = args.getString(ARG_OK);
		ok.setText(okText != null ? okText : "OK");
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

	/** One labelled slider; channel 0..2 is hue, saturation, value, 3 is alpha. */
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
				if (channel == 0) {
					hsv[0] = value;
				} else if (channel == 3) {
					alpha = value;
				} else {
					hsv[channel] = value / 100f;
				}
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
		return Color.HSVToColor(alpha, hsv);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof ColorPickerDialogListener) {
			((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt(ARG_ID));
		}
	}
}
