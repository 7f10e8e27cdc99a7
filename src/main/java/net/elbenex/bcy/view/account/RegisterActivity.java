/*
 * Registers a new account with a phone number, an SMS code and a password, then logs the user
 * straight in. The SMS button checks the number, starts a 60-second countdown that locks the
 * button, and asks AccountManager to send a code. The register button runs checkText, then
 * register. On success it runs login with the same phone and password, then getMyInfo with the
 * session token, and stores the profile in AppApplication. Manager callbacks post their UI work
 * through handler, and shared String fields carry input and server messages from click to callback
 * to dialog.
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
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

public class RegisterActivity extends BaseActivity
{
	private Activity activity;
	private EditText etTel, etPwd, etRePwd, etSMS;
	private ColorFilterButton getSMSBtn, registerBtn;
	/**
	 * Created in initGetSMSBtn and cancelled in onDestroy.
	 */
	private TimeCount smsBtnTime;
	private MAlertDialog alertDialog;
	/**
	 * Filled by the click handlers and checkText, then read later by the network calls and by
	 * doLogin.
	 */
	private String telText, pwdText, rePwdText, smsText;
	/**
	 * A Handler built during construction binds to the creating thread's Looper, the main thread
	 * for an activity, so posted runnables may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Each OnFailure stores the server message here before posting, and the matching failure
	 * dialog reads it when the runnable runs.
	 */
	String getSMSMessage, doRegisterMessage;

	MLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		((TextView) findViewById(R.id.page_head_title)).setText("注册");
		etTel = (EditText) $(R.id.register_tel);
		etPwd = (EditText) $(R.id.register_pwd);
		etRePwd = (EditText) $(R.id.register_re_pwd);
		etSMS = (EditText) $(R.id.register_sms);
		getSMSBtn = (ColorFilterButton) $(R.id.register_sms_button);
		registerBtn = (ColorFilterButton) $(R.id.register_button);

		initGetSMSBtn();
		initRegisterBtn();
	}

	private void initGetSMSBtn()
	{
		// 60 000 ms total with 1 000 ms ticks, so the button label counts down one second at a
		// time before it offers to resend.
		smsBtnTime = new TimeCount(60 * 1000, 1000);
		getSMSBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				telText = etTel.getText().toString().trim();
				if (CheckUtil.checkCellphone(telText))
				{
					// The countdown starts before the request is sent, and getSMSFailure does not
					// cancel it, so the button stays locked for the full minute whatever the
					// outcome.
					smsBtnTime.start();
					getRegisterSMS();
				} else
				{
					etTel.requestFocus();
					etTel.setError("请输入手机号码");
				}
			}
		});
	}

	private void getRegisterSMS()
	{
		AccountManager manager = AccountManager.getManager(this);
		manager.getRegisterSMS(telText, new BaseManagerListener()
		{

			@Override
			public void OnFailure(String code, String message)
			{
				getSMSMessage = message;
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

	private void initRegisterBtn()
	{
		registerBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkText())
				{
					doRegister();
				}
			}
		});
	}

	private Boolean checkText()
	{
		// Every field is checked even after an earlier one fails, so each bad field gets its own
		// error, and the last failing field keeps focus. For example, a bad phone plus a
		// 4-character code marks both, and focus ends on the code field.
		Boolean checkTel = false, checkPwd = false, checkRePwd = false, checkSMS = false;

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
		// A length above 5 means at least 6 characters after trimming, so "abc12" (5) fails.
		if (pwdText.length() > 5)
		{
			checkPwd = true;
		} else
		{
			etPwd.requestFocus();
			etPwd.setError("需至少6个字符");
		}

		rePwdText = etRePwd.getText().toString().trim();
		// The mismatch error only appears when the first password passed. With pwd "abc" and
		// repeat "abcdefg", no branch marks the repeat field, but checkRePwd stays false and the
		// password field shows the error.
		if (rePwdText.length() > 5 && pwdText.equals(rePwdText))
		{
			checkRePwd = true;
		} else if (rePwdText.length() < 6)
		{
			etRePwd.requestFocus();
			etRePwd.setError("需至少6个字符");
		} else if (checkPwd && !pwdText.equals(rePwdText))
		{
			etRePwd.requestFocus();
			etRePwd.setError("密码输入不一致");
		}

		smsText = etSMS.getText().toString().trim();
		// Only the length is checked, so any 6 characters pass.
		if (smsText.length() == 6)
		{
			checkSMS = true;
		} else
		{
			etSMS.requestFocus();
			etSMS.setError("请输入证码");
		}
		return checkTel && checkPwd && checkRePwd && checkSMS;
	}

	private void doRegister()
	{
		AccountManager manager = AccountManager.getManager(this);
		manager.register(telText, pwdText, smsText, new BaseManagerListener()
		{

			@Override
			public void OnSuccess(String code, String message, Object bundle)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// Reads telText and pwdText when the runnable runs, which are the values
						// checkText stored before register.
						doLogin(telText, pwdText);
					}
				});
			}

			@Override
			public void OnFailure(String code, String message)
			{
				doRegisterMessage = message;
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						registerFailure();
					}
				});
			}

		});
	}

	/**
	 * On success this calls getPersonalInfo directly, without posting, because that only starts
	 * another request. Failure is posted because it shows a dialog.
	 */
	private void doLogin(String accountText, String passwordText)
	{
		AccountManager manager = AccountManager.getManager(this);
		ManagerListener listener = new ManagerListener()
		{

			@Override
			public void OnSuccess(String code, String message, Object bundle)
			{
				getPersonalInfo();
			}

			@Override
			public void OnProgress(int writedSize, int totalSize)
			{

			}

			@Override
			public void OnFailure(String code, String message)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						loginFailure();
					}
				});
			}
		};
		manager.login(accountText, passwordText, listener);
	}

	private void getPersonalInfo()
	{
		UserManager manager = UserManager.getManager(this);
		// Reached only from doLogin's success callback. The token comes from the account held by
		// AppApplication.
		String token = AppApplication.getApp().getAccount().getToken();
		manager.getMyInfo(token, new BaseManagerListener()
		{
			@Override
			public void OnSuccess(String code, String message, Object bundle)
			{

				UserInfo userInfo = (UserInfo) bundle;
				// The profile is stored before posting, so app-wide user info is already set when
				// the success dialog appears.
				AppApplication.getApp().setUserInfo(userInfo);
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						registerSuccess();
					}
				});
			}

			@Override
			public void OnFailure(String code, String message)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						loginFailure();
					}
				});
			}

		});
	}

	private void getSMSFailure()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("获取验证码失败！" + getSMSMessage);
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

	private void registerSuccess()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("注册成功！");
		alertDialog.setBtnListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				doFinish(400);
			}
		});
		alertDialog.show();
	}

	private void registerFailure()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("注册失败，请稍后再试！" + doRegisterMessage);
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
	 * Reached after registration has already succeeded, so the dialog tells the user to log in by
	 * hand. It finishes with result 500, distinct from registerSuccess's 400, so the caller can
	 * tell the two outcomes apart.
	 */
	private void loginFailure()
	{
		mLoadingDialog.dismiss();
		alertDialog.setAlertText("注册成功，可以使用注册的账号进行登入！");
		alertDialog.setBtnListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				doFinish(500);
			}
		});
		alertDialog.show();
	}

	/**
	 * The inner class reaches getSMSBtn directly. Each tick keeps the button disabled and shows
	 * the remaining seconds, and onFinish re-enables it with a resend label.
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

	/**
	 * The result code is set before finish so the launching activity receives it.
	 */
	private void doFinish(int resultCode)
	{
		setResult(resultCode);
		finish();
	}
}
