/*
 * Lists post messages for the current account in a pull-to-refresh recycler. onCreateView builds
 * the list and adapter, wires the listeners and starts the first load. Each refresh calls getData
 * again, which asks MessageManager for the messages belonging to the account token. Both callbacks
 * hand their adapter work to a Handler, replacing the rows on success and emptying them on
 * failure.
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
import net.elbenex.bcy.entity.message.PostMessage;
import net.elbenex.bcy.entity.message.PostMessageList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.message.MessageManager;
import net.elbenex.bcy.view.recycler.PostMessageListAdapter;

/**
 * 消息
 */
public class MessagePostFragment extends Fragment {

    /**
     * context and activity are captured in onCreate, which runs before onCreateView uses them for
     * the adapter and layout manager.
     */
    private Context context;
    private Activity activity;

    private EasyRecyclerView recyclerView;
    private PostMessageListAdapter adapter;

    /**
     * Created with the fragment, so posted Runnables run on the looper of the thread that built
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last successful result, which the posted Runnable reads.
     */
    private List<PostMessage> messageList;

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
        // The adapter is assigned inline here because setListener and getData use the field, so
        // both must run after this line.
        recyclerView.setAdapterWithProgress(adapter = new PostMessageListAdapter(context));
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
        // Item clicks are registered but do nothing.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    private void getData(){
        MessageManager manager = MessageManager.getManager(context);
        // Reads the token at call time, so every refresh uses whichever account the application
        // currently holds.
        manager.getPostMessage(AppApplication.getApp().getAccount().getToken(), new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // The success data is cast to PostMessageList, so the manager must deliver that
                // type for this call.
                messageList = ((PostMessageList) data).getMessage_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll replaces the rows rather than appending, so a
                        // refresh does not duplicate messages.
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
                        // On failure the old rows are removed, leaving the list empty instead of
                        // showing stale messages.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
