/*
 * Application subclass that, when the process starts, installs a default uncaught-exception
 * handler, starts the polling service if no instance is running, and registers the app with the
 * WeChat SDK. It keeps itself and its application context in static fields so other code can reach
 * them without a Context. It also reports the active network type and writes reading-progress
 * records through DaoColumn, updating the record for a bookId if one exists and inserting one
 * otherwise. It saves Serializable objects to private app files and reads them back. Private
 * helpers seed bookshelf and sort tables when empty, create the SQLite file and directories, and
 * copy cover images.
 */
package com.renroro.app.reader;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.exception.AppException;
import com.renroro.app.reader.service.PollingService;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.PollingUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class PocketreadingApplication extends Application {
    
    private boolean isInit;

    /**
     * Set in onCreate and returned by getContext, so it is null until the Application has been
     * created.
     */
    private static Context sContext;
    
    
    public static String cc = "";
    public static boolean isShortCut = false;
    public static String shortBookId;
    
    /**
     * Codes returned by getNetworkType; 0 means no active network. These are instance fields, so
     * callers need the application object to read them.
     */
    public final int NETTYPE_CMNET = 3;
    public final int NETTYPE_CMWAP = 2;
    public final int NETTYPE_WIFI = 1;
    
    /**
     * Assigned in onCreate before init runs, because init and the seeding helpers pass mApp as
     * their Context.
     */
    public static PocketreadingApplication mApp;
    public static boolean isActive = true;
    public static boolean isConnected = false;//判断网络是否连接
    
    /** {@inheritDoc} */
    public void onCreate()
    {
        super.onCreate();
        // Must come before init, which passes mApp to isServiceRunning.
        mApp = this;
        sContext = getApplicationContext();
        
        this.init();
    }
    
    /** {@inheritDoc} */
    public void onTerminate()
    {
    }
    
    /**
     * 安装异常处理器，启动轮询服务并注册微信
     */
    private void init()
    {
        // Installed first so that a crash in the rest of init reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        LogUtil.e("reader", "com.renroro.app.reader.service.PollingService1");
        // The service is looked up by this name string, so it must match the PollingService
        // class's full name for the check to find the running instance.
        if (!CommonUtil.isServiceRunning(mApp,
                "com.renroro.app.reader.service.PollingService"))
        {
            LogUtil.e("reader", "com.renroro.app.reader.service.PollingService");
            // Started only when the check above finds no running instance, so a second onCreate in
            // the same device session does not start it again.
            PollingUtils.startPollingService(this,
                    0,
                    PollingService.class,
                    "com.push_message.service.PollingService");
        }
        // The same app ID is used both to create the API object and to register it.
        String wxAppId = MetaDataUtil.getInstance().getWeiChatAppID(getApplicationContext());
        WXAPIFactory.createWXAPI(this, wxAppId, false).registerApp(wxAppId);
    }
    
    /**
     * 在书架数据库中插入4本书 :《邪恶的人》《用女有毒》《爱人的心》《美丽传送》
     * <br>需要准备书封面
     */
    private void initBookShelfItems()
    {
        DaoColumn dao = new DaoColumn(mApp, BookColumn.class);

        List<BookColumn> bookColumns = dao.queryAll();
        // Seeds only when the query returns null or no rows, so repeated calls do not insert
        // duplicates.
        if(bookColumns == null || bookColumns.size() == 0){
            BookColumn bookColumn = new BookColumn();
            bookColumn.setId("00001");
            bookColumn.setAuthor("黄易");
            // The cover path points into BOOKSHELF_FILE_ROOT, where copyImages places the asset
            // images, so the named png files must exist there.
            bookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "aoqi.png");
            bookColumn.setName("邪恶的人");
            bookColumn.setFile_format("text");
            
            BookColumn bookColumn2 = new BookColumn();
            bookColumn2.setId("00002");
            bookColumn2.setAuthor("古龙");
            bookColumn2.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "wudao.png");
            bookColumn2.setName("用女有毒");
            bookColumn2.setFile_format("text");
            
            BookColumn bookColumn3 = new BookColumn();
            bookColumn3.setId("00003");
            bookColumn3.setAuthor("西红柿");
            bookColumn3.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "xiee.png");
            bookColumn3.setName("爱人的心");
            bookColumn3.setFile_format("text");
            
            BookColumn bookColumn4 = new BookColumn();
            bookColumn4.setId("00004");
            bookColumn4.setAuthor("小孩");
            bookColumn4.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + "yishou.png");
            bookColumn4.setName("美丽传送");
            bookColumn4.setFile_format("text");
            
            // Four rows are inserted with ids "00001" to "00004", each with file format "text".
            dao.insertCreate(bookColumn);
            dao.insertCreate(bookColumn2);
            dao.insertCreate(bookColumn3);
            dao.insertCreate(bookColumn4);
        }
        
    }
    
    private void initBookShelfSort()
    {
        DaoColumn dao = new DaoColumn(mApp, BookSortColumn.class);
        
        List<BookSortColumn> bookSortColumns = dao.queryBookSortAll();

        // Same seed-when-empty rule; the sort ids are "0", "1" and "2", with names taken from
        // string resources.
        if(bookSortColumns == null || bookSortColumns.size() == 0){
            BookSortColumn bookSortColumn = new BookSortColumn();
            bookSortColumn.setSort_id("0");
            bookSortColumn.setSort_name(getString(R.string.all));
            
            BookSortColumn bookSortColumn2 = new BookSortColumn();
            bookSortColumn2.setSort_id("1");
            bookSortColumn2.setSort_name(getString(R.string.online));
            
            BookSortColumn bookSortColumn3 = new BookSortColumn();
            bookSortColumn3.setSort_id("2");
            bookSortColumn3.setSort_name(getString(R.string.unsort));
            
            dao.insertCreate(bookSortColumn);
            dao.insertCreate(bookSortColumn2);
            dao.insertCreate(bookSortColumn3);
        }
        
    }
    
    private void creatSQLiteDb(){
        File file = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
        // Runs only when no database file exists; an existing file is left as is, so schema
        // changes in OrmDaoUtil.onCreate are not applied here.
        if(!file.exists()){
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
            
            OrmDaoUtil ormDaoUtil = new OrmDaoUtil(this);
            ormDaoUtil.onCreate(database);
            
            // The handle is closed once the schema has been created; later access opens the file
            // again.
            database.close();
        }
        
    }
    
    private void creatDirs(){
        // Runs only when external storage is present. An IOException is printed and not rethrown,
        // so later steps still run even if the directories are missing.
        if(StorageUtils.hasSdcard()){
            try {
                StorageUtils.mkdir();
                StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);
                StorageUtils.mkdir(StorageUtils.LOG_ROOT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
 
    private void copyImages(){
        // Copies the asset folder "image" into the bookshelf root, where the seeded cover paths
        // point.
        StorageUtils.copyAssets(mApp, "image", StorageUtils.BOOKSHELF_FILE_ROOT);
    }

    /**
     * 获得当前的网络连接特征 0，没有网络  1，wifi  2，wap  3，net
     */
    public int getNetworkType()
    {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  
        // No active network gives 0.
        if (networkInfo == null)
            return netType;

        int nType = networkInfo.getType();  

        // On mobile the extra info is matched case-insensitively; for example "CMNET" lowercases
        // to "cmnet" and gives 3, "cmwap" gives 2, and empty extra info leaves 0. Types other than
        // mobile and wifi also give 0.
        if (nType == ConnectivityManager.TYPE_MOBILE)
        {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo) )  
            {
                if (extraInfo.toLowerCase().equals("cmnet"))
                    netType = NETTYPE_CMNET;
                else
                    netType = NETTYPE_CMWAP;
            }
        }
        else if (nType == ConnectivityManager.TYPE_WIFI)
        {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }
    
    /**
     * 插入数据到阅读数据库
     */
    public void insertBook(String bookId, String bookName, String author, int currentChapter,
            int lasChapter, boolean isBuy, String coverUrl, boolean isLocal, String bookPath)
    {
        
        DaoColumn dao = new DaoColumn(this, ReaderRecord.class);
        // At most one record per bookId is looked up; its presence decides between update and
        // insert.
        ReaderRecord readerRecord = dao.queryReaderRecord(bookId);
        
        // 数据库有断点
        if (readerRecord != null)
        {
            readerRecord.setBookId(bookId);
            readerRecord.setBookName(bookName);
            readerRecord.setAuthor(author);
            // For an existing record the saved chapter changes only when currentChapter is not 1
            // and does not exceed lasChapter. With a saved chapter of 5 and lasChapter 20: passing
            // 1 keeps 5, passing 8 stores 8, and passing 25 keeps 5. Progress is not touched here.
            if (currentChapter != 1 && currentChapter <= lasChapter)
            {
                readerRecord.setChapterIndex(currentChapter);
            }
            readerRecord.setMaxChapterIndex(lasChapter);
            readerRecord.setChapTotalBuy(isBuy);
            readerRecord.setBookCoverUrl(coverUrl);
            // The send flag is reset to false on every write, and the read time is set to now.
            readerRecord.setSend(false);
            readerRecord.setLocal(isLocal);
            readerRecord.setDes(bookPath);
            readerRecord.setReadTime(System.currentTimeMillis());
            
            dao.updateReaderRecord(readerRecord);
            
        }
        else
        {
            readerRecord = new ReaderRecord();
            
            readerRecord.setBookId(bookId);
            readerRecord.setBookName(bookName);
            readerRecord.setAuthor(author);
            // A new record takes currentChapter as given, even 1 or a value above lasChapter.
            readerRecord.setChapterIndex(currentChapter);
            readerRecord.setMaxChapterIndex(lasChapter);
            readerRecord.setBookCoverUrl(coverUrl);
            readerRecord.setSend(false);
            readerRecord.setLocal(isLocal);
            readerRecord.setDes(bookPath);
            readerRecord.setChapTotalBuy(isBuy);
            readerRecord.setReadTime(System.currentTimeMillis());
            dao.insert(readerRecord);
        }
        // Reached after either branch, so the DAO is closed whether the record was updated or
        // inserted.
        dao.close();
    }
    
    /**
     * 进入阅读页，强制刷新阅读数据库
     */
    public void jump2Chapter(String bookId, String bookName, String author, int currentChapter,
            int lasChapter, boolean isBuy, String coverUrl, boolean isLocal, String bookPath)
    {
        
        DaoColumn dao = new DaoColumn(this, ReaderRecord.class);
        ReaderRecord readerRecord = dao.queryReaderRecord(bookId);
        
        // 数据库有断点
        if (readerRecord != null)
        {
            readerRecord.setBookId(bookId);
            readerRecord.setBookName(bookName);
            readerRecord.setAuthor(author);
            // Unlike insertBook, the chapter is always overwritten and the progress reset to 0, so
            // the reader opens at the start of the requested chapter.
            readerRecord.setChapterIndex(currentChapter);
            readerRecord.setProgress(0);
            readerRecord.setMaxChapterIndex(lasChapter);
            readerRecord.setChapTotalBuy(isBuy);
            readerRecord.setBookCoverUrl(coverUrl);
            readerRecord.setSend(false);
            readerRecord.setLocal(isLocal);
            readerRecord.setDes(bookPath);
            readerRecord.setReadTime(System.currentTimeMillis());
            
            dao.updateReaderRecord(readerRecord);
            
        }
        else
        {
            readerRecord = new ReaderRecord();
            
            readerRecord.setBookId(bookId);
            readerRecord.setBookName(bookName);
            readerRecord.setAuthor(author);
            readerRecord.setChapterIndex(currentChapter);
            readerRecord.setProgress(0);
            readerRecord.setMaxChapterIndex(lasChapter);
            readerRecord.setBookCoverUrl(coverUrl);
            readerRecord.setSend(false);
            readerRecord.setLocal(isLocal);
            readerRecord.setDes(bookPath);
            readerRecord.setChapTotalBuy(isBuy);
            readerRecord.setReadTime(System.currentTimeMillis());
            dao.insert(readerRecord);
        }
        dao.close();
    }
    
    /**
     * 设置可序列化数据到缓存
     * 
     * @param ser
     * @param file
     */
    public boolean saveObject(Serializable ser, String file)
    {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            // MODE_PRIVATE writes into the app's private files directory and replaces any earlier
            // content of the same file.
            fos = openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after the write and flush succeed; any exception leaves the result false.
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // oos or fos may still be null if opening failed; the resulting exception is
                // swallowed by the empty catch, so closing never throws.
                oos.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }
    
    /**
     * 从缓存读取可序列化数据
     * 
     * @param file
     */
    public Serializable readObject(String file)
    {
        // A missing file returns null without opening a stream.
        if (!isExistDataCache(file))
            return null;
        
        // Stays null on any read failure, so callers get null both for a missing cache and for a
        // bad one.
        Serializable serializable = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try
        {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            serializable = (Serializable) ois.readObject();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException)
            {
                File data = getFileStreamPath(file);
                data.delete();
            }
        }
        finally
        {
            try
            {
                ois.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                fis.close();
            }
            catch (Exception e)
            {
            }
        }
        return serializable;
    }
    
    /**
     * 判断缓存是否已存在
     * 
     * @param cachefile
     */
    public boolean isExistDataCache(String cachefile)
    {
        boolean exist = false;
        // getFileStreamPath resolves the name in the same private directory that openFileOutput
        // and openFileInput use.
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }
    
    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext()
    {
        return sContext;
    }

}
