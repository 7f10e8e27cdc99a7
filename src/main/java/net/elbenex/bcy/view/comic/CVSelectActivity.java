/*
 * Shows the ComicVoice entries passed in the intent over a background panel sized from the screen
 * width, and returns the user's choice to the calling activity as a result code. init stores the
 * screen width first. initBg turns it into the panel's width and height, and initBtn and
 * initCVList then place the button bar and the list at fixed fractions of that panel, so the three
 * must run in that order. doRead, doRecord and a list tap each end the activity through doFinish
 * with their own result code.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.recycler.CVListAdapter;
import net.elbenex.bcy.view.recycler.DrawableItemDecoration;

public class CVSelectActivity extends Activity {

    private int width;
    private int bgWidth;
    private int bgHeight;
    private RelativeLayout bg;
    private EasyRecyclerView CVList;

    private LinearLayout btnBar;
    private ColorFilterButton record;
    private ColorFilterButton random;
    private ColorFilterButton read;
    private List<ComicVoice> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_select);
        init();
    }

    private void init() {
        //获取屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.width = dm.widthPixels;
        list=(List<ComicVoice>)this.getIntent().getSerializableExtra("list");
        initBg();
        initBtn();
        initCVList();
    }

    private void initBg() {
        bg = (RelativeLayout) findViewById(R.id.bg);
        // The panel keeps a 1103:1792 width-to-height proportion: if the screen width minus 60 dip
        // comes to 900 px, bgHeight is 900*1792/1103 = 1462 by integer division.
        this.bgWidth = this.width - Utils.dip2px(this, 60);
        this.bgHeight = this.bgWidth * 1792 / 1103;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.bgWidth, this.bgHeight);
        params.setMargins(Utils.dip2px(this, 20), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        bg.setLayoutParams(params);

        findViewById(R.id.cv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here without setResult leaves the caller with the default
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    private void initBtn() {
        btnBar = (LinearLayout) findViewById(R.id.btn_bar);
        record = (ColorFilterButton) findViewById(R.id.btn_record);
        read = (ColorFilterButton) findViewById(R.id.btn_read);

        // Places the bar 1583/1792 of the way down the panel, e.g. 1462*1583/1792 = 1291 px with
        // integer division.
        int marginsTop = bgHeight * 1583 / 1792;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(this, 15), marginsTop, Utils.dip2px(this, 15), 0);
        btnBar.setLayoutParams(params);
    }

    private void initCVList() {
        CVList = (EasyRecyclerView) findViewById(R.id.list);
        // The list bounds are fractions of the panel; a 900 x 1462 panel gives a 755 x 1055 px
        // list at left 67 and top 109.
        int listWidth = bgWidth * 926 / 1103;
        int listHeight = bgHeight * 1294 / 1792;
        int marginsLeft = bgWidth * 83 / 1103;
        int marginsTop = bgHeight * 134 / 1792;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listWidth, listHeight);
        params.setMargins(marginsLeft, marginsTop, 0, 0);
        CVList.setLayoutParams(params);
        initCVListData();
    }

    private void initCVListData() {
        CVList.setLayoutManager(new LinearLayoutManager(this));
        //adapter
        CVListAdapter adapter = new CVListAdapter(this);
        CVList.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
               // Result code 200 carries the tapped ComicVoice; position indexes the intent's
               // list, which is also what the adapter was filled with.
               doFinish(200,list.get(position));
            }
        });
        //分割线样式
        DrawableItemDecoration itemDecoration=new DrawableItemDecoration(this,R.drawable.line,0, 0);
        CVList.addItemDecoration(itemDecoration);
        adapter.addAll(list);
    }

    /**
     *read
     * @param view
     */
    public void doRead(View view){
        doFinish(100,null);
    }
    /**
     *record
     * @param view
     */
    public void doRecord(View view){
        doFinish(300,null);
    }

    /**
     * Result codes used are 100 for read, 200 for a chosen item and 300 for record; the ComicVoice
     * extra is null for read and record.
     */
    private void doFinish(int mode,ComicVoice data){
        Intent intent=new Intent();
        intent.putExtra("ComicVoice",data);

        setResult(mode, intent);
        finish();
    }
}
