/*
 * Keeps records of downloaded chapters in the "cache" table of the SQLite database opened through
 * DatabaseHelper, one row per add call, grouped by contentId. Each method opens a writable
 * database, runs one insert, delete, query or clear, and closes it in a finally block. No
 * connection stays open between calls. getContentCacheList gives one entry per content,
 * getChapterCacheList the chapters of one content, and clearTable empties the table.
 */
package net.elbenex.bcy.manager.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.db.DatabaseHelper;
import net.elbenex.bcy.entity.cache.ChapterCache;

public class CacheDbManager {
	private DatabaseHelper helper;
	/**
	 * Holds only the handle of the call in progress. Each method reassigns it and closes it before
	 * returning.
	 */
	private SQLiteDatabase db;

	public CacheDbManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * 下载缓存-插入操作
	 * @param cache
	 * @return 是否插入成功
	 */
	public boolean add(ChapterCache cache) {
		long r = -1;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contentId", cache.getContentId());
			values.put("contentType", cache.getContentType());
			values.put("contentName", cache.getContentName());
			values.put("contentImage", cache.getContentImage());
			values.put("chapterId", cache.getChapterId());
			// SQLiteDatabase.insert returns -1 when the row could not be inserted, and the new row
			// id otherwise.
			r = db.insert("cache", null, values);
		}finally{
			if(db != null){
				db.close();
			}
		}
		// Stays false if an exception left r at -1, though the exception itself still propagates
		// after the finally block.
		return r!=-1;
	}

	/**
	 * 下载缓存-删除单个章节
	 * @param chaperId
	 * @return 是否删除了记录
	 */
	public boolean delByChapterId(int chaperId) {
		int rows = -1;
		try{
			db = helper.getWritableDatabase();
			String whereClause = "chapterId = ?";
			String[] whereArgs = { String.valueOf(chaperId)};
			// delete returns the number of rows removed. Deleting a chapter id that is not stored
			// gives 0, so the method returns false.
			rows = db.delete("cache", whereClause, whereArgs);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return rows>0;
	}
	
	/**
	 * 下载缓存-删除该课程下的所有章节
	 * @param contentId
	 * @return 是否删除了记录
	 */
	public boolean delByContentId(int contentId) {
		int rows = -1;
		try{
			db = helper.getWritableDatabase();
			String whereClause = "contentId = ?";
			String[] whereArgs = { String.valueOf(contentId)};
			// Removes every chapter row of this content in one statement. For example, contentId 5
			// with chapters 11 and 12 deletes 2 rows and returns true.
			rows = db.delete("cache", whereClause, whereArgs);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return rows>0;
	}
	
	/**
	 * 下载缓存-获取所有课程列表
	 */
	public List<ChapterCache> getContentCacheList() {
		ArrayList<ChapterCache> dataList = new ArrayList<ChapterCache>();
		try{
			db = helper.getWritableDatabase();
			// A distinct query grouped by contentId yields one row per content. The chapter
			// columns in that row come from whichever of the group's rows SQLite picks. For
			// contentId 5 with chapters 11 and 12 the bean has chapterId 11 or 12.
			Cursor c = db.query(true, "cache", null, null ,null,
					"contentId", null, null, null);
			while (c.moveToNext()) {
				ChapterCache bean = new ChapterCache();
				bean.setContentId(c.getInt(c.getColumnIndex("contentId")));
				bean.setContentType(c.getString(c.getColumnIndex("contentType")));
				bean.setContentName(c.getString(c.getColumnIndex("contentName")));
				bean.setContentImage(c.getString(c.getColumnIndex("contentImage")));
				bean.setChapterId(c.getInt(c.getColumnIndex("chapterId")));
				dataList.add(bean);
			}
			c.close();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return dataList;
	}
	
	/**
	 * 下载缓存-根据课程id获取该课程下的所有下载章节
	 * @param contentId
	 */
	public List<ChapterCache> getChapterCacheList(int contentId) {
		ArrayList<ChapterCache> dataList = new ArrayList<ChapterCache>();
		try{
			db = helper.getWritableDatabase();
			Cursor c = db.query("cache",null, "contentId = ?",
					new String[]{String.valueOf(contentId)}, null, null,null, null);
			while (c.moveToNext()) {
				ChapterCache bean = new ChapterCache();
				bean.setContentId(c.getInt(c.getColumnIndex("contentId")));
				bean.setContentType(c.getString(c.getColumnIndex("contentType")));
				bean.setContentName(c.getString(c.getColumnIndex("contentName")));
				bean.setContentImage(c.getString(c.getColumnIndex("contentImage")));
				bean.setChapterId(c.getInt(c.getColumnIndex("chapterId")));
				dataList.add(bean);
			}
			c.close();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return dataList;
	}
	
	/**
	 * 下载缓存表-清除数据
	 */
	public void clearTable(){
		try{
			db = helper.getWritableDatabase();
			String sql_del_table = "DELETE FROM cache;";
			db.execSQL(sql_del_table);
			// Resets the AUTOINCREMENT counter kept in sqlite_sequence so new rows restart from id
			// 1. If the table has no entry there, the update changes nothing.
			String sql_update_table = "update "+"sqlite_sequence set seq=0 where name='"+"cache"+"'";
			db.execSQL(sql_update_table);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

}
