/*
 * Shows a ranking list of users fetched through RankManager and opens a user's page when a row is
 * tapped. onCreate runs init, setListener, getData and setTitle in that order. init reads the
 * "type", "id" and "title" extras and creates the adapter that setListener and the callbacks
 * depend on. Request results and errors are posted through a Handler before they update the
 * adapter or show a toast.
 */
package net.elbenex.bcy.view.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.rank.UserRankList;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.rank.RankManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;
import net.elbenex.bcy.view.recycler.UserRankListAdapter;
import net.elbenex.bcy.view.user.UserActivity;

public class UserRankActivity extends BaseActivity {
	
	private Activity activity;
	
	private String rankType;
    private String contentID;
    private List<UserEntity> userList;
    private EasyRecyclerView recyclerView;
    private UserRankListAdapter adapter;
    private String title;
    
    /**
     * Built with the activity, so posted work runs on the looper of the thread that constructed
     * it, whichever thread the callback arrives on.
     */
    private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_user);
		
		activity = this;
		
		init();
		
		setListener();
		
		getData();
		
		setTitle();
	}
	
	private void init(){
		// Requires extras on the launching intent; a null from getExtras makes these calls throw.
		rankType = getIntent().getExtras().getString("type");
        contentID  = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");

        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DrawableItemDecoration itemDecoration = new DrawableItemDecoration(this, R.drawable.line, Utils.dip2px(this, 10), Utils.dip2px(this, 10));
        recyclerView.addItemDecoration(itemDecoration);
        // setAdapterWithProgress keeps a progress view up until data is added.
        recyclerView.setAdapterWithProgress(adapter = new UserRankListAdapter(this));
	}
	
	private void setTitle(){
        TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
        pageTitle.setText(title);
    }
	
	private void setListener(){
		// view_error is the layout shown when the adapter enters its error state.
		adapter.setError(R.layout.view_error);
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(activity, UserActivity.class);
				// Only the tapped user's id is passed on, under "userId".
				intent.putExtra("userId", adapter.getAllData().get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	private void getData(){
		RankManager manager = RankManager.getManager(this);
		manager.getRankContentList(rankType, contentID, new BaseManagerListener() {
			
			@Override
			public void OnSuccess(String code, String message, Object data) {
				// The result is cast to UserRankList, so this request must produce that type. Its
				// list is added to the adapter on the handler's thread.
				userList = ((UserRankList)data).getRank_production_list();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.addAll(userList);
					}
				});
			}
			
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// A failed request only shows a toast, and the list stays empty.
						Utils.showToast(activity, "获取数据出错!");
					}
				});
			}
		});
	}

}
