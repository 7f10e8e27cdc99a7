/*
 * Splash screen that loads startup data into AppApplication in a fixed chain before opening
 * MainActivity. initAccount restores a saved token and, if there is one, fetches the user info;
 * whether that call succeeds or fails, it leads to getAds. On success getAds calls getComicTags,
 * which calls getDailyTags, which posts startMain. Any failure in those three posts an alert and
 * ends the chain, leaving the user on this screen.
 */
package net.elbenex.bcy.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.File;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.ad.AdList;
import net.elbenex.bcy.entity.publish.ComicTagList;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.drawing.DrawingManager;
import net.elbenex.bcy.manager.main.MainManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.SharedPreferencesUtil;
import net.elbenex.bcy.view.main.MainActivity;

public class WelcomeActivity extends Activity {

	private Activity activity;

	private Handler handler = new Handler();
	MAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
		activity = this;
		// Built once here and reused by every failure callback through showAlertDialog.
		alertDialog = new MAlertDialog(this);

		initAccount();
	}

	private void initAccount() {
		String token = SharedPreferencesUtil.getStr(getApplicationContext(), "token");
		// getStr returns "noData" when no token is saved, and at 6 characters that takes the else
		// branch; only strings longer than 30 count as a token.
		if (token.length() > 30) {
			Account account = new Account(token);
			AppApplication.getApp().setAccount(account);
			UserManager um = UserManager.getManager(this);
			um.getMyInfo(token, new BaseManagerListener() {

				@Override
				public void OnFailure(String code, String code_msg) {
					// A failed profile fetch does not stop startup: the chain goes on without
					// storing any user info.
					getAds();
				}

				@Override
				public void OnSuccess(String code, String code_msg, Object object) {
					UserInfo userInfo = (UserInfo) object;
					AppApplication.getApp().setUserInfo(userInfo);
					getAds();
				}
			});
		} else {
			getAds();
		}

	}

	private void getAds() {
		MainManager manager = MainManager.getManager(this);
		ManagerListener listener = new BaseManagerListener() {

			@Override
			public void OnFailure(String code, String code_msg) {
				// The dialog is posted through handler, which was created with the activity, so it
				// is shown on that activity's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAlertDialog("访问不到网络,请稍后再试");
					}
				});
			}

			@Override
			public void OnSuccess(String code, String code_msg, Object object) {
				AdList adList = (AdList) object;
				AppApplication.getApp().setAdList(adList);
				getComicTags();//第三步：获取漫画标签
			}

		};
		manager.getAds(listener);
	}
	
	private void getComicTags() {
		PublishManager manager = PublishManager.getManager(this); 
		ManagerListener listener = new BaseManagerListener() {

			@Override
			public void OnFailure(String code, String code_msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAlertDialog("访问不到网络,请稍后再试");
					}
				});
			}

			@Override
			public void OnSuccess(String code, String code_msg, Object object) {
				ComicTagList tagList = (ComicTagList)object;
				AppApplication.getApp().setComicTags(tagList.getComic_tag_list());
				getDailyTags();//第四步：获取每日标签
			}
		};
		manager.getComicTags(listener);
	}
	
	private void getDailyTags() {
		PublishManager manager = PublishManager.getManager(this);
		ManagerListener listener = new BaseManagerListener() {

			@Override
			public void OnFailure(String code, String code_msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAlertDialog("访问不到网络,请稍后再试");
					}
				});
			}

			@Override
			public void OnSuccess(String code, String code_msg, Object object) {
				ComicTagList tagList = (ComicTagList)object;
				// After the daily tags are stored, startMain is posted through handler, as the
				// failure dialogs are, so the screen switch runs on the activity's thread.
				AppApplication.getApp().setDailyTags(tagList.getComic_tag_list());
				//直接进入主界面
				handler.post(new Runnable() {
					@Override
					public void run() {
						startMain();
					}
				});
				
			}
		};
		manager.getDailyTags(listener);
	}
	
	private void startMain() {
		// The drawing save directory is created and scanned before MainActivity opens.
		initDrawingSaveDir();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		// Finishing removes the splash from the back stack, so pressing back in MainActivity does
		// not return here.
		WelcomeActivity.this.finish();
	}
	
	private void initDrawingSaveDir(){
		DrawingManager manager = DrawingManager.getManager(this);
		File dir = manager.createDrawingSaveDir();
		manager.scannerDrawingBitmapSaveDir(dir);
	}

	private void showAlertDialog(String msg) {
		alertDialog.setAlertText(msg);
		alertDialog.show();
	}

}
