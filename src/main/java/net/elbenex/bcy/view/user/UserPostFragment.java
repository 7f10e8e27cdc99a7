/*
 * Shows, as a vertical list, the posts of the user whose space is open in the hosting
 * UserActivity. onCreate reads that user id from the activity. onCreateView builds the list and
 * adapter, registers the listeners and fetches once, and a pull-to-refresh repeats the same
 * getData fetch. A fetch result replaces the adapter's whole content on the handler's thread, and
 * a failed fetch empties it. Tapping a row opens PostActivity with that Post.
 */
package net.elbenex.bcy.view.user;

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
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.recycler.PostListAdapter;

/**
 * 用户个人页-帖子fragment
 */

public class UserPostFragment extends Fragment {
    private Context context;
    private EasyRecyclerView recyclerView;
    private String userId;
    private Activity activity;
    private PostListAdapter adapter;

    /**
     * Written by the fetch callback and read by the posted runnable that fills the adapter.
     */
    private List<Post> postList;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, and every adapter update below is posted through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and activity are cached here because onCreateView, the click listener and the
        // fetch callbacks all use them later.
        context = getContext();
        activity = getActivity();
        // The cast requires the host to be a UserActivity; any other host throws
        // ClassCastException here.
        userId = ((UserActivity) activity).getSpaceUserId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter must exist before setListener runs, because setListener registers its
        // handlers on it.
        recyclerView.setAdapter(adapter = new PostListAdapter(context));
        setListener();
        getData();
        return v;
    }

    private void setListener() {
        //没有更多监听
        adapter.setNoMore(R.layout.view_nomore);
        //刷新监听
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        //error监听
        adapter.setError(R.layout.view_error);
        //列表点击监听
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, PostActivity.class);
                // position indexes the adapter's current data, the cast requires each Post to be
                // Serializable, and PostActivity receives it under the key postData.
                intent.putExtra("postData", (Serializable) adapter.getAllData().get(position));
                startActivity(intent);
            }
        });
    }

    private void getData() {
        UserManager manager = UserManager.getManager(activity);
        manager.getUserBbsById(userId, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                postList = ((PostList) data).getBbs_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each fetch, including a refresh, replace the list
                        // rather than append to it.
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
                        adapter.clear();
                    }
                });
            }
        });
    }

}
