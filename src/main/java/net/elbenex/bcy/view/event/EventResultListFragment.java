/*
 * Shows the signed-in user's prize results, or a login panel when no account is stored. checkLogin
 * picks which of the two views is visible. The login button starts LoginActivity with request code
 * 100, and onActivityResult calls checkLogin again to switch to the list once login succeeds. The
 * list is loaded with the account token and can be reloaded by pulling down; each load replaces
 * the adapter contents or empties them on failure.
 */
package net.elbenex.bcy.view.event;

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
import android.widget.Button;
import android.widget.LinearLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.event.EventResult;
import net.elbenex.bcy.entity.event.EventResultList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.event.EventManager;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.recycler.EventResultListAdapter;

public class EventResultListFragment extends Fragment {

	private Activity activity;
	private Context context;

	private EasyRecyclerView recyclerView;
	private LinearLayout loginView;
	/**
	 * Package-private rather than private, unlike the other views here.
	 */
	Button loginButton;

	private EventResultListAdapter adapter;

	private Handler handler = new Handler();

	private List<EventResult> eventResultList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getContext();
		activity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_result, container,
				false);

		recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
		loginView = (LinearLayout) v.findViewById(R.id.page_login);

		loginButton = (Button) v.findViewById(R.id.login_button);

		checkLogin();

		return v;
	}

	/**
	 * Reads the account on every call, so a call after a successful login switches from the login
	 * panel to the list.
	 */
	private void checkLogin() {
		if (AppApplication.getApp().getAccount() != null) {
			initRecyclerView();
		} else {
			initLoginView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A good login (result 400 for request 100) shows the prize list.
		if (resultCode == 400 && requestCode == 100) {
			checkLogin();
		}
	}

	private void initLoginView() {
		loginView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				// Started from the fragment rather than the activity, so the result comes back to
				// this fragment's onActivityResult with request code 100.
				startActivityForResult(intent, 100);
			}

		});
	}

	/**
	 * Precondition: an account is stored, because getData dereferences it to read the token. Each
	 * call builds a new adapter and sets a new refresh listener.
	 */
	private void initRecyclerView() {
		loginView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter = new EventResultListAdapter(context));

		setListener();

		getData();
	}

	private void setListener() {
		// Pulling down re-runs getData, which replaces the current list with the fresh result.
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData();
			}
		});
		
		adapter.setError(R.layout.view_error);
	}

	private void getData() {
		EventManager manager = EventManager.getManager(activity);
		// Reads the token again on every load, including refreshes, so the account must still be
		// present at that time.
		manager.getEventResultList(AppApplication.getApp().getAccount()
				.getToken(), new BaseManagerListener() {

			@Override
			public void OnSuccess(String code, String message, Object data) {

				// The cast assumes an EventResultList comes back for this request.
				eventResultList = ((EventResultList) data).getUser_prize_list();

				handler.post(new Runnable() {
					public void run() {
						// Replaces rather than appends, so a refresh never duplicates prizes.
						adapter.clear();
						adapter.addAll(eventResultList);
					}
				});
			}

			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {
					public void run() {
						// A failed load empties the list instead of keeping the previous results.
						adapter.clear();
					}
				});
			}

		});
	}

}
