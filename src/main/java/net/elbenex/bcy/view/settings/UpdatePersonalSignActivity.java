/*
 * Lets a logged-in user edit the personal signature held in the app-wide UserInfo. onCreate checks
 * that both the account and the user info exist and closes the screen if either is missing;
 * otherwise it fills the text box with the current signature. The header save button runs
 * checkSign, and if the trimmed text is new and non-empty, sends it with the account token through
 * UserManager. The listener's result is posted to handler, which dismisses the loading dialog and
 * shows either a success dialog that closes the screen or a retry message.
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

public class UpdatePersonalSignActivity extends BaseActivity
{
	/**
	 * Kept so the loading dialog and UserManager can get this activity as their context from
	 * inside the anonymous listeners.
	 */
	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	private Button saveImageButton;
	private EditText signEt;
	/**
	 * Trimmed text captured by checkSign; updateSign sends exactly this value, so checkSign must
	 * run before each send.
	 */
	private String signStr;
	MLoadingDialog	mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;
	
	/**
	 * Created along with the activity, so posted runnables run on the thread that built the
	 * activity, where the dialogs are shown.
	 */
	private Handler	handler	= new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_personal_sign);
		activity = this;
		// Views and dialogs are built only when the login check passes, so the other methods can
		// assume they exist.
		checkUserInfo();
	}

	/**
	 * 检查登录信息
	 */
	private void checkUserInfo()
	{
		if(hasPersonalInfo())
			initViews();
		else
			finish();
	}
	
	/**
	 * 判断是否登录
	 */
	private Boolean hasPersonalInfo()
	{
		// Both are cached in fields; initViews and checkSign later read userInfo.
		account = AppApplication.getApp().getAccount();
		userInfo = AppApplication.getApp().getUserInfo();
		if(account != null  && userInfo != null)
			return true;
		else
			return false;
	}
	
	/**
	 * 加载页面信息
	 */		
	private void initViews()
	{
		initSaveButton();
		
		TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
		pageTitle.setText("修改签名");
		
		mLoadingDialog = new MLoadingDialog(activity);
		alertDialog = new MAlertDialog(this);
		finishDialog = new MAlertDialog(this);
		
		signEt = (EditText) $(R.id.et_sign);
		// A local variable, separate from the signStr field; a null signature is shown as an empty
		// box.
		String signStr = userInfo.getUserMap().getAutograph();
		if(signStr == null)
			signStr = "";
		signEt.setText(signStr);
	}
	
	/**
	 * 右侧保存按钮
	 */
	private void initSaveButton()
	{
		saveImageButton = (Button) $(R.id.page_head_save_image);
		saveImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateSign();
			}
		});
	}
	
	/**
	 * 判断签名是否修改
	 */
	private Boolean checkSign()
	{
		signStr = signEt.getText().toString().trim();
		
		String oldLabel = userInfo.getUserMap().getAutograph();
		
		// Example: stored "hi" and typed "  hi " trims to "hi", which is equal, so the result is
		// false. Empty text is also false. A null stored signature makes equals false, so any
		// non-empty text passes.
		if(signStr.length() > 0)
		{
			if(signStr.equals(oldLabel))
				return false;
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * 保存用户修改的签名
	 */
	private void updateSign() 
	{
		if(checkSign())
		{
			mLoadingDialog.show();
			
			UserManager manager = UserManager.getManager(activity);
			// The token is read again from AppApplication, not from the cached account field.
			manager.UpdateMyInfoSign(AppApplication.getApp().getAccount().getToken(), signStr, 
					new BaseManagerListener()
			{
				@Override
				public void OnSuccess(String status, String msg, Object data)
				{
					UserInfo userInfo = AppApplication.getApp().getUserInfo();
					// The returned data, cast to String, is written into the shared UserInfo, so
					// later reads of the signature see the server's value.
					userInfo.getUserMap().setAutograph((String) data);
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mLoadingDialog.dismiss();
							showFinishDialog("修改成功");
						}
					});
				}
				
				@Override
				public void OnFailure(String status, String msg)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mLoadingDialog.dismiss();
							showAlertDialog("修改失败，请稍后再试！");
						}
					});
				}
			});
		}
		else
		{
			// Shown both for empty text and for text equal to the current signature, because
			// checkSign returns false in both cases.
			showAlertDialog("请输入要修改的签名");
		}
	}
	
	/**
	 * 显示结束提示
	 * @param text 提示内容
	 */
	private void showFinishDialog(String text)
	{
		finishDialog.setAlertText(text);
		// The listener is set again on each call; pressing the button closes this screen.
		finishDialog.setBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		finishDialog.show();
	}
	
	/**
	 * 显示提示框
	 */
	private void showAlertDialog(String string)
	{
		alertDialog.setAlertText(string);
		alertDialog.show();
	}
}
