/*
 * Splash screen that prepares local storage on first run and then opens HomeActivity. An AsyncTask
 * runs init off the main thread, and init does nothing when FILE_ROOT already exists. Otherwise it
 * clears storage, creates the directories and the bookshelf SQLite database, and copies the
 * bundled cover images and books from assets. It then builds a catalogue for each book and seeds
 * the default shelf categories and books. onPostExecute posts a delayed message, and after
 * initLoadMillis the handler starts HomeActivity and finishes this screen.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class InitActivity extends Activity {
    private Context mContext;
    private Handler mHandler;
    private String bookId = "00005";
    /**
     * Filled by createBooks from the "books" asset listing and read by initBookShelfItems, so
     * createBooks must run first. It stays null if the listing fails.
     */
    String[] bookIds;
    private long bookLenght = 0;
    /**
     * Delay in milliseconds between the end of setup and the switch to HomeActivity.
     */
    private final long initLoadMillis = 1000;
    String fileName = "";
    private final String TAG = InitActivity.class.getName();


    public void BaseActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将Activity加入Manager集合
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.init_layout);


        // Created on the main thread before the task starts, so onPostExecute can post to it and
        // the activity switch runs on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startActivity(new Intent(mContext, HomeActivity.class));
                finish();
                super.handleMessage(msg);
            }

        };

        asyncTask.execute();

    }

    /**
     * An AsyncTask instance can run only once, so each activity instance holds its own.
     */
    AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {

        @Override
        protected Void doInBackground(String... params) {
            init();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setLoadingMillis();
            super.onPostExecute(result);
        }

    };

	/* 首次加载数据完成后，设置等待页面停留时间
	 */

    private void setLoadingMillis() {
        // The message's what value of 0 is not checked; any message triggers the switch.
        mHandler.sendEmptyMessageDelayed(0, initLoadMillis);
    }

    /**
     * 创建文件夹,  图片文件和book文件夹
     */
    private void creatDirs() {
        try {
            // Directories are made only when external storage is present. An IOException is logged
            // and setup continues.
            if (StorageUtils.hasSdcard()) {
                StorageUtils.mkdir();
                StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);
                StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT);
                StorageUtils.mkdir(StorageUtils.APK_DOWNLOAD_ROOT);
                StorageUtils.mkdir(StorageUtils.FONT_ROOT);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 拷贝字体
    private void copyFonts() {
        StorageUtils.copyAssets(mContext, "fonts", StorageUtils.FONT_ROOT
                + "/");
    }

    // 拷贝封面图片
    private void copyImages() {
        StorageUtils.copyAssets(mContext, "image",
                StorageUtils.BOOKSHELF_FILE_ROOT);
    }

    // 拷贝书籍
    private void copyBooks() {
        StorageUtils.copyAssets(mContext, "books",
                StorageUtils.ONLINE_FILE_ROOT);
    }

    // 为拷贝的书籍创建目录
    private void createBooks() {

        try {

            bookIds = getResources().getAssets().list("books");
            for (int i = 0, length = bookIds.length; i < length; i++) {

                String sourceBookId = bookIds[i];
                // Each asset name must contain a dot, because lastIndexOf returns -1 otherwise and
                // substring throws. For example, "12345.txt" becomes "12345", and its path is
                // ONLINE_FILE_ROOT + "12345" + book_down_suffix.
                sourceBookId = sourceBookId.substring(0,
                        sourceBookId.lastIndexOf("."));
                String path = StorageUtils.ONLINE_FILE_ROOT + sourceBookId
                        + BusinessUtil.book_down_suffix;
                StorageUtils.creatBookCatalogue(sourceBookId, path);

            }
        } catch (IOException e) {
        }
    }

    private void clear() {
        StorageUtils.deleteFile(new File(StorageUtils.FILE_ROOT));

    }

    private void creatSQLiteDb() {
        // The database is created only when its file is missing. OrmDaoUtil builds the schema on
        // the open handle, which is then closed.
        if (!new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH).exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                    OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);

            OrmDaoUtil ormDao = new OrmDaoUtil(this);
            ormDao.onCreate(db);
            db.close();
        }
    }

    private void init() {
        // A missing FILE_ROOT marks the first run. The steps run in order: the database is set up
        // before the seeding steps use it, and copyBooks runs before createBooks builds catalogues
        // for those books.
        if (!new File(StorageUtils.FILE_ROOT).exists()) {
            // 1.清空内存中数据
            clear();
            // 2.创建文件
            creatDirs();
            creatSQLiteDb();
            // 3.拷贝封面图片
            copyImages();
            // 4.拷贝书籍
            copyBooks();

            createBooks();
            // 5.创建分类目录
            initBookShelfSort();
            // 6.创建书架中默认的书
            initBookShelfItems();
        }

    }

    /**
     * 初始化分类
     */
    private void initBookShelfSort() {
        DaoColumn column = new DaoColumn(mContext, BookSortColumn.class);
        List<BookSortColumn> bookSorts = column.queryBookSortAll();
        // Seeds the categories with ids "0", "1" and "2" only when the table is empty, so a
        // repeated init adds no duplicates.
        if (bookSorts == null || bookSorts.size() == 0) {
            BookSortColumn all = new BookSortColumn();
            all.setSort_id("0");
            all.setSort_name(getString(R.string.all));
            BookSortColumn online = new BookSortColumn();
            online.setSort_id("1");
            online.setSort_name(getString(R.string.online));
            BookSortColumn unsort = new BookSortColumn();
            unsort.setSort_id("2");
            unsort.setSort_name(getString(R.string.unsort));

            // 循环插入
            column.insertCreate(all);
            column.insertCreate(online);
            column.insertCreate(unsort);
        }
    }

    /**
     * 初始化书架数据
     */
    private void initBookShelfItems() {
        DaoColumn column = new DaoColumn(mContext, BookColumn.class);
        List<BookColumn> books = column.queryAll();
        // Seeds only when the shelf is empty and assets listed books. It takes its ids from the
        // first two asset names with their extensions stripped, so it expects at least two
        // entries.
        if ((books == null || books.size() == 0)
                && (bookIds != null && bookIds.length != 0)) {

            String impotStr = ".";
            BookColumn kingBook = new BookColumn();
            kingBook.setId(bookIds[0].substring(0,
                    bookIds[0].lastIndexOf(impotStr)));
            kingBook.setAuthor("桃墨曦");
            // This cover is expected among the images that copyImages placed under
            // BOOKSHELF_FILE_ROOT.
            kingBook.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "31491119.jpg");
            kingBook.setName("王爷，请躺好");
            kingBook.setFile_format("text");

            BookColumn loveBook = new BookColumn();
            loveBook.setId(bookIds[1].substring(0,
                    bookIds[1].lastIndexOf(impotStr)));
            loveBook.setAuthor("甯觅");
            loveBook.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "31491211.jpg");
            loveBook.setName("霸爱");
            loveBook.setFile_format("text");

            // 循环插入
            column.insertCreate(kingBook);
            column.insertCreate(loveBook);

        }

    }

}
