/*
 * Shows the list of events in a single recycler view, loaded once when the view is created. The
 * fetch goes through EventManager, and its callback hands results to the handler, which applies
 * them to the adapter. A success replaces the adapter contents with the event list, and a failure
 * empties it. There is no pull-to-refresh, so the list only reloads when the view is recreated.
 */
package net.elbenex.bcy.view.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.event.EventEntity;
import net.elbenex.bcy.entity.event.EventList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.event.EventManager;
import net.elbenex.bcy.view.recycler.EventListAdapter;

public class EventListFragment extends Fragment {

	private Activity activity;
	private Context context;

	private EasyRecyclerView recyclerView;

	private EventListAdapter adapter;

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that builds the
	 * fragment; the callbacks use it to change the adapter there.
	 */
	private Handler handler = new Handler();

	private List<EventEntity> eventList;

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
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// The adapter is assigned inline here because setListener and getData both use it, so they
		// must run after this line.
		recyclerView.setAdapter(adapter = new EventListAdapter(context));

		setListener();

		getData();

		return v;
	}

	private void setListener() {
		adapter.setError(R.layout.view_error);
	}
	
	private void getData() {
		EventManager manager = EventManager.getManager(activity);
		manager.getEventList(new BaseManagerListener() {

			@Override
			public void OnSuccess(String code, String message, Object data) {

				// The cast assumes the manager delivers an EventList for this request; any other
				// type throws ClassCastException in the callback.
				eventList = ((EventList) data).getActive_info_list();

				handler.post(new Runnable() {
					public void run() {
						// Clearing before addAll makes each load replace the list instead of
						// appending to it.
						adapter.clear();
						adapter.addAll(eventList);
					}
				});
			}

			@Override
			public void OnFailure(String code, String message) {
				
				handler.post(new Runnable() {
					public void run() {
						// On failure the old entries are dropped, so no stale events stay on
						// screen.
						adapter.clear();
					}
				});
			}

		});
	}

}
