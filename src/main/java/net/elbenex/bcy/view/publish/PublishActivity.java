/*
 * Shows the publish menu. onPublish opens PublishComicActivity with a "type" extra of "comic" or
 * "daily", depending on which button was clicked.
 */
package net.elbenex.bcy.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.elbenex.bcy.R;
import net.elbenex.bcy.view.BaseActivity;

public class PublishActivity extends BaseActivity {
	
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		activity = this;
	}
	
	public void onPublish(View v){
		Intent intent;
		switch (v.getId()) {
		case R.id.publish_comic:
			intent = new Intent(activity, PublishComicActivity.class);
			intent.putExtra("type", "comic");
			startActivity(intent);
			break;
		case R.id.publish_daily:
			intent = new Intent(activity, PublishComicActivity.class);
			intent.putExtra("type", "daily");
			startActivity(intent);
			break;
		default:
			break;
		}
		// finish() runs for every view id, including unmatched ones, so any click on this menu
		// closes it.
		finish();
	}

}
