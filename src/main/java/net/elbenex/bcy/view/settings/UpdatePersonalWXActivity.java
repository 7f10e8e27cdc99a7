/*
 * Lets a logged-in user change the WeChat id held in the app-wide UserInfo. When the account and
 * user info are present, the screen shows the current id; otherwise it closes at once. The save
 * button runs checkWX, then sends the trimmed text with the account token through UserManager.
 * Success or failure is posted to handler, which closes the loading dialog and shows a dialog. On
 * success that dialog closes the screen; on failure it asks the user to retry.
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

public class UpdatePersonalWXActivity extends BaseActivity
{
	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	private Button saveImageButton;
	private EditText wxEt;
	/**
	 * Filled by checkWX and sent by updateWX, so a send always uses the text as it stood when the
	 * button was pressed.
	 */
	private String wxStr;
	MLoadingDialog	mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;
	
	/**
	 * Bound to the thread that creates the activity; the listener's results are posted here before
	 * any dialog is touched.
	 */
	private Handler	handler	= new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_personal_wx);
		activity = this;
		// If the login check fails the screen finishes without building views, so no other method
		// runs against missing views.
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
		// Caches both objects; userInfo is used by initViews to show the current id.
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
		pageTitle.setText("修改微信");
		
		mLoadingDialog = new MLoadingDialog(activity);
		alertDialog = new MAlertDialog(this);
		finishDialog = new MAlertDialog(this);
		
		wxEt = (EditText) $(R.id.et_wx);
		// A local variable, not the wxStr field; when the stored id is null the box keeps whatever
		// text the layout gives it.
		String wxStr = userInfo.getUserMap().getUser_weixin();
		if(wxStr != null)
			wxEt.setText(wxStr);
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
				updateWX();
			}
		});
	}
	
	/**
	 * 判断微信号是否合格
	 */
	private Boolean checkWX()
	{
		wxStr = wxEt.getText().toString().trim();
		
		// Empty text after trimming fails at once. Otherwise the result is whatever
		// CheckUtil.checkCellphone returns for the trimmed text.
		if(wxStr.length() > 0)
		{
			if(CheckUtil.checkCellphone(wxStr))
			{
				return true;	
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * 保存用户修改的微信号
	 */
	private void updateWX() 
	{
		if(checkWX())
		{
			mLoadingDialog.show();
			
			UserManager manager = UserManager.getManager(activity);
			// The token is taken from AppApplication again at send time, not from the cached
			// account field.
			manager.UpdateMyInfoWX(AppApplication.getApp().getAccount().getToken(), wxStr, 
					new BaseManagerListener()
			{
				@Override
				public void OnSuccess(String status, String msg, Object data)
				{
					UserInfo userInfo = AppApplication.getApp().getUserInfo();
					// The server's returned data, cast to String, replaces the id in the shared
					// UserInfo that other screens read.
					userInfo.getUserMap().setUser_weixin((String) data);
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mLoadingDialog.dismiss();
							// Dialog work is done inside the posted runnable so it runs on the
							// handler's thread.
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
			// Shown for empty text and for any text that checkWX rejects.
			showAlertDialog("请输入有效的微信号码");
		}
	}
	
	/**
	 * 显示结束提示
	 * @param text 提示内容
	 */
	private void showFinishDialog(String text)
	{
		finishDialog.setAlertText(text);
		// Set on every call; its button finishes the activity after a successful save.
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
