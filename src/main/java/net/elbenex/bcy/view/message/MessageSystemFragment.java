/*
 * Lists system messages for the current account in a pull-to-refresh recycler. It follows the same
 * flow as the post message list, but calls getSystemMessage and uses SystemMessageListAdapter.
 * onCreateView sets up the list and triggers the first load, and each pull calls getData again.
 * Success and failure results are applied to the adapter through a Handler, either replacing the
 * rows or clearing them.
 */
package net.elbenex.bcy.view.message;

import android.app.Activity;
import android.content.Context;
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
import net.elbenex.bcy.entity.message.SystemMessage;
import net.elbenex.bcy.entity.message.SystemMessageList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.message.MessageManager;
import net.elbenex.bcy.view.recycler.SystemMessageListAdapter;

/**
 * 消息
 */
public class MessageSystemFragment extends Fragment {

    /**
     * Filled in onCreate and needed later by onCreateView for the layout manager and adapter.
     */
    private Context context;
    private Activity activity;

    private EasyRecyclerView recyclerView;
    private SystemMessageListAdapter adapter;

    /**
     * Built along with the fragment, so posted work runs on that creating thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * The most recent list received, read inside the posted Runnable.
     */
    private List<SystemMessage> messageList;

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
        // Assigning the adapter here must happen before setListener and getData, which both
        // dereference it.
        recyclerView.setAdapterWithProgress(adapter = new SystemMessageListAdapter(context));
        setListener();
        getData();
        return v;
    }

    private void setListener(){
        adapter.setNoMore(R.layout.view_nomore);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        adapter.setError(R.layout.view_error);
        // A click listener is set, but tapping a row has no effect.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    private void getData(){
        MessageManager manager = MessageManager.getManager(context);
        // The token comes from the account held at the moment of each call, so a later refresh
        // follows account changes.
        manager.getSystemMessage(AppApplication.getApp().getAccount().getToken(), new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Success data is expected to be a SystemMessageList, and its message list becomes
                // the new contents.
                messageList = ((SystemMessageList) data).getMessage_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear then addAll swaps in the new result, so repeated refreshes never
                        // stack copies of the same messages.
                        adapter.clear();
                        adapter.addAll(messageList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load clears the rows, so no stale messages remain on screen.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
