/*
 * Shows user search results in a three-column grid for the key held by the host
 * SearchResultActivity. onCreateView builds the grid and UserListAdapter, wires refresh and click
 * listeners, adds 20dp spacing and starts the first load. Each load re-reads the key from the
 * activity, and a success replaces the adapter's users through the handler while a failure clears
 * them. Tapping a user opens UserActivity with that user's id under "userId".
 */
package net.elbenex.bcy.view.search;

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
import net.elbenex.bcy.entity.search.SearchUserList;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.search.SearchManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.recycler.UserListAdapter;
import net.elbenex.bcy.view.user.UserActivity;

public class SearchUserFragment extends Fragment {
    /**
     * Assigned in onCreate, ahead of onCreateView, which uses both for the layout manager, the
     * adapter and the intents.
     */
    private Activity activity;
    private Context context;

    private EasyRecyclerView recyclerView;

    private UserListAdapter adapter;
    private List<UserEntity> userList;

    String searchKey;

    /**
     * Tied to the thread that builds the fragment. Adapter updates are posted through it from the
     * manager callbacks.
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

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new UserListAdapter(context);
        // Attaching with progress shows a progress view until the first users are added.
        recyclerView.setAdapterWithProgress(adapter);

        setListener();
        setRecyclerView();
        // The request starts only after setListener and setRecyclerView, so the error layout,
        // click handler and spacing exist before results arrive.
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
                Intent intent = new Intent(activity, UserActivity.class);
                // Only the user id is passed, read from the adapter's current data at the tapped
                // position.
                intent.putExtra("userId", adapter.getAllData().get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // Uses 20dp gaps, wider than the 8dp in the comic grids, applied between cells and on the
        // outer sides but not around the header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(20, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData() {
        // The cast only succeeds when the host is SearchResultActivity. Fetching the key on each
        // call means a refresh searches with the activity's current key.
        searchKey = ((SearchResultActivity)activity).getSearchKey();
        SearchManager manager = SearchManager.getManager(context);
        manager.searchUser(searchKey, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Users come from SearchUserList.getUser_info_list. The field is set before
                // posting, and the posted runnable reads it.
                userList = ((SearchUserList)data).getUser_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll makes each load replace the grid rather than
                        // append, so two loads of 6 users show 6, not 12.
                        adapter.clear();
                        adapter.addAll(userList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure leaves the grid empty instead of showing users from an earlier
                        // key.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
