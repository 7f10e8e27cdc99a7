/*
 * Edits the user's QQ number. Once Account and UserInfo are confirmed present, the field is
 * prefilled with the stored value. Saving trims the input, validates it with CheckUtil, and sends
 * it with the account token through UserManager. The returned value is stored in the shared
 * UserInfo, and the dialogs are posted to the main thread: success closes the screen via the
 * dialog button, while failure or invalid input leaves it open.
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
import net.elbenex.bcy.tools.CheckUtil;
import net.elbenex.bcy.view.BaseActivity;

/**
 * 修改QQ
 */
public class UpdatePersonalQQActivity extends BaseActivity
{

	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	MLoadingDialog mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;

	private EditText qqEt;
	private Button saveImageButton;
	/**
	 * Set only by checkQQ, and updateQQ sends whatever value this field holds.
	 */
	private String qqStr;
	private Handler handler = new Handler ();

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_update_personal_qq);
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
		((TextView) findViewById (R.id.page_head_title)).setText ("修改QQ");

		mLoadingDialog = new MLoadingDialog (activity);
		alertDialog = new MAlertDialog (this);
		finishDialog = new MAlertDialog (this);

		qqEt = (EditText) $ (R.id.et_qq);
		// This local shadows the field qqStr, so prefilling leaves the field null until checkQQ
		// runs.
		String qqStr = userInfo.getUserMap ().getUser_qq ();
		if (qqStr != null)
		{
			qqEt.setText (qqStr);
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
				updateQQ ();
			}
		});
	}

	private Boolean checkQQ ()
	{
		// Trims into the field first, then requires a non-empty string that CheckUtil.checkQQ
		// accepts; the length test keeps an empty string from reaching that check.
		qqStr = qqEt.getText ().toString ().trim ();
		if (qqStr.length () > 0 && CheckUtil.checkQQ (qqStr))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void updateQQ ()
	{
		if (checkQQ ())
		{
			mLoadingDialog.show ();

			UserManager manager = UserManager.getManager (activity);
			manager.UpdateMyInfoQQ (AppApplication.getApp ().getAccount ().getToken (),
					qqStr, new BaseManagerListener ()
					{
						@Override
						public void OnSuccess (String code, String message, Object data)
						{
							// The returned data must be a String; it replaces the QQ value in the
							// shared UserInfo before the UI work is posted.
							AppApplication.getApp ().getUserInfo ().getUserMap ().setUser_qq ((String) data);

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
			// Shown for empty input and for input that CheckUtil.checkQQ rejects.
			showAlertDialog ("请输入有效的QQ号码");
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
