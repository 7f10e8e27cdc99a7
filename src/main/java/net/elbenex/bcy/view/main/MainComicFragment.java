/*
 * Shows comics in a two-column staggered grid under a banner header, with pull-to-refresh and
 * load-more paging. getData is the single fetch path: the initial load asks for page "1" and
 * load-more for currentPage + 1, and both append, while a refresh asks for page "1" and replaces
 * the list. Results come back through a BaseManagerListener and are applied in Runnables posted on
 * a Handler; currentPage is only changed there. setListener runs before setRecyclerView, which
 * starts the first fetch.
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
import net.elbenex.bcy.entity.ad.Ad;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.main.MainManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.adapter.BannerAdapter;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.recycler.MainComicListAdapter;

/**
 * 漫画显示界面
 * 
 */
public class MainComicFragment extends Fragment {
    private Context context;

    private Activity activity;
    private EasyRecyclerView recyclerView;
    private MainComicListAdapter adapter;

    private List<ComicEntity> comics;
    private List<Ad> adList;

    private Handler handler = new Handler();

    private static final int REFRESH_DATA = 1;
    private static final int GET_DATA = 2;

    /**
     * Count of pages shown so far: 0 before the first response, raised by each successful response
     * and reset to 1 by a refresh.
     */
    private int currentPage = 0;
    private int getDataType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_comic, container, false);
        recyclerView = (EasyRecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter = new MainComicListAdapter(context));

        setListener();
        setHeader();
        setRecyclerView();

        return v;
    }

    private void setListener() {
        // 设置"更多"监听事件
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last one counted; after the first page currentPage
                // is 1, so this asks for "2".
                getData(GET_DATA, currentPage + 1 + "");
            }
        });
        adapter.setNoMore(R.layout.view_nomore);
        // 下拉刷新
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always page "1"; the success handler then clears the list before adding it.
                getData(REFRESH_DATA, "1");
            }
        });
        // 加载失败
        adapter.setError(R.layout.view_error);
        // 设置item事件监听
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ComicActivity.class);
                // Only the comic id varies per row; "type" and "is_mine" are fixed for every item
                // in this list.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                intent.putExtra("type", "comic");
                intent.putExtra("is_mine", "n");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化广告
     */
    private void setHeader() {
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                // Inflated without a parent, so layout params are set by hand below, with 180 dp
                // converted to pixels for the banner height.
                RollPagerView mRollViewPager = (RollPagerView) LayoutInflater.from(activity).inflate(R.layout.banner, null);
                // 设置提示
                mRollViewPager.setHintView(new IconHintView(activity, R.drawable.banner_point_focus, R.drawable.banner_point_normal));
                // 设置view大小
                mRollViewPager.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(180, activity)));
                // 设置适配器
                mRollViewPager.setAdapter(new BannerAdapter(activity));
                return mRollViewPager;
            }

            // All banner setup happens in onCreateView, so there is nothing to bind here.
            @Override
            public void onBindView(View headerView) {

            }
        });
    }

    /**
     * 初始化 recycler列表
     */
    private void setRecyclerView() {
        // 瀑布流布局
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(8, activity));
        // The 8 dp gaps also apply at the grid's outer edges and start, but not around the banner
        // header or the footer.
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);

        // First fetch, as GET_DATA, so the page is appended and currentPage goes from 0 to 1.
        getData(GET_DATA, "1");
    }

    /**
     * 获取 漫画列表
     */
    private void getData(final int type, String pageNum) {
        // The type is kept in a field too, but the posted Runnable applies this request's own type
        // and result, so a refresh and a load-more that overlap each apply their own page.
        this.getDataType = type;
        MainManager manager = MainManager.getManager(context);
        manager.getComicList("comic", pageNum, new BaseManagerListener() {

            @Override
            public void OnFailure(String code, String message) {
                // A failure shows a toast, and the adapter stops the spinners and shows the error
                // footer. The list and currentPage are untouched.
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
                comics = ((ComicEntityList) data).getComic_info_list();
                // Captured in a final local so the Runnable adds this response's page even if a
                // later response overwrites the comics field first.
                final List<ComicEntity> page = comics;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked trace: start at 0; the first page makes 1; load-more "2" makes 2;
                        // a refresh makes 3, then resets to 1, so the next load-more asks for "2"
                        // again.
                        currentPage++;
                        // 假设下拉刷新清空列表
                        if (type == REFRESH_DATA) {
                            // A refresh clears before adding, so the list holds only page 1;
                            // load-more skips this and appends.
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
