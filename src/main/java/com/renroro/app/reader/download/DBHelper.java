package com.renroro.app.reader.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;

/**
 * Both open methods below go straight to DOWNLOAD_DATABASE_PATH and never call super, so the base
 * helper's upgrade callback is not triggered by them; the writable one calls onCreate itself for a new file.
 */
public class DBHelper extends SQLiteOpenHelper {
	// 定义数据库路径
	public static final  String DOWNLOAD_DATABASE_PATH = StorageUtils.BOOKSHELF_FILE_ROOT
			+ File.separator + "pocket_download.db";
	// * *创建Helper实例
	public DBHelper(Context context) {
		super(context, "pocket_download.db", null, 1);
	}

	/**
	 * 重写getReadableDatabase方法，该方法是以只读模式打开数据库
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Without a create flag this fails if the file does not exist yet.
		return SQLiteDatabase.openDatabase(DOWNLOAD_DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 *重写getWritableDatabase方法，该方法是以读写模式打开数据库
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DOWNLOAD_DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (db.getVersion() == 0) {
			onCreate(db);
			db.setVersion(1);
		}
		return db;
	}

	/***
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column name compelete_size is kept as spelled.
		db.execSQL("create table if not exists download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)");
	}

	/**
	 * 版本更改
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
