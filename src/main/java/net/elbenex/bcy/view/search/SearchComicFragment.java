/*
 * Shows comic search results in a three-column grid for the key held by the host
 * SearchResultActivity. onCreateView builds the grid and adapter, wires the refresh and click
 * listeners, adds spacing and starts the first load. Pulling to refresh repeats getData, which
 * reads the key from the activity again on every call. Results replace the adapter contents on the
 * handler's thread, and a failure empties the list. Tapping an item opens ComicActivity with the
 * comic id, type "comic" and is_mine "n".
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

public class SearchComicFragment extends Fragment{
    /**
     * Captured in onCreate, which runs before onCreateView, so both fields are set before the
     * views and callbacks use them.
     */
    private Activity activity;
    private Context context;

    private EasyRecyclerView recyclerView;

    private ComicListAdapter adapter;
    private List<ComicEntity> comicList;

    String searchKey;

    /**
     * Bound to the thread that constructs the fragment. Results are applied through it rather than
     * directly inside the manager callbacks.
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
        // Attaches the adapter in progress mode, so a progress view shows until the first data
        // arrives.
        recyclerView.setAdapterWithProgress(adapter);

        setListener();
        setRecyclerView();
        // The first load starts only after setListener and setRecyclerView, so the error view,
        // click handler and spacing are in place before any result can arrive.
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
                // The position is looked up in the adapter's current data, which is the same list
                // the grid is showing.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "comic");
                intent.putExtra("is_mine", "n");
                startActivity(intent);
            }
        });
    }

    private void setRecyclerView() {
        // Uses 8dp of spacing between cells. Edge-side and start padding add the same gap at the
        // outer edges, and header and footer get none.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getData() {
        // The cast requires the host to be SearchResultActivity; under any other activity it
        // throws ClassCastException. Because the key is read on every call, a refresh sends
        // whatever key the activity holds at that moment.
        searchKey = ((SearchResultActivity)activity).getSearchKey();
        SearchManager manager = SearchManager.getManager(context);
        manager.searchComic(searchKey, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                comicList = ((ComicEntityList)data).getComic_info_list();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll makes each load replace the list instead of
                        // appending to it. For example, 12 old items plus 9 new ones would
                        // otherwise show 21.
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
                        // Emptying the list on failure keeps results from an earlier load from
                        // staying on screen.
                        adapter.clear();
                    }
                });
            }
        });
    }
}
