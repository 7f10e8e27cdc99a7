/*
 * Lists the signed-in user's fans in a three-column grid and opens a user's page when one is
 * tapped. onCreateView builds the grid and adapter, wires refresh and taps, then calls getData
 * with the fixed type "fan". Both the first load and every refresh send the same arguments.
 * Results are posted to the handler before the adapter is changed.
 */
package net.elbenex.bcy.view.personal;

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
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.entity.user.UserEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.recycler.UserListAdapter;
import net.elbenex.bcy.view.user.UserActivity;

public class PersonalFansFragment extends Fragment {

    private Context context;
    private Activity activity;

    private EasyRecyclerView recyclerView;
    private UserListAdapter adapter;
    private List<UserEntity> friendList;

    /**
     * Bound to the Looper of the thread that built the fragment; the callbacks post through it to
     * update the adapter.
     */
    private Handler handler;
    /**
     * This is the fixed request type.
     */
    private String getType = "fan";

    public PersonalFansFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which runs before onCreateView uses them.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);

        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapter must exist before setListener registers listeners on it.
        recyclerView.setAdapter(adapter = new UserListAdapter(context));

        setListener();
        setRecyclerView();

        getData(getType);

        return v;
    }

    private void setListener() {
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the same request, because getType is only read in this class.
                getData(getType);
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, UserActivity.class);
                // The id comes from the adapter's data at the tapped position and is passed under
                // the key "userId".
                intent.putExtra("userId",adapter.getAllData().get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // A 20 dp gap, wider than in the comic grids, converted to pixels with any fraction
        // dropped by the cast. It applies on edges and start, not around the header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(20, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData(final String type) {
        UserManager manager = UserManager.getManager(activity);
        // The type and the constant "1" never change here, so every call asks for the same list.
        manager.getMyFriends(AppApplication.getApp().getAccount().getToken(), type , "1", new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, final String message, Object data) {
                // The posted runnable reads this field when it runs. Unlike the comic screens
                // there is no stale-reply check, because the type never changes.
                friendList = ((UserEntityList) data).getMy_friend_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.addAll(friendList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure empties the grid instead of keeping the old list.
                        adapter.clear();
                    }
                });
            }
        });
    }


}
