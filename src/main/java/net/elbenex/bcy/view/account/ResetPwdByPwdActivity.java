/*
 * Changes the logged-in user's password from an old and a new one. The reset button runs
 * checkText, which requires at least 6 trimmed characters in each field. It then calls
 * resetPasswordByOldPwd with the session token from AppApplication's account. The callbacks post
 * to handler, so dialogs run on the thread that built the activity. Success closes the screen, and
 * failure shows the server message and keeps the screen open.
 */
package net.elbenex.bcy.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.view.BaseActivity;

public class ResetPwdByPwdActivity extends BaseActivity
{
	private Activity activity;
	private EditText etNewPwd, etOldPwd;
	private ColorFilterButton resetPwdBtn;
	private MAlertDialog alertDialog;
	/**
	 * Filled by checkText and by the failure callback, and read by doResetPwd and resetFailure.
	 */
	private String newPwdText, oldPwdText, resultMessage;
	private Handler handler = new Handler();

	MLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_by_pwd);
		activity = this;
		mLoadingDialog = new MLoadingDialog(activity);
		alertDialog = new MAlertDialog(activity);
		initView();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.page_head_title)).setText("重置密码");
		etNewPwd = (EditText) $(R.id.reset_pwd_new_pwd);
		etOldPwd = (EditText) $(R.id.reset_pwd_old_pwd);
		resetPwdBtn = (ColorFilterButton) $(R.id.reset_pwd_button);
		resetPwdBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkText())
				{
					doResetPwd();
				}

			}
		});
	}

	/**
	 * Both fields are always checked, so each short one gets an error. Focus ends on the
	 * old-password field when both fail, because it is checked last. For example, "12345" fails
	 * the 6-character minimum.
	 */
	private Boolean checkText()
	{
		Boolean checkNew = false, checkOld = false;

		newPwdText = etNewPwd.getText().toString().trim();
		if (newPwdText.length() > 5)
		{
			checkNew = true;
		} else
		{
			etNewPwd.requestFocus();
			etNewPwd.setError("需至少6个字符");
		}

		oldPwdText = etOldPwd.getText().toString().trim();
		if (oldPwdText.length() > 5)
		{
			checkOld = true;
		} else
		{
			etOldPwd.requestFocus();
			etOldPwd.setError("需至少6个字符");
		}

		return checkNew && checkOld;
	}

	private void doResetPwd()
	{
		AccountManager manager = AccountManager.getManager(this);
		// The token is read from AppApplication at click time, not cached in this activity.
		manager.resetPasswordByOldPwd(AppApplication.getApp().getAccount().getToken(), oldPwdText, newPwdText, new BaseManagerListener()
		{
			@Override
			public void OnSuccess(String code, String message, Object bundle)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						resetSuccess();
					}
				});
			}

			@Override
			public void OnFailure(String code, String message)
			{
				// The message is stored before posting because resetFailure reads it from the
				// field.
				resultMessage = message;
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						resetFailure();
					}
				});
			}

		});

	}

	private void resetSuccess()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("修改成功！");
		alertDialog.setBtnListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * The dialog only dismisses, so the user can edit the fields and try again.
	 */
	private void resetFailure()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("修改失败，" + resultMessage);
		alertDialog.setBtnListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
