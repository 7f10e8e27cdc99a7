/*
 * Shows the daily comic feed as a two-column staggered grid that loads one page at a time.
 * onCreateView builds the list and adapter and registers the click, refresh and load-more
 * listeners, and then setRecyclerView adds spacing and asks for page 1. Every fetch goes through
 * getData, which asks MainManager for a page of "daily" comics and posts the result to the
 * handler, so the adapter only changes on the thread that created the fragment. currentPage counts
 * the pages shown: load-more asks for the next page, while pull-to-refresh asks for page 1 and
 * replaces the list.
 */
package net.elbenex.bcy.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.main.MainManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.adapter.BannerAdapter;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.MainComicListAdapter;

public class MainDailyFragment extends Fragment {

    /**
     * Captured in onCreate and used later by the listeners, decorations and toasts, which all run
     * after the view exists.
     */
    private Context context;
    private Activity activity;

    /**
     * Bound to the looper of the thread that constructs the fragment; the manager callbacks post
     * here, so adapter changes run on that thread.
     */
    private Handler handler = new Handler();
    private MainComicListAdapter adapter;
    private List<ComicEntity> comics;
    private EasyRecyclerView recyclerView;
    /**
     * Pages shown so far: 0 before the first success, 1 after page 1, then one more for each
     * load-more success.
     */
    private int currentPage = 0;
    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;
    /**
     * Type of the latest getData call. Each success runnable reads the type of its own request instead.
     */
    private int getDataType;

    public MainDailyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the fragment is already attached by onCreate, so both return
        // the host.
        this.context = getContext();
        this.activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_daily, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.adapter = new MainComicListAdapter(context);
        recyclerView.setAdapter(adapter);
        // Listeners are registered before setRecyclerView starts the first fetch, so the load-more
        // footer and error view are ready when page 1 arrives.
        setListener();
        setRecyclerView();
        return v;
    }

    private void setListener() {

        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one added, for example currentPage 2 requests
                // "3"; the page number travels as a string.
                getData(GET_DATA, ((currentPage + 1) + ""));
            }
        });

        adapter.setNoMore(R.layout.view_nomore);

        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                // Returning true consumes the long press, so no click or other handling follows
                // it.
                return true;
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again at page 1; the success runnable then clears the
                // list and resets currentPage.
                getData(REFRESH_DATA, "1");
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ComicActivity.class);
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "daily");
                intent.putExtra("is_mine", "n");
                startActivity(intent);
            }
        });
    }

    private void setHeader() {

        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                // The banner header is a carousel as wide as the list and 180dp tall in pixels,
                // with focus and normal dot icons and pages from BannerAdapter.
                RollPagerView header = (RollPagerView) LayoutInflater.from(activity).inflate(R.layout.banner, null);
                header.setHintView(new IconHintView(activity, R.drawable.banner_point_focus, R.drawable.banner_point_normal));
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(180, activity)));
                header.setAdapter(new BannerAdapter(activity));
                return header;
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
    }

    private void setRecyclerView() {
        // An 8dp gap goes between items and along the outer edges and start, but none around
        // header or footer views.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        getData(GET_DATA, "1");
    }

    private void getData(final int type, String pageNum) {

        getDataType = type;

        MainManager manager = MainManager.getManager(context);
        manager.getComicList("daily", pageNum, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(activity, "获取数据出错!");
                        adapter.pauseMore();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {

                // Kept in a field too; the posted runnable adds its own copy, so overlapping loads
                // each add their own page.
                comics = ((ComicEntityList) data).getComic_info_list();
                final List<ComicEntity> page = comics;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the refresh check: a normal load moves 1 to 2, while
                        // a refresh sets it back to 1 whatever it was.
                        currentPage++;
                        if (type == REFRESH_DATA) {
                            // A refresh replaces the whole list instead of appending page 1 again.
                            adapter.clear();
                            currentPage = 1;
                        }
                        adapter.addAll(page);
                    }
                });
            }
        });
    }
}
