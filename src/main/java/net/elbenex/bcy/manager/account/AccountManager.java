/*
 * Runs the account-related server calls (password and third-party login, SMS code requests,
 * registration, password resets, phone binding and feedback) as Runnables handed to RunInThread
 * from BaseManager. Apart from logout(), each public method only builds one inner task. That task
 * posts a form map with post(), parses the reply with Gson into BaseResponse or AccountResponse,
 * and reports through the ManagerListener with OnSuccess or OnFailure. The two login tasks also
 * share state with the rest of the app: on success they write the returned token to shared
 * preferences under "token" and store the account on AppApplication. logout() undoes both.
 */
package net.elbenex.bcy.manager.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.account.AccountResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.SharedPreferencesUtil;

public class AccountManager extends BaseManager {
	/**
	 * Single shared instance, created lazily by getManager and then reused for the life of the
	 * process.
	 */
	private static AccountManager manager;
	/**
	 * Used only for SharedPreferencesUtil when the token is written or overwritten.
	 */
	private Context context;
	String IMEI;
	
	AccountManager(Context context){
		this.context = context;
	}

	/**
	 * Only the first call's context is kept. Later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AccountManager getManager(Context context) {
		if (manager == null) {
			manager = new AccountManager(context);
		}
		return manager;
	}

	/**
	 * The stored token is overwritten with "noData" rather than removed, so after logout the
	 * "token" key still exists and holds that value.
	 */
	public void logout() {
		AppApplication.getApp().setAccount(null);
		SharedPreferencesUtil.setStr(context, "token", "noData");
	}

	/**
	 * Returns at once. The outcome arrives later through listener, once RunInThread has run the
	 * task.
	 */
	public void login(String userName, String pwd, ManagerListener listener) {
		RunInThread(new LoginImp(userName, pwd, listener));
	}
	/**
	 * A login through the third-party path, with the type fixed to "weixin".
	 */
	public void loginByWX(String id,String name,String head, ManagerListener listener) {
		loginByThird("weixin",id, name, head, listener);
	}
	public void loginByThird(String type,String id,String name,String head, ManagerListener listener) {
		RunInThread(new loginByThirdImp(type,id,name,head,listener));
	}
	/**
	 * Type "1" asks the server for a registration code; getResetPwdSMS below uses "2" for a
	 * password-reset code.
	 */
	public void getRegisterSMS(String phone,ManagerListener listener) {
		getSms("1",phone,listener);
	}
	public void getResetPwdSMS(String phone,ManagerListener listener) {
		getSms("2",phone,listener);
	}
	/**
	 * The type string is sent unchanged as the "type" form field, so any value the server accepts
	 * can be used here.
	 */
	public void getSms(String type, String phone, ManagerListener listener) {
		RunInThread(new  getSmsImp(type, phone, listener));
	}
	public void register(String tel,String pwd,String code, ManagerListener listener) {
		RunInThread(new  registerImp( tel, pwd,code,listener));
	}
	public void resetPasswordBySms(String phone,String pwd,String code, ManagerListener listener) {
		RunInThread(new  resetPasswordBySmsImp( phone, pwd,code,listener));
	}
	public void resetPasswordByOldPwd(String token,String oldPwd,String newPwd, ManagerListener listener) {
		RunInThread(new  resetPasswordByOldPwdImp( token, oldPwd,newPwd,listener));
	}
	public void bindPhone(String token,String pwd,String phone,String sms, ManagerListener listener) {
		RunInThread(new  bindPhoneImp( token, pwd, phone, sms,listener));
	}
	/**
	 * Feedback kinds differ only by the "type" field: "suggest" here, "bug" in feedbackBug.
	 */
	public void feedbackSuggest(String token,String content, ManagerListener listener) {
		feedback(token,"suggest",content,listener);
	}
	public void feedbackBug(String token,String content, ManagerListener listener) {
		feedback(token,"bug",content,listener);
	}
	public void feedback(String token,String type,String content, ManagerListener listener) {
		RunInThread(new  FeedbackImp( token, type, content,listener));
	}
	/**
	 * Sends the user's token, the feedback kind and the text. The response carries no data, so
	 * OnSuccess gets null as its payload.
	 */
	private class FeedbackImp implements Runnable {
		String token,type,content;
		ManagerListener listener;
		public FeedbackImp(String token,String type,String content, ManagerListener listener) {
			this.token = token;
			this.type = type;
			this.content = content;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/saveFeedback.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("type", type);
			params.put("content", content);
			String body = post(path, params);
			// Gson returns null for a null or empty body. That case is reported below as status
			// "-1" with desc "null", so listeners can tell it apart from a server-side refusal.
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			// A parsed reply whose isSuccess() is false is not an error on this side: its own
			// status and desc are forwarded to OnFailure unchanged.
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Binds a phone number to the account identified by token. Besides the SMS code sent to that
	 * phone, the request needs the account's login password.
	 */
	private class bindPhoneImp implements Runnable {
		String token,pwd,phone,sms;
		ManagerListener listener;
		public bindPhoneImp(String token,String pwd,String phone,String sms, ManagerListener listener) {
			this.token = token;
			this.pwd = pwd;
			this.phone = phone;
			this.sms = sms;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/bindUserTel.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("user_tel", phone);
			params.put("sms_code", sms);
			params.put("login_password", pwd);
			String body = post(path, params);
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Changes the password of the logged-in account identified by token. The old password is sent
	 * so the server can check it before applying the new one.
	 */
	private class resetPasswordByOldPwdImp implements Runnable {
		String token,oldPwd,newPwd;
		ManagerListener listener;
		public resetPasswordByOldPwdImp(String token,String oldPwd,String newPwd, ManagerListener listener) {
			this.token = token;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/personal/updateLoginPassword.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("old_login_password", oldPwd);
			params.put("new_login_password", newPwd);
			String body = post(path, params);
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Resets the password without a token: the account is identified by the phone number, and the
	 * SMS code from getResetPwdSMS proves ownership.
	 */
	private class resetPasswordBySmsImp implements Runnable {
		String phone,pwd,code;
		ManagerListener listener;
		public resetPasswordBySmsImp(String phone,String pwd,String code, ManagerListener listener) {
			this.phone = phone;
			this.pwd = pwd;
			this.code = code;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/login/resetPassword.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("user_tel", phone);
			params.put("reset_login_password", pwd);
			params.put("sms_code", code);
			String body = post(path, params);
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	
	/**
	 * The phone number is sent as login_id, so the registered login name is the phone number. The
	 * code comes from getRegisterSMS.
	 */
	private class registerImp implements Runnable {
		String tel,pwd,code;
		ManagerListener listener;
		public registerImp(String tel,String pwd,String code, ManagerListener listener) {
			this.tel = tel;
			this.pwd = pwd;
			this.code = code;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/login/register.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("login_id", tel);
			params.put("login_password", pwd);
			params.put("sms_code", code);
			String body = post(path, params);
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Requests an SMS code of the given type for the phone. The raw reply is written to the debug
	 * log before parsing.
	 */
	private class getSmsImp implements Runnable {
		String type,phone;
		ManagerListener listener;
		public getSmsImp(String type,String phone, ManagerListener listener) {
			this.type = type;
			this.phone = phone;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/login/getSmsCode.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("tel", phone);
			params.put("type", type);
			String body = post(path, params);
			Log.d("-------------getResetPwdSMS", body);
			BaseResponse response = new Gson().fromJson(body, BaseResponse.class);
			if(response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Logs in or signs up through a third-party identity, sending its id, nick name and avatar
	 * value as given by the caller.
	 */
	private class loginByThirdImp implements Runnable {
		String id,name,head,type;
		ManagerListener listener;
		public loginByThirdImp(String type,String id,String name,String head, ManagerListener listener) {
			this.type = type;
			this.id = id;
			this.name = name;
			this.head = head;
			this.listener = listener;
		}
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/login/thirdPartyUserLogin.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("third_party_login_id", id);
			params.put("type", type);
			params.put("user_nick_name", name);
			params.put("user_header", head);
			params.put("jpush_id", name);
			String body = post(path, params);
			AccountResponse response = new Gson().fromJson(body, AccountResponse.class);
			if(response != null && response.isSuccess()) {
				// The token is stored and the account set before the listener is called. A
				// listener that reads the saved token or AppApplication's account therefore
				// already sees the new login.
				SharedPreferencesUtil.setStr(context, "token", response.getData().getToken());
				AppApplication.getApp().setAccount(response.getData());
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}
		}
	}
	
	/**
	 * Password login. On success it stores the token and account exactly as the third-party login
	 * does, then passes the account to OnSuccess.
	 */
	private class LoginImp implements Runnable {
		String userName;
		String pwd;
		ManagerListener listener;
		
		public LoginImp(String userName, String pwd, ManagerListener listener) {
			this.userName = userName;
			this.pwd = pwd;
			this.listener = listener;
		}
		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/login/userLogin.jhtml";
			Map<String,String> params = new HashMap<String, String>();
			params.put("login_id", userName);
			params.put("login_password", pwd);
			// The login id is also sent in the jpush_id field.
			params.put("jpush_id", userName);
			String body = post(path, params);
			AccountResponse response = new Gson().fromJson(body, AccountResponse.class);
			if (response != null && response.isSuccess()) {
				SharedPreferencesUtil.setStr(context, "token", response.getData().getToken());
				AppApplication.getApp().setAccount(response.getData());
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
			} else {
				if(response == null) {
					listener.OnFailure("-1", "null");
				}else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
				
			}

		}

	}
}
