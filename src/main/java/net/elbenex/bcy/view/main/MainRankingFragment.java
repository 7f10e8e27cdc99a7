/*
 * Shows a single-column list of rankings that loads one page at a time, with divider lines between
 * entries. onCreateView calls setRecyclerView, which sets the layout, decoration and adapter and
 * asks for page 1, and then setListener attaches load-more, refresh and click handling. getData
 * asks RankManager for a page and posts the result to the handler; a refresh clears the list,
 * otherwise the page is appended. A tap opens a user or comic ranking screen chosen by the entry's
 * production type, passing its id and name.
 */
package net.elbenex.bcy.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.rank.Rank;
import net.elbenex.bcy.entity.rank.RankList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.rank.RankManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.adapter.BannerAdapter;
import net.elbenex.bcy.view.rank.ComicRankActivity;
import net.elbenex.bcy.view.rank.UserRankActivity;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;
import net.elbenex.bcy.view.recycler.RankListAdapter;

public class MainRankingFragment extends Fragment {

    private Context context;
    private Activity activity;

    /**
     * Bound to the looper of the constructing thread; posted runnables update the adapter there.
     */
    private Handler handler = new Handler();
    private RankListAdapter adapter;
    private List<Rank> rankList;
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

    public MainRankingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = getContext();
        this.activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_ranking, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        setRecyclerView();
        // Must follow setRecyclerView, which creates the adapter that setListener uses.
        setListener();
        return v;
    }

    private void setListener() {

        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests currentPage + 1 as a string, for example "2" after the first page.
                getData(GET_DATA, ((currentPage + 1) + ""));
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1; the success runnable clears the list before
                // adding it.
                getData(REFRESH_DATA, "1");
            }
        });

        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent;
                // A switch on a String calls its hashCode, so a null production type throws
                // NullPointerException here.
                switch (adapter.getAllData().get(position).getProduction_type()) {
                    case "user":
                        // Only "user" opens UserRankActivity; "comic" and "daily" open
                        // ComicRankActivity and pass the type as given.
                        intent = new Intent(activity, UserRankActivity.class);
                        intent.putExtra("type", "user");
                        break;
                    case "comic":
                        intent = new Intent(activity, ComicRankActivity.class);
                        intent.putExtra("type", "comic");
                        break;
                    case "daily":
                        intent = new Intent(activity, ComicRankActivity.class);
                        intent.putExtra("type", "daily");
                        break;
                    default:
                        // Any other type falls back to the comic ranking screen with type "comic".
                        intent = new Intent(activity, ComicRankActivity.class);
                        intent.putExtra("type", "comic");
                        break;
                }

                // Id and title come from the tapped item whichever screen was chosen.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("title", adapter.getAllData().get(position).getRank_name());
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
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Draws the line drawable between rows; both size arguments are 10dp converted to pixels
        // by Utils.dip2px.
        DrawableItemDecoration itemDecoration =
                new DrawableItemDecoration(activity, R.drawable.line, Utils.dip2px(activity, 10), Utils.dip2px(activity, 10));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new RankListAdapter(context);
        // With progress, a loading view shows until the first page arrives.
        recyclerView.setAdapterWithProgress(adapter);
        getData(GET_DATA, "1");
    }

    private void getData(final int type, String pageNum) {

        getDataType = type;

        RankManager manager = RankManager.getManager(context);
        manager.getRankList(pageNum, new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(activity, "获取数据出错!");
                        // Pauses load-more after a failed fetch, so the same page is not requested
                        // again on its own.
                        adapter.pauseMore();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {

                // Kept in a field too; the posted runnable adds its own copy, so overlapping loads
                // each add their own page.
                rankList = ((RankList) data).getRank_info_list();
                final List<Rank> page = rankList;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the refresh check: a normal load moves 2 to 3, while
                        // a refresh sets it to 1 whatever it was.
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
