/*
 * Shows the forum post list in a single column that loads one page at a time. onCreateView first
 * calls setRecyclerView, which creates the adapter and asks for page 1, and then setListener wires
 * load-more, refresh and item clicks to that adapter. getData asks ForumManager for a page and
 * posts the result to the handler; a refresh clears the list and a normal load appends. Tapping a
 * post opens PostActivity with the whole post.
 */
package net.elbenex.bcy.view.main;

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
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.entity.forum.PostList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.forum.ForumManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.recycler.PostListAdapter;

public class MainForumFragment extends Fragment {

    private Context context;
    private Activity activity;

    /**
     * Bound to the looper of the constructing thread; posting here keeps adapter updates on that
     * thread.
     */
    private Handler handler = new Handler();
    private PostListAdapter adapter;
    private List<Post> postList;
    private EasyRecyclerView recyclerView;
    /**
     * Pages shown so far, starting at 0 and set back to 1 by a refresh.
     */
    private int currentPage = 0;
    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;
    /**
     * Type of the latest getData call. Each success runnable reads the type of its own request instead.
     */
    private int getDataType;

    public MainForumFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = getContext();
        this.activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_forum, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        // setRecyclerView must run first because it creates the adapter, which setListener uses
        // right away.
        setRecyclerView();
        setListener();
        return v;
    }

    private void setListener() {

        adapter.setNoMore(R.layout.view_nomore);
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With currentPage 1 this requests "2".
                getData(GET_DATA, ((currentPage + 1) + ""));
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(REFRESH_DATA, "1");
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // putExtra accepts an object like Post only as Serializable or Parcelable, so the
                // post goes into the intent in one of those forms.
                Intent intent = new Intent(activity, PostActivity.class);
                // The whole post is passed, not just an id.
                intent.putExtra("postData", adapter.getAllData().get(position));
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PostListAdapter(context);
        // With progress, a loading view shows until the first page arrives.
        recyclerView.setAdapterWithProgress(adapter);
        getData(GET_DATA, "1");
    }

    private void getData(final int type, String pageNum) {

        getDataType = type;

        ForumManager manager = ForumManager.getManager(context);
        manager.getPostList(pageNum, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(activity, "获取数据出错!");
                        // Pauses load-more, so a failed page is not requested again on its own.
                        adapter.pauseMore();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {

                // The page is copied to a final local, so each runnable adds its own response even
                // if a later response overwrites postList first.
                postList = ((PostList) data).getBbs_info_list();
                final List<Post> page = postList;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A normal load moves the count up by one; a refresh then resets it to 1
                        // and empties the list before adding.
                        currentPage++;
                        if (type == REFRESH_DATA) {
                            adapter.clear();
                            currentPage = 1;
                        }
                        adapter.addAll(page);
                    }
                });
            }
        });
    }
}
