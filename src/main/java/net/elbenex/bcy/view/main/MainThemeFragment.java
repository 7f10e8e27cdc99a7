/*
 * Shows a two-column staggered grid of themes that loads one page at a time. onCreateView sets the
 * grid and adapter and registers load-more, long-press, refresh and click listeners, and then
 * setRecyclerView adds spacing and asks for page 1. getData asks ThemeManager for a page and posts
 * the result to the handler, so the adapter changes on the fragment's thread; a refresh clears the
 * list, otherwise the page is appended. currentPage tracks how many pages are shown, so load-more
 * asks for the next one. Tapping a theme opens ComicThemeActivity with its id and name.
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
import net.elbenex.bcy.entity.theme.Theme;
import net.elbenex.bcy.entity.theme.ThemeList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.theme.ThemeManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.adapter.BannerAdapter;
import net.elbenex.bcy.view.recycler.ThemeListAdapter;
import net.elbenex.bcy.view.theme.ComicThemeActivity;

public class MainThemeFragment extends Fragment {

    private Context context;
    private Activity activity;

    /**
     * Bound to the looper of the constructing thread; the manager callbacks post here before
     * touching the adapter.
     */
    private Handler handler = new Handler();
    private ThemeListAdapter adapter;
    private List<Theme> themeList;
    private EasyRecyclerView recyclerView;
    /**
     * Pages shown so far: 0 at first, 1 after page 1 or any refresh.
     */
    private int currentPage = 0;
    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;
    /**
     * Type of the latest getData call. Each success runnable reads the type of its own request instead.
     */
    private int getDataType;

    public MainThemeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = getContext();
        this.activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the fragment_main_daily layout; only its recyclerView is used here.
        View v = inflater.inflate(R.layout.fragment_main_daily, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        // Two columns that scroll vertically, with item heights free to differ.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.adapter = new ThemeListAdapter(context);
        recyclerView.setAdapter(adapter);
        setListener();
        // Listeners are in place before setRecyclerView starts the first fetch.
        setRecyclerView();
        return v;
    }

    private void setListener() {

        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one added, for example currentPage 1 requests
                // "2".
                getData(GET_DATA, ((currentPage + 1) + ""));
            }
        });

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
                // A refresh always asks for page 1; the success runnable then clears the list and
                // resets currentPage.
                getData(REFRESH_DATA, "1");
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent;
                // The switch key is the literal "comic", so the comic branch runs and the intent
                // carries type "comic"; every branch targets ComicThemeActivity.
                switch ("comic") {
                    case "user":
                        intent = new Intent(activity, ComicThemeActivity.class);
                        intent.putExtra("type", "user");
                        break;
                    case "comic":
                        intent = new Intent(activity, ComicThemeActivity.class);
                        intent.putExtra("type", "comic");
                        break;
                    case "daily":
                        intent = new Intent(activity, ComicThemeActivity.class);
                        intent.putExtra("type", "daily");
                        break;
                    default:
                        intent = new Intent(activity, ComicThemeActivity.class);
                        intent.putExtra("type", "comic");
                        break;
                }

                // Id and title both come from the tapped theme in the adapter's data list.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("title", adapter.getAllData().get(position).getTheme_name());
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
        // The first load uses GET_DATA, so page 1 is appended to the empty adapter and currentPage
        // goes from 0 to 1.
        getData(GET_DATA, "1");
    }

    private void getData(final int type, String pageNum) {

        getDataType = type;

        ThemeManager manager = ThemeManager.getManager(context);
        manager.getThemeList(pageNum, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a toast and pauses load-more, so a failed page is not fetched
                        // again on its own.
                        Utils.showToast(activity, "获取数据出错!");
                        adapter.pauseMore();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {

                // Kept in a field too; the posted runnable adds its own copy, so overlapping loads
                // each add their own page.
                themeList = ((ThemeList) data).getTheme_info_list();
                final List<Theme> page = themeList;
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
