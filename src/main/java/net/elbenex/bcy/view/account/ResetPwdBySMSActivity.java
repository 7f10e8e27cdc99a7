/*
 * Resets a forgotten password through an SMS code, with no login token. The SMS button checks the
 * phone number, starts a 60-second countdown that locks the button, and calls getResetPwdSMS. The
 * reset button runs checkText on phone, new password and code, then resetPasswordBySms. Manager
 * callbacks post their dialogs through handler, and the shared String fields carry input and
 * server messages between clicks, callbacks and dialogs.
 */
package net.elbenex.bcy.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

public class ResetPwdBySMSActivity extends BaseActivity
{
	private Activity activity;
	private EditText etTel, etPwd, etSMS;
	private ColorFilterButton getSMSBtn, resetPwdBtn;
	private TimeCount smsBtnTime;
	private MAlertDialog alertDialog;
	/**
	 * resultMessage is shared by the SMS and reset failure paths, and each dialog shows whichever
	 * callback wrote it last.
	 */
	private String telText, pwdText, smsText, resultMessage;
	/**
	 * Bound to the Looper of the thread that constructs the activity, so posted runnables run
	 * where views may be changed.
	 */
	private Handler handler = new Handler();

	MLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_by_sms);
		activity = this;
		mLoadingDialog = new MLoadingDialog(activity);
		alertDialog = new MAlertDialog(activity);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		// The countdown would otherwise run on against the closed screen.
		smsBtnTime.cancel();
		super.onDestroy();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.page_head_title)).setText("重置密码");
		etTel = (EditText) $(R.id.reset_pwd_tel);
		etPwd = (EditText) $(R.id.reset_pwd);
		etSMS = (EditText) $(R.id.reset_pwd_sms);
		getSMSBtn = (ColorFilterButton) $(R.id.reset_pwd_sms_button);
		resetPwdBtn = (ColorFilterButton) $(R.id.reset_pwd_button);

		initGetSMSBtn();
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

	private void initGetSMSBtn()
	{
		// 60 000 ms in 1 000 ms steps, so the label counts down by whole seconds.
		smsBtnTime = new TimeCount(60 * 1000, 1000);
		getSMSBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				telText = etTel.getText().toString().trim();
				if (CheckUtil.checkCellphone(telText))
				{
					// The countdown starts before the request and is not cancelled on failure, so
					// the button stays locked for the full minute either way.
					smsBtnTime.start();
					getResetPwdSMS();
				} else
				{
					etTel.requestFocus();
					etTel.setError("请输入手机号码");
				}
			}
		});
	}

	private void getResetPwdSMS()
	{
		AccountManager manager = AccountManager.getManager(this);
		// Uses telText as read by the click that triggered this request.
		manager.getResetPwdSMS(telText, new BaseManagerListener()
		{

			@Override
			public void OnFailure(String code, String message)
			{
				resultMessage = message;
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						getSMSFailure();
					}
				});
			}

		});
	}

	/**
	 * All three fields are checked without stopping early, so every bad field shows an error, and
	 * the last one keeps focus. For example, a valid phone, password "12345" and code "1234" mark
	 * the password and code fields, and focus lands on the code.
	 */
	private Boolean checkText()
	{
		Boolean checkTel = false, checkPwd = false, checkSMS = false;

		telText = etTel.getText().toString().trim();
		if (!CheckUtil.checkCellphone(telText))
		{
			etTel.requestFocus();
			etTel.setError("格式不对");
		} else
		{
			checkTel = true;
		}

		pwdText = etPwd.getText().toString().trim();
		if (pwdText.length() > 5)
		{
			checkPwd = true;
		} else
		{
			etPwd.requestFocus();
			etPwd.setError("需至少6个字符");
		}

		smsText = etSMS.getText().toString().trim();
		// Only the trimmed length counts, so "12 456" passes with its inner space.
		if (smsText.length() == 6)
		{
			checkSMS = true;
		} else
		{
			etSMS.requestFocus();
			etSMS.setError("请输入证码");
		}
		return checkTel && checkPwd && checkSMS;
	}

	private void doResetPwd()
	{
		AccountManager manager = AccountManager.getManager(this);
		// telText here comes from checkText, not from the SMS click. If the number was edited
		// after the code was requested, the edited number is sent.
		manager.resetPasswordBySms(telText, pwdText, smsText, new BaseManagerListener()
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

	private void getSMSFailure()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("获取验证码失败！" + resultMessage);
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
				// finish is called without setResult, so the caller gets no result code from this
				// screen.
				finish();
			}
		});
		alertDialog.show();
	}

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

	/**
	 * Inner class, so it updates this activity's getSMSBtn: each tick disables it and shows the
	 * seconds left, and onFinish re-enables it with a resend label.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{
			getSMSBtn.setText("重新发送");
			getSMSBtn.setCanClickAble(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			getSMSBtn.setCanClickAble(false);
			// Integer division truncates, so 59 999 ms shows as "59秒".
			getSMSBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
