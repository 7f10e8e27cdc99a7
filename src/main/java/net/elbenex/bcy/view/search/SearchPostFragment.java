/*
 * Shows forum post search results as a vertical list for the key held by the host
 * SearchResultActivity. onCreateView attaches a PostListAdapter, wires the footer, error view,
 * refresh and click listeners, and starts the first load. Every load asks the activity for its
 * current key and replaces the list with the returned posts; a failure empties it. Tapping a row
 * opens PostActivity with the whole Post object passed as a Serializable extra.
 */
package net.elbenex.bcy.view.search;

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

import java.io.Serializable;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.entity.forum.PostList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.search.SearchManager;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.recycler.PostListAdapter;

public class SearchPostFragment extends Fragment {
    /**
     * Set in onCreate, before onCreateView uses them for the layout manager, the adapter and the
     * intents.
     */
    private Activity activity;
    private Context context;

    private EasyRecyclerView recyclerView;

    private PostListAdapter adapter;
    private List<Post> postList;

    String searchKey;

    /**
     * Created with the fragment, so posted runnables run on that thread rather than on the thread
     * the manager calls back on.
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
        // Uses a linear layout and, unlike the grid fragments, adds no spacing decoration.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PostListAdapter(context);
        recyclerView.setAdapterWithProgress(adapter);

        setListener();
        // Loading starts only after setListener, so the footer, error view and click handler exist
        // before data can arrive.
        getData();

        return v;
    }

    private void setListener() {
        // Sets the layout the adapter shows as its "no more" footer.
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
                // The cast requires Post to implement Serializable. The whole object, not just an
                // id, is put under "postData".
                intent.putExtra("postData", (Serializable) adapter.getAllData().get(position));
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // The host must be SearchResultActivity, or the cast throws ClassCastException. The key is
        // fetched on each load, so a refresh sends the activity's current value.
        searchKey = ((SearchResultActivity)activity).getSearchKey();
        SearchManager manager = SearchManager.getManager(context);
        manager.searchPost(searchKey, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                postList = ((PostList)data).getBbs_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each load replace the old posts instead of
                        // appending after them.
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
                        // On failure the list is emptied so posts from an earlier load do not
                        // remain.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
