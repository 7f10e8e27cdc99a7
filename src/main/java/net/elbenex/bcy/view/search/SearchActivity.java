/*
 * Shows the search entry screen. On creation it opens a loading dialog and asks SearchManager for
 * the hot search keys; once they arrive it fills a flexbox with one clickable chip per key.
 * Tapping a chip and submitting typed text both end in toSearchResult, which starts
 * SearchResultActivity with the text under the "searchKey" extra. Manager callbacks are posted
 * through a Handler, so the dialog, toast and views are touched on the thread that created the
 * activity. A failed load shows a toast and closes the screen.
 */
package net.elbenex.bcy.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.search.SearchKey;
import net.elbenex.bcy.entity.search.SearchKeyList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.search.SearchManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;

public class SearchActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous callbacks can use it as a Context. It is set in
     * onCreate before initViews runs.
     */
    private Activity activity;

    EditText searchEditText;
    Button searchButton;
    FlexboxLayout hotSearchKeys;
    /**
     * Filled by the success callback and read by initHotSearchKeys. It only holds data after
     * OnSuccess has run.
     */
    private List<SearchKey> keyList;

    String searchKey;

    MLoadingDialog mLoadingDialog;

    /**
     * The Handler is created together with the activity, so the runnables posted to it run on the
     * main thread that constructs activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        activity = this;

        initViews();
    }

    private void initViews() {
        searchEditText = $(R.id.search_edit);
        searchButton = $(R.id.search_submit);
        hotSearchKeys = $(R.id.search_keys);

        // The dialog is shown before getData starts the request, so it covers the screen until one
        // of the two callbacks dismisses it.
        mLoadingDialog = new MLoadingDialog(activity);
        mLoadingDialog.show();

        setTitle();
        getData();
    }

    private void setTitle() {
        TextView mTitle = findViewById(R.id.page_head_title);
        mTitle.setText("搜索");
    }

    private void getData() {
        SearchManager manager = SearchManager.getManager(activity);
        manager.getSearchKey(new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(activity, "获取数据出错!");
                        mLoadingDialog.dismiss();
                        // On failure the activity closes itself rather than staying open with no
                        // hot keys.
                        finish();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                // The list is stored in the field before posting, so the posted runnable reads
                // keyList rather than the callback's data argument.
                keyList = ((SearchKeyList) data).getHot_search_list();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        initHotSearchKeys();
                    }
                });
            }
        });
    }

    private void initHotSearchKeys() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The margin is converted from 10dp once, outside the loop, and reused for all four sides
        // of every chip.
        int margin = Utils.dip2px(this, 10);
        for (SearchKey key : keyList) {
            // Inflating with a null parent leaves the TextView without layout params until it is
            // added to the flexbox.
            TextView tv = (TextView) inflater.inflate(R.layout.item_search_key, null);
            tv.setText(key.getSearch_key());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search key is taken from the chip's displayed text, which was set from
                    // key.getSearch_key().
                    toSearchResult(((TextView) v).getText().toString());
                }
            });

            hotSearchKeys.addView(tv);

            // The cast to FlexboxLayout.LayoutParams works only after addView, because adding the
            // chip is what gives it params of the flexbox's type.
            FlexboxLayout.LayoutParams mParams = (FlexboxLayout.LayoutParams)tv.getLayoutParams();
            mParams.height = Utils.dip2px(this, 35);
            mParams.setMargins(margin, margin, margin, margin);
            tv.setLayoutParams(mParams);
        }
    }

    public void doSearch(View view) {
        // Trimming first makes whitespace-only input count as empty. For example, "  " becomes ""
        // with length 0, so the field shows an error instead of starting a search.
        searchKey = searchEditText.getText().toString().trim();
        if (searchKey == null || searchKey.length() <= 0) {
            searchEditText.requestFocus();
            searchEditText.setError("请输入搜索关键字");
        } else {
            toSearchResult(searchKey);
        }
    }

    private void toSearchResult(String searchKey) {
        // The key is passed only as the "searchKey" string extra, which SearchResultActivity.init
        // reads back with getExtras().getString.
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("searchKey", searchKey);
        startActivity(intent);
    }
}
