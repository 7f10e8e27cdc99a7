/*
 * Shows, in a three-column grid, the friends of the user whose space UserActivity is showing.
 * onCreate reads that user's id from the hosting activity. onCreateView builds the grid, adds
 * spacing and click handling, and starts a load; pull-to-refresh reloads. Each load asks
 * UserManager with the type friend and swaps the adapter's data on the main thread. A tap opens
 * another UserActivity for the chosen user.
 */
package net.elbenex.bcy.view.user;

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
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.entity.user.UserEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.recycler.UserListAdapter;

/**
 * 用户的好友列表
 */
public class UserFriendsFragment extends Fragment {
    private Activity activity;
    private Context context;
    private Handler handler = new Handler();
    private EasyRecyclerView recyclerView;
    private UserListAdapter adapter;

    private String userId;
    private List<UserEntity> userList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        // The host must be UserActivity; it has set the id before creating any page.
        userId = ((UserActivity) activity).getSpaceUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);

        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3)); // 得到一个布局
        // Held in a field because setListener and the load callbacks use it, so it must be set
        // before setListener.
        recyclerView.setAdapter(adapter = new UserListAdapter(context)); // 封装Adapter

        setListener();
        setRecyclerView();

        // Runs each time the view is created and again on every pull-to-refresh.
        getData();

        return v;
    }

    // 设置监听器
    private void setListener() {
        // 设置下拉刷新事件
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        adapter.setError(R.layout.view_error);

        // 点击事件
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, UserActivity.class);
                // The position indexes the adapter's current data; the id is passed as the
                // "userId" extra that UserActivity reads on creation.
                intent.putExtra("userId", adapter.getAllData().get(position).getId());
                startActivity(intent);
            }
        });

    }

    // 调整RecyclerView
    private void setRecyclerView() {
        // Puts 20 dp gaps between cells and on the outer edges and start, but not around a header
        // or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(20, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }


    // 获得数据
    private void getData() {
        UserManager manager = UserManager.getManager(activity);
        // The friend type selects the friend list; the fans page makes the same call with fan.
        manager.getUserFriendsById(userId, "friend", new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                UserEntityList list = (UserEntityList) data;
                // Kept in a field so the Runnable posted to the main thread can read the list.
                userList = list.getMy_friend_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a refresh replaces the grid's contents rather than
                        // appending.
                        adapter.clear();
                        adapter.addAll(userList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                // A failed load leaves the grid empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // TODO 需要处理Error，如告知用户
                        adapter.clear();
                    }
                });
            }
        });
    }
}
