/*
 * Shows a ranking list of comics fetched through RankManager and opens a comic's page when a row
 * is tapped. onCreate runs init, setListener, getData and setTitle in that order. init reads the
 * "type", "id" and "title" extras and creates the adapter that setListener and the data callbacks
 * then use. Results and errors are posted through a Handler before they touch the adapter or show
 * a toast.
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
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.rank.ComicRankList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.rank.RankManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicRankListAdapter;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;

public class ComicRankActivity extends BaseActivity {
	
	private Activity activity;
	
	private String rankType;
    private String contentID;
    private List<ComicEntity> comicList;
    private EasyRecyclerView recyclerView;
    private ComicRankListAdapter adapter;
    private String title;
    
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * the request callbacks use it to reach the views.
     */
    private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_comic);
		
		activity = this;
		
		init();
		
		setListener();
		
		getData();
		
		setTitle();
	}
	
	private void init(){
		// The launching intent must carry extras, since a null from getExtras makes these calls
		// throw.
		rankType = getIntent().getExtras().getString("type");
        contentID  = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");

        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DrawableItemDecoration itemDecoration = new DrawableItemDecoration(this, R.drawable.line, Utils.dip2px(this, 10), Utils.dip2px(this, 10));
        recyclerView.addItemDecoration(itemDecoration);
        // setAdapterWithProgress shows a progress view until the adapter receives data.
        recyclerView.setAdapterWithProgress(adapter = new ComicRankListAdapter(this));
	}
	
	private void setTitle(){
        TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
        pageTitle.setText(title);
    }
	
	private void setListener(){
		// view_error is the layout the adapter shows in its error state.
		adapter.setError(R.layout.view_error);
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(activity, ComicActivity.class);
				// Passes the tapped comic's id and this screen's rank type, with is_mine set to
				// "n".
				intent.putExtra("id", adapter.getAllData().get(position).getId());
				intent.putExtra("type", rankType);
				intent.putExtra("is_mine", "n");
				startActivity(intent);
			}
		});
	}
	
	private void getData(){
		RankManager manager = RankManager.getManager(this);
		manager.getRankContentList(rankType, contentID, new BaseManagerListener() {
			
			@Override
			public void OnSuccess(String code, String message, Object data) {
				// The result is cast to ComicRankList, so the manager must deliver that type for
				// this request. The list is stored in comicList and then added to the adapter on
				// the handler's thread.
				comicList = ((ComicRankList)data).getRank_production_list();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.addAll(comicList);
					}
				});
			}
			
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// On failure only a toast appears and the list stays empty.
						Utils.showToast(activity, "获取数据出错!");
					}
				});
			}
		});
	}

}
