/*
 * Hosts the search results. It reads the key from the starting intent, then shows three fragments
 * (comic, daily and user) in a ViewPager below a row of CheckBox tabs. Tabs and pages follow each
 * other: a tab click moves the pager, and a page change calls selectTab. The fragments pull the
 * key through getSearchKey each time they load, so this activity is the one place the key is
 * stored. doSearch trims the search bar's text and shows a field error when it is empty.
 */
package net.elbenex.bcy.view.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;

public class SearchResultActivity extends BaseFragmentActivity {
    private Activity activity;

    EditText searchEditText;
    Button searchButton;

    /**
     * Set from the intent in init and overwritten by doSearch. The fragments read it through
     * getSearchKey.
     */
    private String searchKey;

    MyFragmentPagerAdapter adapter;
    private LinearLayout mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Index of the tab checked at start, later updated by selectTab. 0 selects the first page.
     */
    private int columnSelectIndex = 0;
    /**
     * Drives every tab loop. It must match the three fragments added in initFragment and the
     * number of CheckBox tabs in the layout.
     */
    private int mItemCount = 3;
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        activity = this;

        init();
    }

    public String getSearchKey() {
        return searchKey;
    }

    private void init() {
        // getExtras() is used directly, so the activity expects to be started with extras, as
        // SearchActivity.toSearchResult does.
        searchKey = getIntent().getExtras().getString("searchKey");

        // The tab row and pager are looked up before initColumn, which needs both.
        mRadioGroup = findViewById(R.id.favorite_radioGroup);
        mViewPager = findViewById(R.id.favorite_viewPager);

        initSearchBar();
        initColumn();
        setTitle();
    }

    private void setTitle() {
        TextView mTitle = findViewById(R.id.page_head_title);
        mTitle.setText("搜索结果");
    }

    private void initSearchBar() {
        searchEditText = $(R.id.search_edit);
        searchButton = $(R.id.search_submit);
    }

    public void doSearch(View view) {
        // searchKey is assigned before the emptiness check, so even empty input replaces the
        // stored key.
        searchKey = searchEditText.getText().toString().trim();
        if (searchKey == null || searchKey.length() <= 0) {
            searchEditText.requestFocus();
            searchEditText.setError("请输入搜索关键字");
        } else {
            // Runs only when the trimmed key is non-empty, and notifies the pager adapter after
            // the new key is stored.
            adapter.notifyDataSetChanged();
        }
    }

    private void initColumn() {
        initTabColumn();
        initFragment();
    }

    private void initTabColumn() {
        for (int i = 0; i < mItemCount; i++) {
            // Tabs are read from odd child positions only: i = 0, 1 and 2 map to children 1, 3 and
            // 5. The checkbox whose index equals columnSelectIndex starts checked.
            CheckBox mCheckBox= (CheckBox) mRadioGroup.getChildAt(i*2+1);
            if(columnSelectIndex == i){
                mCheckBox.setChecked(true);
            }
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the clicked tab by identity among all the tabs. It checks that tab,
                    // unchecks the rest and moves the pager to its index, so clicking child 3
                    // shows page 1.
                    for(int i = 0; i < mItemCount; i++){
                        CheckBox checkBox = (CheckBox)mRadioGroup.getChildAt(i*2+1);
                        if(checkBox == v){
                            mViewPager.setCurrentItem(i);
                            checkBox.setChecked(true);
                        }else{
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from onPageSelected so that swiping keeps the tabs in step. setChecked(j == position)
     * leaves exactly one tab checked.
     */
    private void selectTab(int position) {
        columnSelectIndex = position;
        for (int j = 0; j < mItemCount; j++) {
            CheckBox checkBox = (CheckBox) mRadioGroup.getChildAt(j*2+1);
            checkBox.setChecked(j == position);
        }
    }

    private void initFragment() {
        // Clearing first keeps the list at three fragments even if initFragment runs again.
        fragments.clear();
        fragments.add(new SearchComicFragment());
        fragments.add(new SearchDailyFragment());
        // The add order fixes the page indexes: 0 is comic, 1 is daily and 2 is user, matching the
        // tabs at children 1, 3 and 5.
        fragments.add(new SearchUserFragment());

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
