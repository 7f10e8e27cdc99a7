/*
 * Fills a cache database with nine ChapterCache rows when the screen is created, then lets six
 * buttons each run one query, delete or clear call on the same CacheDbManager. onCreate must build
 * dbManager before initDB. Results appear only in the log under a dashed tag.
 */
package net.elbenex.bcy.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.manager.cache.CacheDbManager;

public class TestActivity extends Activity{

	private Activity activity;
	private Handler handler = new Handler();
	
	private CacheDbManager dbManager;
	

    Button toMain;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.activity_test);
	    // Created before initDB because the seeding and every button case go through this one
	    // manager.
	    dbManager = new CacheDbManager(this);
	    
	    // Runs on every creation, so each recreation of the screen adds the nine rows again.
	    initDB();
	}  
	
	/**
	 * Button handler matched by view id; ids other than btn1 to btn6 match no case and do nothing.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.btn1:
			List<ChapterCache> contents = dbManager.getContentCacheList();
			Log.d("--------------------", "getContentCacheList.SIZE=" + contents.size());
			break;
		case R.id.btn2:
			List<ChapterCache> content1Chapters = dbManager.getChapterCacheList(1);
			Log.d("--------------------", "getChapterCacheList(1).SIZE=" + content1Chapters.size());
			break;
		case R.id.btn3:
			List<ChapterCache> content2Chapters = dbManager.getChapterCacheList(2);
			Log.d("--------------------", "getChapterCacheList(2).SIZE=" + content2Chapters.size());
			break;
			
		case R.id.btn4:
			// 11 is the last constructor argument of cc1, and the Boolean result is unboxed for
			// the branch.
			Boolean chapterDeleted =  dbManager.delByChapterId(11);
			if(chapterDeleted){
				Log.d("--------------------", "delByChapterId(11) SS");
			}else{
				Log.d("--------------------", "delByChapterId(11) FF");
			}
			break;
			
		case R.id.btn5:
			Boolean contentDeleted =  dbManager.delByContentId(2);
			if(contentDeleted){
				Log.d("--------------------", "isDelContent(2) SS");
			}else{
				Log.d("--------------------", "isDelContent(2) FF");
			}
			break;
				
		case R.id.btn6:
			dbManager.clearTable();
			break;
		}
		
	}
	
	
	
	private void initDB(){
	
		// The first argument groups the rows: four with 1, three with 2, and one each with 3 and
		// 4, matching the 1 and 2 that btn2 and btn3 query. The last argument differs on every
		// row.
		ChapterCache cc1 = new ChapterCache(1, "name1", "comic", "url123456789", 11);
		ChapterCache cc2 = new ChapterCache(1, "name1", "comic", "url123456789", 12);
		ChapterCache cc3 = new ChapterCache(1, "name1", "comic", "url123456789", 13);
		ChapterCache cc4 = new ChapterCache(1, "name1", "comic", "url123456789", 14);
		ChapterCache cc5 = new ChapterCache(2, "name2", "comic", "url123456789", 21);
		ChapterCache cc6 = new ChapterCache(2, "name2", "comic", "url123456789", 22);
		ChapterCache cc7 = new ChapterCache(2, "name2", "comic", "url123456789", 23);
		ChapterCache cc8 = new ChapterCache(3, "name3", "comic", "url123456789", 31);
		ChapterCache cc9 = new ChapterCache(4, "name4", "comic", "url123456789", 41);
		
	
		dbManager.add(cc1);
		dbManager.add(cc2);
		dbManager.add(cc3);
		dbManager.add(cc4);
		dbManager.add(cc5);
		dbManager.add(cc6);
		dbManager.add(cc7);
		dbManager.add(cc8);
		dbManager.add(cc9);
	}
	
	
}
