/*
 * Declares the local SQLite database and creates its single cache table, whose column names are
 * exposed as constants. SQLiteOpenHelper calls onCreate when the database file is first opened and
 * onUpgrade when VERSION rises above the stored version.
 */
package net.elbenex.bcy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	//定义数据库名称和当前版本
	public static final int VERSION = 1;
	public static final String DB_NAME = "BCY.db";

	//缓存表
	public final static String TABLE_CACHE = "cache";
	//缓存表中的字段
	public final static String CONTENT_ID = "contentId";
	public final static String CONTENT_NAME = "contentName";
	public final static String CONTENT_TYPE = "contentType";
	public final static String CONTENT_IMAGE = "contentImage";
	public final static String CHAPTER_ID = "chapterId";

	private Context context;

	public DatabaseHelper(Context context) {
		// No cursor factory is passed, so queries use the default cursors; raising VERSION is what
		// makes SQLiteOpenHelper call onUpgrade.
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 生成缓存表的SQL
		StringBuilder cache_sb = new StringBuilder();
		cache_sb.append("create table if not exists ").append(TABLE_CACHE);
		// _id is an AUTOINCREMENT key, so each inserted cache row gets a fresh id apart from
		// contentId.
		cache_sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		cache_sb.append(CONTENT_ID).append(" INTEGER , ");
		cache_sb.append(CONTENT_NAME).append(" TEXT , ");
		cache_sb.append(CONTENT_TYPE).append(" TEXT , ");
		cache_sb.append(CONTENT_IMAGE).append(" TEXT , ");
		cache_sb.append(CHAPTER_ID).append(" INTEGER)");

		String cache_sql = cache_sb.toString();

		db.execSQL(cache_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because the create statement uses "if not exists", an existing cache table is kept as it
		// is, with its rows and its old columns.
		onCreate(db);
	}
}
