/*
 * FragmentActivity version of the base screen. It offers typed view lookup, a doBack hook for
 * layouts, and a back action that opens MainActivity when this is the task's only activity.
 */
package net.elbenex.bcy.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.view.main.MainActivity;

public class BaseFragmentActivity extends FragmentActivity {
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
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
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// With one activity left, finishing would exit the app, so MainActivity is launched before
		// finish.
		if (tasks != null && tasks.get(0).numActivities == 1) { 
			startActivity(new Intent(BaseFragmentActivity.this, MainActivity.class));
			this.finish();
		} else {
			super.onBackPressed();
		}
		// Runs after either branch, so both the launched main screen and the normal back use the
		// slide transition.
		overridePendingTransition(R.anim.slide_in_left ,R.anim.slide_out_right);
	}
	
	
	
}
