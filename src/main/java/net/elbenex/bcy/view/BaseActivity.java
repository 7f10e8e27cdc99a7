/*
 * Base screen that gives subclasses typed view lookup and a back action. When this is the last
 * activity in its task, back opens the main screen instead of leaving the app.
 */
package net.elbenex.bcy.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;

import java.util.List;

import net.elbenex.bcy.view.main.MainActivity;

public class BaseActivity extends Activity {

	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}
	
	/**
	 * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
	 * where the result is assigned.
	 */
	protected <T extends View> T $(@IdRes int id){
		return (T) findViewById(id);
	}
	
	protected <T extends View> T $(@IdRes int id, View view){
		return (T) view.findViewById(id);
	}
	
	public void doBack(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// 是否需要退出应用：任务中只剩当前页面时回到主界面
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for. A numActivities of 1 means back would close the task, so
		// MainActivity is started before finishing.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.get(0).numActivities == 1) { 
			startActivity(new Intent(activity, MainActivity.class));
			this.finish();
		} else {
			super.onBackPressed();
		}
		
	}
	
}
