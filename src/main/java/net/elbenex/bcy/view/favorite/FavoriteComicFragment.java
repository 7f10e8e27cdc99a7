package net.elbenex.bcy.view.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.collect.ComicCollect;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicListAdapter;

/**
 * Shows the signed-in user's collected comics in a three-column grid with 8dp spacing. The list is
 * fetched through CollectManager using the account token and the literal page argument "1". It
 * reloads on pull-down: a success replaces the grid contents, and a failure empties them. Tapping
 * an item opens ComicActivity with that comic's id, type "comic" and is_mine "n". An account must
 * be stored before the view is created, because getData dereferences it.
 */
public class FavoriteComicFragment extends Fragment {

	private Activity activity;
	private Context context;

	private EasyRecyclerView recyclerView;

	private ComicListAdapter adapter;

	private Handler handler = new Handler();

	/**
	 * Written in the manager callback and read later inside the posted runnable, so the runnable
	 * always adds the most recently stored list.
	 */
	private List<ComicEntity> comicList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getContext();
		activity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_single_recycler, container,
				false);

		recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
		// Three items per row; the spacing decoration added in setRecyclerView is laid out against
		// this grid.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
		recyclerView.setAdapter(adapter = new ComicListAdapter(context));
		
		// Must run after the adapter is assigned above, because it registers the error view and
		// click listener on it.
		setListener();
		
		setRecyclerView();
		
		getData();
		
		return v;
	}
	
	private void setListener() {
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData();
			}
		});
		
		adapter.setError(R.layout.view_error);
		
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(activity, ComicActivity.class);
				// Indexes the adapter's current data, so the id always matches what is on screen
				// even after a refresh has replaced the list.
				intent.putExtra("id", adapter.getAllData().get(position).getId());
				intent.putExtra("type", "comic");
				intent.putExtra("is_mine", "n");
				startActivity(intent);
			}
		});
	}

	private void setRecyclerView() {
		// Converts 8dp to pixels and truncates the result to int for the gap between items.
		SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils
				.convertDpToPixel(8, activity));
		// Padding is kept on the grid edges and at the start, but not around headers or footers.
		itemDecoration.setPaddingEdgeSide(true);
		itemDecoration.setPaddingStart(true);
		itemDecoration.setPaddingHeaderFooter(false);
		recyclerView.addItemDecoration(itemDecoration);
	}

	private void getData() {
		CollectManager manager = CollectManager.getManager(activity);
		manager.getComicCollect(AppApplication.getApp().getAccount()
				.getToken(), "1", new BaseManagerListener() {

			@Override
			public void OnSuccess(String code, String message, Object data) {

				// The cast assumes the collect request returns a ComicCollect.
				comicList = ((ComicCollect) data).getUser_collect_list();

				handler.post(new Runnable() {
					public void run() {
						// Clear then add, so each load replaces the grid instead of appending to
						// it.
						adapter.clear();
						adapter.addAll(comicList);
					}
				});
			}

			@Override
			public void OnFailure(String code, String message) {

				handler.post(new Runnable() {
					public void run() {
						// A failed load empties the grid rather than keeping the old favorites.
						adapter.clear();
					}
				});
			}

		});
	}

}
