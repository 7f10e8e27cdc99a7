/*
 * Lists the posts of the signed-in account in a vertical list and opens a post on tap.
 * onCreateView sets up the list, wires the listeners and calls getData. getData fetches the posts
 * with the account token through UserManager.getMyBbs and refills the adapter on the Handler's
 * thread. A swipe-to-refresh calls getData again, and each load replaces the whole list.
 */
package net.elbenex.bcy.view.personal;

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
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.entity.forum.PostList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.recycler.PostListAdapter;

public class PersonalPostFragment extends Fragment {

    private Context context;
    private Activity activity;
    private PostListAdapter adapter;
    private EasyRecyclerView recyclerView;
    /**
     * Holds the result of the latest successful load; the posted runnable copies it into the
     * adapter.
     */
    private List<Post> postList;
    private Handler handler = new Handler();

    public PersonalPostFragment() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);
        recyclerView = (EasyRecyclerView)v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is created and attached before setListener, which configures that same
        // adapter.
        recyclerView.setAdapter(adapter = new PostListAdapter(context));
        setListener();
        getData();
        return v;
    }

    private void setListener() {
        // Sets the layout the adapter shows at the end of the list, next to the error layout set
        // below.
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
            public void onItemClick( int position ) {
                Intent intent = new Intent(activity, PostActivity.class);
                // Passes the whole Post object from the adapter's data as the "postData" extra,
                // not just an id.
                intent.putExtra("postData", adapter.getAllData().get(position));
                startActivity(intent);
            }
        });
    }

    private void getData() {
        UserManager manager = UserManager.getManager(activity);
        // Only the account token is sent; the listener receives the result.
        manager.getMyBbs(AppApplication.getApp().getAccount().getToken(),
                new BaseManagerListener() {
                    @Override
                    public void OnSuccess( String code, String message, Object data ) {
                        // The data is cast to PostList, and the list is stored before posting the
                        // update.
                        postList = ((PostList)data).getBbs_info_list();
                        // The posted runnable runs on the Looper of the thread that created the
                        // Handler, so the adapter is changed there and not on the callback's
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before addAll makes a refresh replace the list instead
                                // of growing it.
                                adapter.clear();
                                adapter.addAll(postList);
                            }
                        });
                    }

                    @Override
                    public void OnFailure( String code, String message ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load leaves the list empty.
                                adapter.clear();
                            }
                        });
                    }
                });
    }
}
