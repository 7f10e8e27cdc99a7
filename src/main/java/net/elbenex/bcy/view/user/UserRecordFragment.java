/*
 * Shows, as a three-column grid of comics, the browsing records of the user whose space is open in
 * the hosting UserActivity. onCreate takes that user id from the activity. onCreateView builds the
 * grid, registers the refresh, error and click handlers, adds spacing and then fetches once. The
 * first load and every pull-to-refresh both go through getData, whose result replaces the adapter
 * content on the handler's thread, while a failed fetch empties it. Tapping a cell opens
 * ComicActivity for that comic's id.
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
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicListAdapter;

/**
 * 用户个人页-浏览纪录fragment
 */

public class UserRecordFragment extends Fragment {
    private Context context;
    private EasyRecyclerView recyclerView;
    private String userId;
    private Activity activity;
    private ComicListAdapter adapter;

    /**
     * Holds the latest fetched list between the network callback and the runnable that shows it.
     */
    private List<ComicEntity> comicList;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        // Throws ClassCastException unless the host is a UserActivity, so this fragment can only
        // be placed there.
        userId = ((UserActivity) activity).getSpaceUserId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        // Three columns, so eight records fill two full rows plus a third row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter = new ComicListAdapter(context));
        setListener();
        setRecyclerView();
        getData();
        return v;
    }

    private void setListener() {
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
                Intent intent = new Intent(activity, ComicActivity.class);
                // Only the comic's id varies; the strings type=comic and is_mine=n are the same
                // for every record opened from this grid.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "comic");
                intent.putExtra("is_mine", "n");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // The 8 dp gap passes through Utils.convertDpToPixel, and the int cast drops any fraction,
        // so a result of 20.5 becomes 20 pixels.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        // Spacing also goes on the outer left and right edges and before the first row, but not
        // around a header or footer.
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData() {
        UserManager manager = UserManager.getManager(activity);
        manager.getUserRecordById(userId, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                comicList = ((ComicEntityList) data).getComic_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll makes a refresh replace the grid instead of
                        // appending the same records again.
                        adapter.clear();
                        adapter.addAll(comicList);
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the grid is left empty rather than showing stale records.
                        adapter.clear();
                    }
                });
            }
        });
    }

}
