/*
 * Shows daily search results in a three-column grid for the key held by the host
 * SearchResultActivity. onCreateView sets up the grid, adapter, listeners and spacing, then starts
 * the first load. Pull-to-refresh calls getData again, which re-reads the key from the activity.
 * Each result replaces the adapter's items through the handler, and a failure clears them. Tapping
 * an item opens ComicActivity with the item id, type "daily" and is_mine "n".
 */
package net.elbenex.bcy.view.search;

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
import net.elbenex.bcy.manager.search.SearchManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.ComicListAdapter;

public class SearchDailyFragment extends Fragment {
    /**
     * Both fields are taken in onCreate, which precedes onCreateView, so they are ready for the
     * adapter, layout manager and click intents.
     */
    private Activity activity;
    private Context context;

    private EasyRecyclerView recyclerView;

    private ComicListAdapter adapter;
    private List<ComicEntity> comicList;

    String searchKey;

    /**
     * Posts run on the thread that created the fragment, so adapter changes never run directly
     * inside the manager's callback.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_recycler, container, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new ComicListAdapter(context);
        // The adapter is attached in progress mode, so a progress view shows until items are first
        // added.
        recyclerView.setAdapterWithProgress(adapter);

        setListener();
        setRecyclerView();
        // Loading starts last, after the listeners and item decoration are set up.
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
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ComicActivity.class);
                // Only the id of the tapped entry is sent. ComicActivity tells this entry apart
                // from a comic by the "daily" type extra.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "daily");
                intent.putExtra("is_mine", "n");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // Uses 8dp gaps between grid cells, with the same gap on the outer sides and none around
        // the header or footer.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData() {
        // Requires SearchResultActivity as host, since the cast fails under any other activity.
        // Reading the key each time lets a refresh use the latest key the activity holds.
        searchKey = ((SearchResultActivity)activity).getSearchKey();
        SearchManager manager = SearchManager.getManager(context);
        manager.searchDaily(searchKey, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                comicList = ((ComicEntityList)data).getComic_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // clear() before addAll() makes a refresh replace the previous items
                        // rather than adding duplicates after them.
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
                        // A failed request leaves the list empty, so earlier results are not shown
                        // as if they matched the current key.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
