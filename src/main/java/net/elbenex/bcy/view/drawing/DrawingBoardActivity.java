/*
 * Free-hand drawing screen built on DrawableView. Seek bars set stroke width and alpha, a color
 * picker sets the RGB channels, and a pen/eraser pair of check boxes switches the stroke color,
 * with clear and undo buttons beside them. Each time, the stroke color is rebuilt from colorAlpha
 * and the red, green and blue fields, so those fields are the shared state behind every color
 * change. Saving goes through DrawingManager. If the screen was started with a TYPE extra, the
 * saved file is returned to the caller; otherwise a dialog closes the screen. Back asks for
 * confirmation before leaving.
 */
package net.elbenex.bcy.view.drawing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

import java.io.File;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.DrawableViewConfig;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.manager.drawing.DrawingManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;

@SuppressWarnings("deprecation")
public class DrawingBoardActivity extends BaseActivity implements
		ColorPickerDialogFragment.ColorPickerDialogListener {

	private Button cleanButton;
	private Button backButton;
	private Button nextButton;
	private Button colorButton;
	private CheckBox penCheckBox;
	private CheckBox eraserCheckBox;
	/**
	 * Passed to the picker and matched again in onColorSelected to accept its result.
	 */
	private static final int COLOR_PICKER_DIALOG_ID = 0;

	private DrawableViewConfig config = new DrawableViewConfig();
	private DrawableView drawableView;
	private SeekBar strokeSeekBar;
	private SeekBar alphaSeekBar;

	private Button saveImageButton;

	/**
	 * True when the launching intent carries any TYPE string extra; it decides what saving does.
	 */
	private boolean isXCH = false;

	/**
	 * Shared by the width seek bar and config; the start value of 10 matches the width set in
	 * initDrawableView.
	 */
	private int StrokeWidth = 10;
	private int colorAlpha = 255;
	/**
	 * Channels of the last picked color, starting at black; they are combined with colorAlpha for
	 * the pen color.
	 */
	int red = 0;
	int green = 0;
	int blue = 0;
	private int selectColor = Color.BLACK;
	
	MAlertDialog alertDialog;
	MConfirmDialog exitDialog;
	MAlertDialog finishDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing_board);
		if (getIntent().getStringExtra("TYPE") != null) {
			isXCH = true;
		}
		init();
	}

	private void init() {
		alertDialog = new MAlertDialog(this);
		finishDialog = new MAlertDialog(this);
		drawableView = (DrawableView) findViewById(R.id.paintView);
		initDrawableView();
		// initSeekBar runs before initBottomBars assigns the check boxes, which is safe only
		// because no seek bar callback fires during setup.
		initSeekBar();
		initBottomBars();
		initSaveImage();
	}

	private void initDrawableView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		drawableView = (DrawableView) findViewById(R.id.paintView);
		config.setStrokeColor(getResources().getColor(android.R.color.black));
		config.setShowCanvasBounds(true); // If the view is bigger than canvas,
											// with this the user will see the
											// bounds
		config.setStrokeWidth(10.0f);
		config.setMinZoom(1.0f);
		config.setMaxZoom(3.0f);
		// The canvas leaves 145dp of screen height for the bars; for example, 1920px at density 3
		// gives 1920 - 435 = 1485px.
		config.setCanvasHeight(dm.heightPixels - Utils.dip2px(this, 145.0f));
		config.setCanvasWidth(dm.widthPixels);

		drawableView.setConfig(config);
	}

	private void initSeekBar() {
		strokeSeekBar = (SeekBar) $(R.id.seek_bar_stroke);
		// Width range is 0 to 200, and progress 0 passes a zero stroke width to config.
		strokeSeekBar.setMax(200);
		strokeSeekBar.setProgress(StrokeWidth);
		strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				StrokeWidth = progress;
				config.setStrokeWidth(StrokeWidth);
			}
		});
		alphaSeekBar = (SeekBar) $(R.id.seek_bar_alpha);
		alphaSeekBar.setMax(255);
		// The progress is set before the listener is attached, so the callback cannot reach the
		// check boxes while they are still null.
		alphaSeekBar.setProgress(colorAlpha);
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				colorAlpha = progress;
				// Any alpha change switches back to the pen, because the eraser color ignores
				// alpha.
				penCheckBox.setChecked(true);
				eraserCheckBox.setChecked(false);
				config.setStrokeColor((Color.argb(colorAlpha, red, green, blue)));
			}
		});
	}

	private void initBottomBars() {

		cleanButton = (Button) $(R.id.drawing_clean);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawableView.clear(); // Clear the canvas, remove bitmap and
										// paths

			}
		});
		colorButton = (Button) $(R.id.drawing_color);
		colorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialogFragment colorDialog = ColorPickerDialogFragment
						.newInstance(COLOR_PICKER_DIALOG_ID, null, null,
								selectColor, false);
				colorDialog.setStyle(0, R.style.LightPickerDialogTheme);
				// The picker's result arrives through onColorSelected, because this Activity
				// implements the listener interface.
				colorDialog.show(getFragmentManager(), "d");
			}
		});
		backButton = (Button) $(R.id.drawing_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawableView.undo(); // Undo the last drawn path.
			}
		});
		nextButton = (Button) $(R.id.drawing_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		penCheckBox = (CheckBox) $(R.id.drawing_is_pen);
		eraserCheckBox = (CheckBox) $(R.id.drawing_is_eraser);
		penCheckBox.setChecked(true);
		eraserCheckBox.setChecked(false);
		penCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				config.setStrokeColor((Color.argb(colorAlpha, red, green, blue)));
				penCheckBox.setChecked(true);
				eraserCheckBox.setChecked(false);
			}
		});
		eraserCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The eraser draws opaque white over the canvas instead of removing pixels.
				config.setStrokeColor((Color.argb(255, 255, 255, 255)));
				penCheckBox.setChecked(false);
				eraserCheckBox.setChecked(true);
			}
		});
	}

	private void initSaveImage() {
		saveImageButton = (Button) $(R.id.page_head_save_image);
		saveImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveImage();
			}
		});
	}

	private void saveImage() {
		Bitmap bitmap = drawableView.obtainBitmap();
		DrawingManager drawingManager = DrawingManager.getManager(this);
		// A null file from the manager is treated as a failed save.
		File file = drawingManager.saveDrawingBitmap(bitmap);
		if (file != null) {
			if (isXCH) {
				doXCHFinish(true, file);
			} else {
				showFinishDialog("保存成功");
			}
		}else{
			showAlertDialog("保存失败");
		}
	}

	private void doXCHFinish(boolean isSucceed, File file) {
		Intent returnData = new Intent();
		// The file goes back under "imageFile", with result code 400 on success or 500 otherwise,
		// and the screen then closes.
		returnData.putExtra("imageFile", file);
		if (isSucceed) {
			setResult(400, returnData);
		} else {
			setResult(500, returnData);
		}
		finish();
	}

	/** 监听硬按键(退出) **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the exit dialog instead of closing at once; other keys go
		// to the default handling.
		boolean retVal;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBack(null);
			retVal = true;
			break;
		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		}
		return retVal;
	}

	public void doBack(View view) {
		showExitDialog();
	}

	public void onColorSelected(int dialogId, int color) {
		switch (dialogId) {
		case COLOR_PICKER_DIALOG_ID:
			selectColor = color;
			// Alpha comes from the seek bar, not from the picked color. For example, 0xFF3366CC
			// gives red 0x33=51, green 0x66=102 and blue 0xCC=204.
			red = (color & 0xFF0000) >> 16;
			green = (color & 0x00FF00) >> 8;
			blue = (color & 0x0000FF);
			penCheckBox.setChecked(true);
			eraserCheckBox.setChecked(false);
			config.setStrokeColor((Color.argb(colorAlpha, red, green, blue)));
			break;
		default:
			break;
		}

	}

	public void onDialogDismissed(int dialogId) {
	}
	
	private void showFinishDialog(String title) {
		finishDialog.setAlertText(title);
		finishDialog.setBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		finishDialog.show();
	}

	private void showAlertDialog(String title) {
		alertDialog.setAlertText(title);
		alertDialog.show();
	}

	private void showExitDialog() {
		// Confirming closes the screen without saving, while the second button only dismisses the
		// dialog.
		exitDialog = new MConfirmDialog(this);
		exitDialog.setTitle("还未保存，确认退出");
		exitDialog.setListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
	}
}
