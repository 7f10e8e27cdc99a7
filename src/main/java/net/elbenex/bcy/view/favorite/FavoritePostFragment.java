/*
 * Shows the signed-in account's collected posts in a single-column list and opens a post when a
 * row is tapped. The list is fetched when the view is built and again on each pull-to-refresh.
 * Both paths go through getData, which always asks for page "1" and replaces the whole list.
 * Results arrive in a listener callback and reach the adapter through a Handler, so the adapter is
 * only changed inside posted Runnables.
 */
package net.elbenex.bcy.view.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.collect.PostCollect;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.recycler.PostListAdapter;

public class FavoritePostFragment extends Fragment {

	private Context context;
	private Activity activity;
	private EasyRecyclerView recyclerView;
	private PostListAdapter adapter;

	private List<Post> postList;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);
		recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter = new PostListAdapter(context));
		setListener();
		// The first load starts only once the adapter exists and its footers and listeners are
		// set.
		getData();
		return v;
	}

	private void setListener() {
		adapter.setNoMore(R.layout.view_nomore);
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
				Intent intent = new Intent(activity, PostActivity.class);
				// The position indexes the adapter's own data, which getData replaces as a whole,
				// so it matches the row that was drawn.
				intent.putExtra("postData", adapter.getAllData().get(position));
				startActivity(intent);
			}
		});
	}

	private void getData() {
		CollectManager manager = CollectManager.getManager(activity);
		// The token is read through the application's account on each call, and the page argument
		// is fixed at "1", so only the first page of collections is requested.
		manager.getPostCollect(AppApplication.getApp().getAccount().getToken(), "1", new BaseManagerListener() {
			@Override
			public void OnSuccess(String code, String message, Object data) {
				// The list is stored in the field here, before the posted Runnable reads it.
				postList = ((PostCollect) data).getUser_collect_list();
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.clear();
						adapter.addAll(postList);
					}
				});
			}

			@Override
			public void OnFailure(String code, String message) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the list is emptied rather than keeping the previous rows.
						adapter.clear();
					}
				});
			}
		});
	}
}
