/*
 * OrmLite open helper for the book database, used as the base class of DaoColumn and directly by
 * DBOpneHelper. Its readable and writable database methods open the file at
 * BOOKSHELF_DATABASE_PATH under the bookshelf root, and the writable handle is cached until close.
 * onCreate builds the five entity tables when they are missing, and onUpgrade drops only the
 * BookColumn and ReaderRecord tables before rebuilding what is absent. getDao4class stores the Dao
 * for one entity class in the protected dao field that subclasses use.
 */
package com.renroro.app.reader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.utils.StorageUtils;

import java.sql.SQLException;

/**
 * <p>
 * 标题: OrmDaoUtil
 * </p>
 * <p>
 * 描述: 数据库操作类
 * </p>
 *
 */

public class OrmDaoUtil extends OrmLiteSqliteOpenHelper
{

    protected final String TAG = getClass().getSimpleName();
    private static final String DATABASE_NAME = "book.db"; // 数据库名称
    /**
     * DATABASE_VERSION goes to the base helper, while DBOpneHelper compares its on-disk marker
     * with DATABASE_NEW_VERSION, so raising the schema means raising the latter.
     */
    public static final int DATABASE_VERSION = 6; // 数据库版本
    public static final int DATABASE_NEW_VERSION = 6; // 数据库版本
    public static final String BOOKSHELF_DATABASE_PATH = StorageUtils.BOOKSHELF_FILE_ROOT + DATABASE_NAME; // 数据库文件存放路径

    /**
     * Set by getDao4class and cleared by close; it stays null if the Dao lookup fails.
     */
    protected Dao dao = null;

    private SQLiteDatabase writableDb = null;

    public OrmDaoUtil(Context context)
    {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private OrmDaoUtil(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion)
    {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void close()
    {
        super.close();
        // Locks on this like the synchronized getters, so close does not drop the handle while
        // getWritableDatabase is handing it out.
        synchronized (this)
        {
            if (writableDb != null)
            {
                writableDb.close();
                writableDb = null;
            }
        }
        dao = null;
    }

    /**
     * 返回Dao
     */
    public Dao getDao4class(@SuppressWarnings("rawtypes") Class entityClass)
    {
        try
        {
            this.dao = this.getDao(entityClass);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * 返回可读入的SQLiteDatabase对象
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        // Opens a new read-only handle on every call and does not cache it, so the caller owns it
        // and must close it. Opening fails if the file does not exist yet.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOKSHELF_DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        return db;
    }

    /**
     * 返回可写入的SQLiteDatabase对象
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        // Reopens when no handle is cached or the cached one was closed elsewhere, as deleteAll
        // does.
        if (writableDb == null || !writableDb.isOpen())
        {
            writableDb = SQLiteDatabase.openDatabase(BOOKSHELF_DATABASE_PATH, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        return writableDb;
    }

    /**
     * 在第一次创建数据库时调用，创建数据库表
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn)
    {
        try
        {
            // createTableIfNotExists leaves existing tables and their rows alone, which is why
            // onUpgrade can call this after dropping only two tables.
            TableUtils.createTableIfNotExists(conn, BookColumn.class);
            TableUtils.createTableIfNotExists(conn, BookSortColumn.class);
            TableUtils.createTableIfNotExists(conn, BookOnlineColumn.class);
            TableUtils.createTableIfNotExists(conn, BookMarks.class);
            TableUtils.createTableIfNotExists(conn, ReaderRecord.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn, int oldVersion, int newVersion)
    {
        try
        {
            // The true flag ignores errors, so a table that is already gone does not stop the
            // rebuild. oldVersion and newVersion are never read.
            TableUtils.dropTable(conn, BookColumn.class, true);
            TableUtils.dropTable(conn, ReaderRecord.class, true);
            onCreate(db, conn);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
