/*
 * A picker that lists the ComicVoice entries passed in the "list" extra, laid out inside a
 * background sized from the screen width. initBg computes bgWidth and bgHeight, and initCVList
 * then derives the list's size and offsets from them, so initBg must run first. Tapping an entry
 * returns it under the "ComicVoice" extra with result code 10. Tapping cv_select closes without
 * setting a result.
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

public class ComicReadCVSelectActivity extends Activity {

	private RelativeLayout bg;
	private EasyRecyclerView CVList;

	/**
	 * Screen width in pixels; the base for every size below.
	 */
	private int width;
	private int bgWidth;
	private int bgHeight;

	/**
	 * Must be non-null. Adapter positions index straight into it, because the adapter is filled
	 * from this list in order.
	 */
	private List<ComicVoice> list;

	// 按钮栏
	private LinearLayout btnBar;
	private ColorFilterButton record;
	private ColorFilterButton read;
	private ColorFilterButton random;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_read_cv_player);

		init();
	}

	private void init() {
		// 获取屏幕分辨率 px
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;

		list = (List<ComicVoice>) getIntent().getSerializableExtra("list");

		initBg();
		initCVList();
	}

	private void initBg() {
		bg = (RelativeLayout) findViewById(R.id.bg);
		// Example: width 1080 px with dip2px(60) giving 180 makes bgWidth 900 and bgHeight 900 *
		// 1546 / 1103 = 1261, truncated by integer division.
		bgWidth = width - Utils.dip2px(this, 60);
		bgHeight = bgWidth * 1546 / 1103;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bgWidth, bgHeight);
		// Adds a 20 dp left margin on top of centring in the parent.
		params.setMargins(Utils.dip2px(this, 20), 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		bg.setLayoutParams(params);

		// Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
		findViewById(R.id.cv_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initCVList() {
		CVList = (EasyRecyclerView) findViewById(R.id.list);
		// With bgWidth 900 and bgHeight 1261: width 755, height 910, left margin 67, top margin
		// 109. Every value is truncated by integer division.
		int listWidth = bgWidth * 926 / 1103;
		int listHeight = bgHeight * 1294 / 1792;
		int marginsLeft = bgWidth * 83 / 1103;
		int marginsTop = bgHeight * 155 / 1792;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listWidth, listHeight);
		params.setMargins(marginsLeft, marginsTop, 0, 0);
		CVList.setLayoutParams(params);

		initCVListData();
	}

	private void initCVListData() {
		CVList.setLayoutManager(new LinearLayoutManager(this));

		CVListAdapter adapter = new CVListAdapter(this);
		CVList.setAdapter(adapter);

		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Reads from the same list given to addAll, so the position matches the tapped
				// row.
				ComicVoice data = list.get(position);
				doFinish(10, data);
			}
		});

		// Adds the line drawable as the divider between entries.
		DrawableItemDecoration itemDecoration = new DrawableItemDecoration(this, R.drawable.line, 0, 0);
		CVList.addItemDecoration(itemDecoration);

		adapter.addAll(list);
	}

	/**
	 * Returns mode as the result code; the list passes 10, not RESULT_OK, so the caller must check
	 * for 10.
	 */
	private void doFinish(int mode, ComicVoice data) {
		Intent intent = new Intent();
		intent.putExtra("ComicVoice", data);
		setResult(mode, intent);
		finish();
	}
}
