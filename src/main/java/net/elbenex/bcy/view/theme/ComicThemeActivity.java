/*
 * Shows the comics of one theme in a three-column grid and opens a comic's detail screen when one
 * is tapped. The theme type, content id and page title come from the starting Intent's extras.
 * onCreate builds the list, attaches the click listener, starts the load through ThemeManager and
 * sets the title. The loaded comics, or a failure toast, are applied through handler.
 */
package net.elbenex.bcy.view.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.theme.ComicThemeList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.theme.ThemeManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicThemeListAdapter;

public class ComicThemeActivity extends BaseActivity
{
	private Activity activity;
	private ComicThemeListAdapter adapter;
	private EasyRecyclerView recyclerView;
	
	/**
	 * Set by the success callback and read by the runnable it posts.
	 */
	private List<ComicEntity> comicList;
	private String title;
	private String themeType;
	private String contentID;
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_comic);
		
		activity = this;
		// init must run first: setListener needs the adapter, and setTitle needs the title that
		// init reads.
		init();
		setListener();
		getData();
		setTitle();
	}
	
	private void init()
	{
		// The starting Intent must carry extras, because getExtras() is used without a null check;
		// a missing key gives a null string.
		this.themeType = getIntent().getExtras().getString("type");
		this.contentID = getIntent().getExtras().getString("id");
		this.title = getIntent().getExtras().getString("title");

		recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(activity,3));
		
		// Four dp between cells, converted to pixels for the device's screen density.
		SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils
				.convertDpToPixel(4.0f, activity));
		itemDecoration.setPaddingEdgeSide(true);
		itemDecoration.setPaddingStart(true);
		itemDecoration.setPaddingHeaderFooter(false);
		recyclerView.addItemDecoration(itemDecoration);
		
		adapter = new ComicThemeListAdapter(this);    
		// Set with progress, so the list shows a progress view while the first load runs.
		recyclerView.setAdapterWithProgress(adapter);
	}

	private void setTitle()
	{
		TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
		pageTitle.setText(this.title);
	}
	
	private void setListener()
	{
		adapter.setError(R.layout.view_error);
		//enter the comic detail
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				Intent intent = new Intent(activity,ComicActivity.class);
				// position indexes the adapter's full data list, so the id sent is the tapped
				// comic's.
				intent.putExtra("id",adapter.getAllData().get(position).getId());
				// The theme type is passed through unchanged, and is_mine is always "n" from this
				// screen.
				intent.putExtra("type", themeType);
				intent.putExtra("is_mine", "n");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取漫画列表
	 */
	private void getData()
	{
		ThemeManager manager = ThemeManager.getManager(this);
		// Fetches the comics for this screen's theme type and content id; results come back
		// through the listener below.
		manager.getThemeContentList(this.themeType, this.contentID, 
				new BaseManagerListener()
		{
			@Override
			public void OnSuccess(String status, String msg, Object data)
			{
				// data is cast to ComicThemeList, and its list is stored before posting so the
				// runnable can read it.
				comicList = ((ComicThemeList)data).getTheme_production_list();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The adapter is filled on the handler's thread, replacing the progress
						// view with the grid.
						adapter.addAll(comicList);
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
						// A failed load shows a toast and the list's error view.
						Utils.showToast(activity, "获取数据出错!");
						adapter.pauseMore();
					}
				});
			}
		});
	}
}
