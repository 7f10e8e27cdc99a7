/*
 * Shows the signed-in account's friend list in a three-column grid and lets the user open or
 * unfollow a friend. onCreateView builds the grid, wires the listeners and starts the first load.
 * getData asks UserManager for the list and hands the result to the adapter through the Handler. A
 * swipe-to-refresh or a finished unfollow runs getData again. A long press opens a confirm dialog,
 * and confirming it calls dropped, which sends delFriend and then reloads.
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
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.entity.user.UserEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.recycler.UserListAdapter;
import net.elbenex.bcy.view.user.UserActivity;

public class PersonalFriendsFragment extends Fragment {

    private Context context;
    private Activity activity;
    private EasyRecyclerView recyclerView;
    private UserListAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Sent as the type argument on every load: the first load, each refresh and the reload after
     * an unfollow.
     */
    private String getType = "friend";
    /**
     * Set by each successful load before the adapter is refilled from it; showDroppedDialog and
     * dropped read the nickname and id from it by grid position.
     */
    private List<UserEntity> friendList;
    /**
     * Kept in a field so both button listeners can dismiss the same dialog instance.
     */
    MConfirmDialog droppedDialog;

    public PersonalFriendsFragment() {
    }

    /**
     * Caches the context and activity here so that onCreateView, the managers and the item
     * decoration can use them later.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);

        // The adapter must be set before setListener runs, because setListener installs its click,
        // long-click and error handlers on that adapter.
        recyclerView = (EasyRecyclerView)v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter = new UserListAdapter(context));
        setListener();
        setRecyclerView();
        // The first load happens as soon as the view is built, with no refresh gesture needed.
        getData(getType);

        return v;
    }

    private void setListener() {
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(getType);
            }
        });
        // Returning true marks the long press as handled once the unfollow dialog is shown.
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( int position ) {
                showDroppedDialog(position);
                return true;
            }
        });
        adapter.setError(R.layout.view_error);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position ) {
                Intent intent = new Intent(activity, UserActivity.class);
                // The user id is read from the adapter's own data at the tapped position and
                // passed as the "userId" extra.
                intent.putExtra("userId", adapter.getAllData().get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // A 20 dp gap is converted to pixels for the current screen and applied at the grid edges
        // and start, but not around a header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int)Utils.convertDpToPixel(20, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData(String type) {
        UserManager manager = UserManager.getManager(activity);
        // Sends the account token, the type string and the constant "1"; the result comes back
        // through the listener below.
        manager.getMyFriends(AppApplication.getApp().getAccount().getToken(),
                type,
                "1",
                new BaseManagerListener() {
                    @Override
                    public void OnSuccess( String code, String message, Object data ) {
                        // The data is cast to UserEntityList, and the list is stored before the
                        // post so the runnable and later long presses see the same entries.
                        friendList = ((UserEntityList)data).getMy_friend_list();
                        // The adapter change is posted to the Handler so it runs on the Looper of
                        // the thread that created the fragment, not on the thread that delivers
                        // the callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first makes each load replace the grid instead of
                                // appending to it, so a refresh does not show duplicates.
                                adapter.clear();
                                adapter.addAll(friendList);
                            }
                        });
                    }

                    @Override
                    public void OnFailure( String code, String message ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the grid is emptied rather than left with old
                                // entries.
                                adapter.clear();
                            }
                        });
                    }
                });
    }

    /**
     * Confirming dismisses the dialog and then unfollows the user at that position; cancelling
     * only dismisses it.
     */
    private void showDroppedDialog( final int position ) {
        droppedDialog = new MConfirmDialog(getActivity());
        droppedDialog.setTitle("是否取消关注【" + friendList.get(position).getUser_nick_name() + "】");
        droppedDialog.setListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick( View v ) {
                                          droppedDialog.dismiss();
                                          dropped(position);
                                      }
                                  },
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        droppedDialog.dismiss();
                    }
                });
        droppedDialog.show();
    }

    /**
     * Sends delFriend with the id at the given position; only the success callback does anything
     * here, and it starts a full reload.
     */
    private void dropped( int position ) {
        UserManager manager = UserManager.getManager(activity);
        manager.delFriend(AppApplication.getApp().getAccount().getToken(),
                friendList.get(position).getId(),
                new BaseManagerListener() {
                    @Override
                    public void OnSuccess( String code, String message, Object data ) {
                        // Reloading drops the unfollowed user from the grid.
                        getData(getType);
                    }
                });
    }
}
