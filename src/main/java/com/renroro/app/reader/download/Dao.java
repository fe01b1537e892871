/*
 * Process-wide singleton over the download_info table. Each method opens the database, runs one
 * statement and closes it. The methods synchronize on the one instance, so two of these calls
 * never overlap.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 分段下载信息表 download_info（DBHelper，数据库文件 DBHelper.DOWNLOAD_DATABASE_PATH）的读写。
 */
public class Dao {

	private static Dao dao;
	private DBHelper dbHelper;

	private Dao(Context context) {
		dbHelper = new DBHelper(context);
	}

	public static synchronized Dao getInstance(Context context) {
		if (dao == null) {
			// The application context is kept, so the singleton holds no Activity.
			dao = new Dao(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * 该地址是否还没有下载记录（即第一次下载）：表中没有这个 url 的行时返回 true
	 */
	public synchronized boolean isHasInfors(String url) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select count(*) from download_info where url=?",
					new String[] { url });
			int count = 0;
			// An empty cursor leaves count at 0, which also returns true.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			return count == 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}

	/**
	 * 删除该地址的下载记录
	 */
	public synchronized void delete(String url) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.delete("download_info", "url=?", new String[] { url });
		} finally {
			database.close();
		}
	}
}
