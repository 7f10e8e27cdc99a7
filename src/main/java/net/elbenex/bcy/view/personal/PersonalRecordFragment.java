/*
 * Shows the signed-in account's comic records in a three-column grid and opens the comic details
 * on tap. onCreateView sets up the grid, wires the listeners, adds the spacing and calls getData.
 * getData fetches the records with the account token through UserManager.getMyRecord and replaces
 * the adapter contents on the Handler's thread. A swipe-to-refresh runs getData again.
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
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicListAdapter;

public class PersonalRecordFragment extends Fragment {

    private Context context;
    private Activity activity;
    private EasyRecyclerView recyclerView;
    private ComicListAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Set by each successful load before the posted runnable copies it into the adapter.
     */
    private List<ComicEntity> comicList;
    private String currentStatus = "putOn";

    public PersonalRecordFragment() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Stored here so that onCreateView, the decoration and the manager lookups can use them
        // later.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);

        recyclerView = (EasyRecyclerView)v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapter must exist before setListener, which registers its error layout and item
        // click handler on it.
        recyclerView.setAdapter(adapter = new ComicListAdapter(context));
        setListener();
        setRecyclerView();

        getData();
        return v;
    }

    private void setListener() {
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
                Intent intent = new Intent(activity, ComicActivity.class);
                // The detail screen gets three extras: the comic id from the adapter's data, the
                // fixed type "comic" and the flag "y" under "is_mine".
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "comic");
                intent.putExtra("is_mine", "y");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // An 8 dp gap, converted to pixels, is applied at the grid edges and start but not around
        // a header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int)Utils.convertDpToPixel(8, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData() {
        UserManager manager = UserManager.getManager(activity);
        // Only the account token is sent; the result arrives through the listener below.
        manager.getMyRecord(AppApplication.getApp().getAccount().getToken(),
                new BaseManagerListener() {
                    @Override
                    public void OnSuccess( String code, String message, Object data ) {
                        // The data is cast to ComicEntityList, and the list is stored before
                        // posting so the runnable reads the new result.
                        comicList = ((ComicEntityList)data).getComic_info_list();
                        // The post moves the adapter change onto the Looper of the thread that
                        // created the Handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clear-then-add replaces the grid on each load, so a refresh does
                                // not duplicate comics.
                                adapter.clear();
                                adapter.addAll(comicList);
                            }
                        });
                    }

                    @Override
                    public void OnFailure( String code, String message ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the grid is emptied instead of keeping stale items.
                                adapter.clear();
                            }
                        });
                    }
                });
    }
}
