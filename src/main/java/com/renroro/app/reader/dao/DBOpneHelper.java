/*
 * Makes sure the bookshelf database file exists and matches the schema version the app expects,
 * and runs from the splash screen. creatSQLiteDb either builds a fresh file and writes the version
 * marker, or it reads the marker back and, when it is below OrmDaoUtil.DATABASE_NEW_VERSION,
 * starts the background task. That task reads every bookshelf row with getListBooks and saves the
 * rows to a text backup. It then lets OrmDaoUtil drop and recreate its tables and reinserts the
 * rows through DaoColumn. The marker is rewritten only after a successful run, and a broadcast
 * marks the end of the run whether it succeeded or not.
 */
package com.renroro.app.reader.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.ui.SplashActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>标题: DBOpneHelper</p>
 * <p>描述: 数据库升级工具类</p>
 *
 */
public class DBOpneHelper
{
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Column names that getListBooks reads from bookshelf_column. Each must name a real column: a
     * missing one gives index -1 and the read fails, which ends the upgrade with -1.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TYPEID = "typeid";
    public static final String AUTHOR = "author";
    public static final String FILE_FORMAT = "file_format";
    public static final String IMGURL = "imgurl";
    public static final String ISSELED = "isSeled";
    public static final String PROGRESSSTR = "progressStr";
    public static final String PROGRESSPOSITION = "progressPosition";
    public static final String CHAPTERINDEX = "chapterIndex";
    public static final String CHAPTER = "chapter";
    public static final String UPDATE = "update";
    public static final String ISRECENT = "isRecent";
    public static final String REMARK = "remark";
    public static final String LASTREADTIME = "lastReadTime";

    /**
     * Must be the SplashActivity when creatSQLiteDb takes the upgrade path, because the code casts
     * it to that class and the loading dialog casts it to Activity.
     */
    Context mContext;

    public DBOpneHelper(Context context)
    {
        mContext = context;
    }

    /**
     * 创建数据库
     */
    public void creatSQLiteDb()
    {
        SQLiteDatabase db = null;
        OrmDaoUtil mOrmLiteSqliteOpenHelper;
        // A missing file means there is nothing to migrate, so the file is created directly at the
        // shared path and every table is built.
        File f = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
        if (!f.exists())
        {
            db = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
            mOrmLiteSqliteOpenHelper = new OrmDaoUtil(mContext);
            // The single-argument onCreate belongs to the OrmLite base helper and passes on to
            // OrmDaoUtil's onCreate with a connection source.
            mOrmLiteSqliteOpenHelper.onCreate(db);
            db.close();
            // Writes the current version as the marker that the else branch reads on later
            // launches.
            FileUtils.getFileFromBytes(OrmDaoUtil.DATABASE_NEW_VERSION,
                    StorageUtils.BOOKSHELF_FILE_ROOT + "bookcolumn_ver.d", mContext);
        }
        else
        {
            File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT + "bookcolumn_ver.d");
            int v = FileUtils.getFileInt(file);
            LogUtil.i("DBHelper", "bookcolumn_ver:" + v);
            // Example: a marker holding 5 against DATABASE_NEW_VERSION 6 starts the upgrade, while
            // a marker of 6 leaves the file untouched and no task runs.
            if (v < OrmDaoUtil.DATABASE_NEW_VERSION)
            {
                ((SplashActivity) mContext).setDBLoading(true);
                // An AsyncTask instance can run only once, so one helper can start at most one
                // upgrade.
                asyncDBTask.execute();
            }
        }
    }

    // book table operate
    private ArrayList<BookColumn> getListBooks(SQLiteDatabase db)
    {
        // Stays null only when the query returns no cursor; an empty table gives an empty list.
        ArrayList<BookColumn> list = null;

        Cursor cur = db.query("bookshelf_column", null, null, null, null, null,
                null);

        if (cur != null)
        {
            list = new ArrayList<BookColumn>();
            while (cur.moveToNext())
            {
                BookColumn b = new BookColumn();
                b.setId(cur.getString(cur.getColumnIndex(ID)));
                b.setName(cur.getString(cur.getColumnIndex(NAME)));
                b.setTypeid(cur.getString(cur.getColumnIndex(TYPEID)));
                b.setAuthor(cur.getString(cur.getColumnIndex(AUTHOR)));
                b.setFile_format(cur.getString(cur.getColumnIndex(FILE_FORMAT)));
                b.setImgurl(cur.getString(cur.getColumnIndex(IMGURL)));
                b.setProgress(cur.getString(cur.getColumnIndex(PROGRESSSTR)));
                b.setProgressPosition(cur.getLong(cur.getColumnIndex(PROGRESSPOSITION)));
                b.setChapterPosition(cur.getInt(cur.getColumnIndex(CHAPTERINDEX)));
                b.setChapter(cur.getString(cur.getColumnIndex(CHAPTER)));
                b.setUpdate(cur.getString(cur.getColumnIndex(UPDATE)));
                b.setIsRecent(cur.getString(cur.getColumnIndex(ISRECENT)));
                b.setRemark(cur.getString(cur.getColumnIndex(REMARK)));
                b.setLastReadTime(cur.getLong(cur.getColumnIndex(LASTREADTIME)));
                list.add(b);
            }
            cur.close();
        }
        return list;
    }

    /**
     * Runs the upgrade off the main thread and returns 0 on success or -1 when anything in
     * update_BookColumn_DB throws.
     */
    AsyncTask<String, Void, Integer> asyncDBTask = new AsyncTask<String, Void, Integer>()
    {
        @Override
        protected Integer doInBackground(String... params)
        {
            SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH,
                    null);
            OrmDaoUtil mOrmLiteSqliteOpenHelper = new OrmDaoUtil(mContext);
            try
            {
                update_BookColumn_DB(mSQLiteDatabase, mOrmLiteSqliteOpenHelper);
                mSQLiteDatabase.close();
            }
            catch (Exception e)
            {
                // The database is closed on both paths so the file is not left open after a
                // failure.
                mSQLiteDatabase.close();
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            CommonUtil.getInstance().dismissLoadingDialog();
            Intent intent = new Intent();
            // The broadcast goes out for both results, so listeners learn that the run ended but
            // not whether it succeeded.
            intent.setAction("com.kongzhong.reader.dbmessage.over");
            mContext.sendBroadcast(intent);
            // Only a successful run writes the marker, so a failed upgrade is tried again on the
            // next launch.
            if (result == 0)
            {
                FileUtils.getFileFromBytes(OrmDaoUtil.DATABASE_NEW_VERSION,
                        StorageUtils.BOOKSHELF_FILE_ROOT + "bookcolumn_ver.d", mContext);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            CommonUtil.getInstance().showLoadingDialog("数据更新，请稍后", (Activity) mContext, null);
            super.onPreExecute();
        }

        protected void onProgressUpdate(String... values)
        {
        }

    };

    /**
     * Carries bookshelf rows across a schema rebuild. OrmDaoUtil.onUpgrade drops the BookColumn
     * and ReaderRecord tables, so only BookColumn rows are kept and ReaderRecord starts out empty.
     */
    private void update_BookColumn_DB(SQLiteDatabase mSQLiteDatabase, OrmDaoUtil mOrmLiteSqliteOpenHelper)
    {
        // Null and empty take the same path: with nothing to keep, the tables are just rebuilt.
        ArrayList<BookColumn> beforeList = getListBooks(mSQLiteDatabase);
        if (beforeList != null && beforeList.size() != 0)
        {
            // add to txt file
            CommonUtil.getInstance().writeBookColumn(beforeList,
                    new File(StorageUtils.BOOKSHELF_FILE_ROOT + "db_bookcolumn_bak.txt"));
            // delete old db table
            mOrmLiteSqliteOpenHelper.onUpgrade(mSQLiteDatabase, OrmDaoUtil.DATABASE_NEW_VERSION, OrmDaoUtil.DATABASE_NEW_VERSION);
            // The rows come back from the backup text file, not from beforeList, so what gets
            // reinserted is whatever that file holds.
            ArrayList<BookColumn> saveList = CommonUtil.getInstance()
                    .readerBookColumn(StorageUtils.BOOKSHELF_FILE_ROOT + "db_bookcolumn_bak.txt");
            // This is a separate helper whose Dao is bound to BookColumn. Its insert uses
            // createOrUpdate, so a repeated id updates one row instead of failing.
            DaoColumn mDaoColum = new DaoColumn(mContext, BookColumn.class);
            for (BookColumn book : saveList)
            {
                mDaoColum.insert(book);
            }
        }
        else
        {
            // delete old db table
            mOrmLiteSqliteOpenHelper.onUpgrade(mSQLiteDatabase, OrmDaoUtil.DATABASE_NEW_VERSION, OrmDaoUtil.DATABASE_NEW_VERSION);
        }
    }
}
