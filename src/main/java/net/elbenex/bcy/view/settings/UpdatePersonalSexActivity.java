/*
 * Edits the user's sex using two checkboxes that act as a pair. After the usual check that Account
 * and UserInfo exist, initCheckBox selects a box from the stored value and keeps sexStr in step
 * with the user's choice. Saving sends sexStr with the account token through UserManager and
 * writes the returned value into the shared UserInfo. The result dialog is posted to the main
 * thread, and on success its button finishes the screen.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * 修改性别
 */
public class UpdatePersonalSexActivity extends BaseActivity
{

	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	MLoadingDialog mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;

	private CheckBox maleCb;
	private CheckBox femaleCb;
	private Button saveImageButton;
	/**
	 * Holds "男" or "女" once initCheckBox has run, and this is the value updateData sends.
	 */
	private String sexStr;
	private Handler handler = new Handler ();

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_update_personal_sex);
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
		((TextView) findViewById (R.id.page_head_title)).setText ("修改性别");

		mLoadingDialog = new MLoadingDialog (activity);
		alertDialog = new MAlertDialog (this);
		finishDialog = new MAlertDialog (this);

		initCheckBox ();
	}

	private void initSaveButton ()
	{
		saveImageButton = (Button) $ (R.id.page_head_save_image);
		saveImageButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				updateData ();
			}
		});
	}

	private void initCheckBox ()
	{
		maleCb = (CheckBox) $ (R.id.checkbox_male);
		femaleCb = (CheckBox) $ (R.id.checkbox_female);
		sexStr = userInfo.getUserMap ().getUser_sex ();
		// Only an exact "男" selects male; a null value or any other stored value falls through to
		// female.
		if (sexStr != null && sexStr.equals ("男"))
		{
			maleCb.setChecked (true);
			femaleCb.setChecked (false);
			sexStr = "男";
		}
		else
		{
			maleCb.setChecked (false);
			femaleCb.setChecked (true);
			sexStr = "女";
		}
		// Checking one box clears the other and records its value. Unchecking does nothing, so
		// sexStr keeps the last box checked even if both boxes end up clear.
		maleCb.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
		{
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					femaleCb.setChecked (false);
					sexStr = "男";
				}
			}
		});
		femaleCb.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
		{
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					maleCb.setChecked (false);
					sexStr = "女";
				}
			}
		});
	}

	/**
	 * initCheckBox always leaves sexStr as one of two non-empty values, so once the views exist
	 * this check passes.
	 */
	private Boolean checkSex ()
	{
		if (sexStr != null && sexStr.length () > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void updateData ()
	{
		if (checkSex ())
		{
			mLoadingDialog.show ();

			UserManager manager = UserManager.getManager (activity);
			manager.UpdateMyInfoSex (AppApplication.getApp ().getAccount ().getToken (),
					sexStr, new BaseManagerListener ()
					{
						@Override
						public void OnSuccess (String code, String message, Object data)
						{
							// The returned data must be a String; it replaces the sex in the
							// shared UserInfo before the UI work is posted.
							AppApplication.getApp ().getUserInfo ().getUserMap ().setUser_sex ((String) data);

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
			// Shown only if sexStr is null or empty.
			showAlertDialog ("请选择要修改的性别");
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
