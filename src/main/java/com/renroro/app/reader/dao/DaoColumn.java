/*
 * Wraps one OrmLite Dao, chosen by the entity class given to the constructor, with create, update,
 * delete and query calls for bookshelf books, online books, sort entries, bookmarks and reading
 * records. Every call goes through the single inherited dao field, so only the methods for the
 * class the instance was built with can work; a DaoColumn built for BookColumn cannot save a
 * BookMarks. Errors are caught and printed, and the caller gets false, null, or an empty or
 * partial list. The one exception is the bookmark delete, which catches only SQLException.
 * Bookmark lookups run raw SQL against book_bookmarks and map the returned strings back to
 * BookMarks by column position.
 */
package com.renroro.app.reader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>标题: DaoColumn.java</p>
 * <p>描述: 本地数据库处理类</p>
 *
 */
public class DaoColumn<T> extends OrmDaoUtil
{

    private Context context;

    /**
     * Fetches the Dao for entityClass into the inherited dao field. If that lookup fails, dao
     * stays null and each later call fails inside its try block.
     */
    public DaoColumn(Context context, Class entityClass)
    {
        super(context);
        this.context = context;
        this.dao = getDao4class(entityClass);
    }

    // -----------------------------------BookColumn---------------------------------//
    // 取全部数据，按书本ID倒序排列
    public List<BookColumn> queryAll()
    {
        List<BookColumn> data = new ArrayList<BookColumn>();
        try
        {
            // Passing false means descending order, so the largest id comes first.
            QueryBuilder mQueryBuilder = dao.queryBuilder().orderBy("id", false);
            data.addAll(mQueryBuilder.query());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    // 根据ID查询
    public BookColumn queryById(String id)
    {
        BookColumn data = null;
        try
        {
            // queryForId gives null when no row has this id, and an error also leaves null.
            data = (BookColumn) dao.queryForId(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    // 添加BookColumn
    public boolean insert(BookColumn mBookColumn)
    {
        // Returns true whenever createOrUpdate does not throw, whether it made a new row or
        // changed an existing one.
        try
        {
            dao.createOrUpdate(mBookColumn);// 对象存在 更新，否则创建
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Uses create rather than createOrUpdate, so an id already in the table makes the insert fail
     * and the method returns false instead of replacing the row.
     */
    public boolean insertCreate(BookColumn mBookColumn)
    {
        try
        {
            dao.create(mBookColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 更新BookColumn
    public boolean update(BookColumn mBookColumn)
    {
        try
        {
            // update matches the row by the object's id. An id with no stored row changes nothing
            // but still returns true; only an error gives false.
            dao.update(mBookColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 根据ID删除BookColumn
    public boolean deleteById(String id)
    {
        try
        {
            // Deleting an id that is not stored still returns true; only an error gives false.
            dao.deleteById(id);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 删除BookColumn
    public boolean delete(BookColumn mBookColumn)
    {
        try
        {
            dao.delete(mBookColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 清空数据
    public synchronized boolean deleteAll()
    {
        // Goes around the Dao: it opens the file through the overridden getWritableDatabase and
        // deletes from the table named by the class's simple name, BookColumn.
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            boolean flag = false;
            int i = db.delete(BookColumn.class.getSimpleName(), null, null);
            // True only when at least one row was removed, so an empty table gives false.
            flag = i > 0 ? true : false;
            return flag;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing here also closes the handle that OrmDaoUtil caches; getWritableDatabase
            // reopens it on the next call because it checks isOpen.
            if (db != null)
                db.close();
        }
        return false;
    }

    // -----------------------------------mBookOnlineColumn---------------------------------//
    // 添加BookOnlineColumn
    public boolean insert(final BookOnlineColumn mBookOnlineColumn)
    {
        try
        {
            dao.createOrUpdate(mBookOnlineColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    public boolean insertCreate(BookOnlineColumn mBookOnlineColumn)
    {
        try
        {
            dao.create(mBookOnlineColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 更新BookOnlineColumn
    public boolean update(BookOnlineColumn mBookOnlineColumn)
    {
        try
        {
            dao.update(mBookOnlineColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    public boolean updateBookOnlineColumn(BookOnlineColumn mBookOnlineColumn)
    {
        try
        {
            dao.update(mBookOnlineColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 根据ID查询
    public BookOnlineColumn queryByOnlineId(String id)
    {
        BookOnlineColumn data = null;
        try
        {
            data = (BookOnlineColumn) dao.queryForId(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    // -----------------------------------BookSortColumn---------------------------------//

    // 取全部数据（按sort_id倒序排列）
    public List<BookSortColumn> queryBookSortAll()
    {
        List<BookSortColumn> data = new ArrayList<BookSortColumn>();
        try
        {
            // Descending by sort_id, so the entry with the largest sort_id comes first.
            QueryBuilder mQueryBuilder = dao.queryBuilder().orderBy("sort_id", false);
            data.addAll(mQueryBuilder.query());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    // 添加BookSortColumn
    public boolean insert(BookSortColumn mBookSortColumn)
    {
        try
        {
            dao.createOrUpdate(mBookSortColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    public boolean insertCreate(BookSortColumn mBookSortColumn)
    {
        try
        {
            dao.create(mBookSortColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 更新BookSortColumn
    public boolean update(BookSortColumn mBookSortColumn)
    {
        try
        {
            dao.update(mBookSortColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    // 删除BookSortColumn
    public boolean delete(BookSortColumn mBookSortColumn)
    {
        try
        {
            dao.delete(mBookSortColumn);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // 根据typeid取全部数据（按optime倒序排列）
    public List<BookColumn> queryForTypeid(String typeid)
    {
        List<BookColumn> data = new ArrayList<BookColumn>();
        try
        {
            // Keeps only rows whose typeid equals the argument, newest optime first, and casts
            // them to BookColumn, so the dao must belong to that class.
            Where mQueryBuilder = dao.queryBuilder().orderBy("optime", false).where().eq("typeid", typeid);
            data.addAll(mQueryBuilder.query());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    // ----------------------------------BookMarks-----------------------------//
    public List<BookMarks> queryChapterMarks(String bookId, int chapterIndex)
    {
        List<BookMarks> data = new ArrayList<BookMarks>();

        // bookId is bound as a parameter, while chapterIndex is an int and is appended as digits.
        // Example: bookId "42" and chapterIndex 3 give WHERE bookId=? AND chapterIndex=3, with
        // "42" bound to the placeholder.
        String sql = "SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime FROM book_bookmarks WHERE bookId=?"
                + " AND chapterIndex=" + chapterIndex;

        try
        {
            // String.valueOf turns a null bookId into the text "null", so that case simply matches
            // no rows.
            GenericRawResults<String[]> results = dao.queryRaw(sql, String.valueOf(bookId));
            if (results != null)
            {
                // Array positions follow the SELECT list: 0 id, 1 bookId, 2 chapterIndex, 3
                // chapter, 4 progressPosition, 5 summary, 6 createTime. A null or non-numeric
                // value at 0, 2 or 4 throws while parsing, and the method then returns the rows
                // added before it.
                for (String[] resultArray : results)
                {
                    BookMarks markItem = new BookMarks();
                    markItem.setId(Integer.parseInt(resultArray[0]));
                    markItem.setBookId(resultArray[1]);
                    markItem.setChapterIndex(Integer.parseInt(resultArray[2]));
                    markItem.setChapter(resultArray[3]);
                    markItem.setProgressPosition(Long.parseLong(resultArray[4]));
                    markItem.setSummary(resultArray[5]);
                    markItem.setCreateTime(resultArray[6]);
                    data.add(markItem);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    public List<BookMarks> queryAllBookMarks(String bookId)
    {
        List<BookMarks> data = new ArrayList<BookMarks>();

        // Same column mapping as queryChapterMarks, but every bookmark of the book is returned,
        // without the chapter filter.
        String sql = "SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime FROM book_bookmarks WHERE bookId=?";

        try
        {
            GenericRawResults<String[]> results = dao.queryRaw(sql, String.valueOf(bookId));
            if (results != null)
            {
                for (String[] resultArray : results)
                {
                    BookMarks markItem = new BookMarks();
                    markItem.setId(Integer.parseInt(resultArray[0]));
                    markItem.setBookId(resultArray[1]);
                    markItem.setChapterIndex(Integer.parseInt(resultArray[2]));
                    markItem.setChapter(resultArray[3]);
                    markItem.setProgressPosition(Long.parseLong(resultArray[4]));
                    markItem.setSummary(resultArray[5]);
                    markItem.setCreateTime(resultArray[6]);
                    data.add(markItem);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    public boolean isBookMarkExist(String bookId, int chapterIndex, long progressPosition)
    {
        boolean result = false;

        // Example: chapterIndex 3 and progressPosition 1200 append AND chapterIndex=3 AND
        // progressPosition=1200 to the bound bookId test.
        String sql = "SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime FROM book_bookmarks WHERE bookId=?"
                + " AND chapterIndex=" + chapterIndex + " AND progressPosition=" + progressPosition;

        try
        {
            GenericRawResults<String[]> results = dao.queryRaw(sql, String.valueOf(bookId));
            if (results != null)
            {
                // getResults reads every matching row into a list; one or more rows means the
                // bookmark exists.
                int n = results.getResults().size();
                if (n > 0)
                {
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public void delete(String bookId, int chapterIndex, long progressPosition)
    {
        // Removes every bookmark at this book, chapter and position. Only SQLException is caught,
        // so other exceptions reach the caller.
        String sql = "DELETE FROM book_bookmarks WHERE bookId=? AND chapterIndex=" + chapterIndex
                + " AND progressPosition=" + progressPosition;

        try
        {
            dao.executeRaw(sql, String.valueOf(bookId));
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public boolean insert(BookMarks bookMarks)
    {
        try
        {
            // Saves by id: a BookMarks whose id is already stored replaces that row.
            dao.createOrUpdate(bookMarks);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // ----------------------------------ReaderRecord-----------------------------//
    public List<ReaderRecord> queryUnSendAll()
    {
        List<ReaderRecord> data = new ArrayList<ReaderRecord>();
        try
        {
            // Selects the records still flagged as not sent.
            Where<ReaderRecord, Integer> queryBuilder = dao.queryBuilder().where().eq("isSend", false);
            data.addAll(queryBuilder.query());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    public ReaderRecord queryReaderRecord(String idSelected)
    {
        try
        {
            // Returns only the first record for the book, in whatever order the database gives, or
            // null when there is none or on error.
            Where<ReaderRecord, Integer> queryBuilder = dao.queryBuilder().where().eq("bookId", idSelected);
            List<ReaderRecord> data = queryBuilder.query();
            if (data != null && !data.isEmpty())
                return data.get(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public boolean updateReaderRecord(ReaderRecord mReaderRecord)
    {
        try
        {
            dao.update(mReaderRecord);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }

    public boolean insert(ReaderRecord mReaderRecord)
    {
        boolean flag = false;
        try
        {
            // Skips the write when a record with the same bookId and chapterIndex exists. Example:
            // with (A, 2) stored, inserting (A, 2) stores nothing and returns false, while (A, 3)
            // is saved and returns true.
            List<ReaderRecord> data = dao.queryBuilder().where().eq("bookId", mReaderRecord.getBookId())
                    .and().eq("chapterIndex", mReaderRecord.getChapterIndex()).query();
            if (data == null || data.isEmpty())
            {
                dao.createOrUpdate(mReaderRecord);
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return flag;
    }

    public void updateSendFalg()
    {
        List<ReaderRecord> datas = new ArrayList<ReaderRecord>();
        try
        {
            // Marks every unsent record as sent with one update per row. An error part way leaves
            // the earlier rows flagged and the rest unsent.
            Where<ReaderRecord, Integer> queryBuilder = dao.queryBuilder().where().eq("isSend", false);
            datas = queryBuilder.query();
            for (ReaderRecord readerRecord : datas)
            {
                readerRecord.setSend(true);
                dao.update(readerRecord);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
