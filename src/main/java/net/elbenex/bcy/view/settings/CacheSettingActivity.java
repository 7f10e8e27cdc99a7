/*
 * Lists cached comic contents from the cache database in a three-column grid and opens the
 * download screen for the tapped entry. onCreate loads the list into chapterCaches first. It then
 * builds the recycler and adapter, wires the click listener and finally fills the adapter. As a
 * result the adapter rows and chapterCaches share one order and index.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.comic.ChapterDownloadActivity;
import net.elbenex.bcy.view.recycler.CacheContentListAdapter;

public class CacheSettingActivity extends BaseActivity{
    private Activity activity;
    private EasyRecyclerView recyclerView;
    private CacheContentListAdapter adapter;

    /**
     * Filled once from CacheDbManager in onCreate. Click positions index straight into it, so it
     * must hold the same items in the same order as the adapter.
     */
    List<ChapterCache> chapterCaches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_setting);
        activity = this;

        // Must run before setTitle, which hands this list to the adapter. init must run before
        // setListener and setTitle because both use the adapter it creates.
        getCacheContents();
        init();
        setListener();
        setTitle();
    }

    private void init() {
        recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        // A 4dp gap is converted to pixels for the current screen density. Edge and start padding
        // are enabled, and padding around header and footer is disabled.
        SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(4, activity));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new CacheContentListAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);
    }

    private void getCacheContents() {
        CacheDbManager cacheManager = new CacheDbManager(activity);
        chapterCaches = cacheManager.getContentCacheList();
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.page_head_title);
        title.setText("下载设置");

        adapter.addAll(chapterCaches);
    }

    private void setListener() {
        adapter.setError(R.layout.view_error);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ChapterDownloadActivity.class);
                // The id is turned into a String by concatenation, while type and name are passed
                // as they are.
                intent.putExtra("contentId", "" + chapterCaches.get(position).getContentId());
                intent.putExtra("contentType", chapterCaches.get(position).getContentType());
                intent.putExtra("contentName", chapterCaches.get(position).getContentName());
                startActivity(intent);
            }
        });
    }
}
