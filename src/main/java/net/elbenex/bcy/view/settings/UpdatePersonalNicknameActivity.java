/*
 * Edits the user's nickname. After confirming that Account and UserInfo exist, it prefills the
 * text field with the stored nickname. Saving validates the trimmed input, sends it with the
 * account token through UserManager, and stores the returned value in the shared UserInfo. The
 * result is shown in a dialog posted to the main thread: on success the dialog's button finishes
 * the screen, while failure or invalid input shows a plain alert.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.BaseActivity;

/**
 * 修改昵称
 */
public class UpdatePersonalNicknameActivity extends BaseActivity
{

	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	MLoadingDialog mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;

	private EditText nicknameEt;
	private Button saveImageButton;
	/**
	 * Filled by checkNickname with the trimmed input, and this is what updateNickname sends, so
	 * checkNickname must run first.
	 */
	private String nicknameStr;
	private Handler handler = new Handler ();

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_update_personal_nickname);
		activity = this;

		checkUserInfo ();
	}

	private void checkUserInfo ()
	{
		if (hasPersonalInfo ())
		{
			initViews ();
		}
		else
		{
			finish ();
		}
	}

	private Boolean hasPersonalInfo ()
	{
		account = AppApplication.getApp ().getAccount ();
		userInfo = AppApplication.getApp ().getUserInfo ();
		if (account != null && userInfo != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void initViews ()
	{
		initSaveButton ();
		((TextView) findViewById (R.id.page_head_title)).setText ("修改昵称");

		mLoadingDialog = new MLoadingDialog (activity);
		alertDialog = new MAlertDialog (this);
		finishDialog = new MAlertDialog (this);

		nicknameEt = (EditText) $ (R.id.et_nickname);
		// This local is separate from the field nicknameStr; if the stored nickname is null, the
		// field is left empty.
		String nickNameStr = userInfo.getUserMap ().getUser_nick_name ();
		if (nickNameStr != null)
		{
			nicknameEt.setText (nickNameStr);
		}
	}

	private void initSaveButton ()
	{
		saveImageButton = (Button) $ (R.id.page_head_save_image);
		saveImageButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				updateNickname ();
			}
		});
	}

	private Boolean checkNickname ()
	{
		nicknameStr = nicknameEt.getText ().toString ().trim ();
		// The trimmed input must be non-empty and must differ from the stored nickname. For
		// example, stored "abc" and typed " abc " trims to "abc", which is equal, so the method
		// returns false.
		if (nicknameStr.length () > 0 && !nicknameStr.equals (userInfo.getUserMap ().getUser_nick_name ()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void updateNickname ()
	{
		if (checkNickname ())
		{
			mLoadingDialog.show ();

			UserManager manager = UserManager.getManager (activity);
			manager.UpdateMyInfoNickName (AppApplication.getApp ().getAccount ().getToken (),
					nicknameStr, new BaseManagerListener ()
					{
						@Override
						public void OnSuccess (String code, String message, Object data)
						{
							// The returned data must be a String; it replaces the nickname in the
							// shared UserInfo before the UI work is posted.
							AppApplication.getApp ().getUserInfo ().getUserMap ().setUser_nick_name ((String) data);

							handler.post (new Runnable ()
							{
								@Override
								public void run ()
								{
									mLoadingDialog.dismiss ();

									showFinishDialog ("修改成功");
								}
							});
						}

						@Override
						public void OnFailure (String code, String message)
						{
							handler.post (new Runnable ()
							{
								@Override
								public void run ()
								{
									mLoadingDialog.dismiss ();
									showAlertDialog ("修改失败，请稍后再试！");
								}
							});
						}
					});
		}
		else
		{
			// Shown both for empty input and for input equal to the current nickname.
			showAlertDialog ("请输入要修改的昵称");
		}
	}

	private void showFinishDialog (String title)
	{
		finishDialog.setAlertText (title);
		finishDialog.setBtnListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				finish ();
			}
		});
		finishDialog.show ();
	}

	private void showAlertDialog (String title)
	{
		alertDialog.setAlertText (title);
		alertDialog.show ();
	}
}
