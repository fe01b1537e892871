/*
 * Device tests, run with an Android Context, that exercise the reader's storage, JSON, compression
 * and database helpers against fixed book ids and files on external storage. The cases write
 * fixtures or print and log results without asserting, so each passes unless something throws.
 * JUnit 3 runs only public methods whose names start with "test", so getAddBookDir runs only when
 * called by hand.
 */
package com.renroro.app.reader.utils;

import android.os.Environment;
import android.test.AndroidTestCase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookDirList;
import com.renroro.app.reader.dao.beans.BookDirTest;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.bean.DownZipInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Test extends AndroidTestCase {
    /**
     * Reads bookinfo.txt for book 0006-1, the same id testAddBookDir saves under, and prints each
     * parsed chapter. A missing file does nothing.
     */
    public void getAddBookDir() {

        String str = "";
        BookDirList bookDirList;
        File catalogFile = new File(
                StorageUtils.ONLINE_FILE_ROOT + "/0006-1" + "/bookinfo.txt");
        if (catalogFile.exists()) {

            try {
                byte[] bookData = FileUtils.getFileBytes(catalogFile);
                str = new String(bookData, "UTF-8");// 将得到的字节转换为String类型数据
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If reading failed, str is still empty here and is passed to the parser as is.
            bookDirList = BookDirList.parseJson2Obj(str);

            if (null != bookDirList && null != bookDirList.getChapterList()) {
                System.out.println("bookDirList.getChapterList().size():::"
                        + bookDirList.getChapterList().size());

                for (BookDir bookDir : bookDirList.getChapterList()) {
                    System.out.println(bookDir.toString());
                }
            }
        }
    }

    /**
     * Builds 2,000 chapter entries whose positions grow by 4,111, from 4,111 up to 8,222,000. They
     * are serialized with Gson and saved for book 0006-1.
     */
    public void testAddBookDir() {

        BookDirList bookDirList = new BookDirList();
        List<BookDir> list = new ArrayList<BookDir>();
        long lenth = 0l;
        for (int i = 0; i < 2000; i++) {
            lenth += 4111l;
            BookDir bookDir = new BookDir();
            bookDir.setChapterid("200125");
            bookDir.setName("第二章 空中阅读");
            bookDir.setPosition(lenth);
            bookDir.setPrice(10.12);
            list.add(bookDir);
        }

        bookDirList.setVerCode(1);
        bookDirList.setChapterList(list);

        String str = new Gson().toJson(bookDirList);

        BookInfoUtils.saveChapterList2Txt(str, "0006-1");
    }

    /**
     * Uses the same 2,000 positions with the smaller BookDirTest bean, saved as a bare JSON array
     * for book 0006.
     */
    public void testAddBookDirTest() {
        List<BookDirTest> list = new ArrayList<BookDirTest>();

        long lenth = 0l;
        for (int i = 0; i < 2000; i++) {
            lenth += 4111l;
            BookDirTest bookDir = new BookDirTest();
            bookDir.setP(lenth);
            bookDir.setPrice(10.12);
            list.add(bookDir);
        }
        String str = new Gson().toJson(list);
        BookInfoUtils.saveChapterList2Txt(str, "0006");
    }

    /**
     * Logs whether CommonUtil.checkApkExist finds the fixed package name on this device.
     */
    public void testCheckApkExist() {
        LogUtil.e(
                "Test",
                "com.tencent.mm11----is install "
                        + CommonUtil.checkApkExist(getContext(),
                                "com.tencent.mm11"));
    }

    /**
     * Logs the integer FileUtils.checkFileOsType returns for 3.txt at the storage root.
     */
    public void testCheckBookOsType() {

        String path = Environment.getExternalStorageDirectory().getPath()
                + "/3.txt";
        int result = FileUtils.checkFileOsType(path);
        LogUtil.e("Test", "result:" + result);
    }

    public void testCutFile() {
        String bookName = "功夫神医";
        // 本地书籍文件
        String localBookPath = Environment.getExternalStorageDirectory()
                + "/" + bookName + ".txt";
    }

    /**
     * Renames chapter files in book 35492446's folder from numeric names to chapter indexes. For i
     * = 1, the pair 35492459_1 maps 35492459.kz to 1.kz, and so on through i = 175.
     */
    public void testDownZipInfo() {

        List<DownZipInfo.DownZip> list = new ArrayList<DownZipInfo.DownZip>();

        String nameHas = "";
        for (int i = 1; i < 176; i++) {
            DownZipInfo.DownZip downZip = new DownZipInfo.DownZip();
            downZip.setChapterFileName((35492458 + i) + ".kz");
            downZip.setChapterIndex(i + ".kz");
            downZip.setDownStatus("success");
            list.add(downZip);
            // Pairs are joined as old_new#, so the string ends with '#'.
            nameHas += (35492458 + i) + "_" + i + "#";
        }

        String[] nameHasArr = nameHas.split("#");

        for (int i = 0; i < nameHasArr.length; i++) {

            // Skips empty pieces between separators; split already drops the trailing one.
            if (TextUtils.isEmpty(nameHasArr[i])) {
                continue;
            }
            String[] nameArr = nameHasArr[i].split("_");

            String oldFileName = nameArr[0];
            String newFileName = nameArr[1];
            String bookId = "35492446";

            // Files not present in the folder are skipped without a message.
            File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/"
                    + oldFileName + ".kz");
            if (file.exists()) {
                file.renameTo(new File(StorageUtils.ONLINE_FILE_ROOT + bookId
                        + "/" + newFileName + ".kz"));
                file.delete();
            }
        }
    }

    /**
     * Logs the first-chapter file name BookFreeRead reports for a fixed book id.
     */
    public void testGetFirstChapterFileName() {
        String bookId = "35024184";
        BookFreeRead bookFreeRead = new BookFreeRead();
        String fileName = bookFreeRead.getFirstChapterFileName(bookId);
        LogUtil.e("Test-testGetFirstChapterFileName", "fileName:" + fileName);
    }

    /**
     * Runs CommonUtil.getTxtType on a .kz file at the storage root; the outcome is not checked.
     */
    public void testGetTxtType() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/31982019.kz";

        CommonUtil.getInstance();
        CommonUtil.getTxtType(getContext(), path);
    }

    /**
     * Decodes a cover image from a fixed absolute path at 100 by 125.
     */
    public void testImageLoader() {
        String path = "/storage/sdcard0/pocket_read/book/36105567.jpg";
        ImageLoaderLocal.getLoacalBitmap(path, 100, 125);
    }

    /**
     * Inserts a bookmark for book 003 at chapter index 2, progress 10002, through DaoColumn.
     */
    public void testInsertBookMarks() {
        DaoColumn dao = new DaoColumn(getContext(), BookMarks.class);
        BookMarks bookMarks = new BookMarks();
        bookMarks.setBookId("003");
        bookMarks.setChapter("第4章");
        bookMarks.setChapterIndex(2);
        bookMarks.setCreateTime("08-12 15:31");
        bookMarks.setProgressPosition(10002l);
        bookMarks.setSummary("hahhahahhahah ");

        dao.insert(bookMarks);
    }

    /**
     * Prints whether a bookmark for book 003, chapter index 2, position 100002 exists.
     */
    public void testIsBookMarkExist() {
        DaoColumn dao = new DaoColumn(getContext(), BookMarks.class);
        if (dao.isBookMarkExist("003", 2, 100002l)) {
            System.out.println("该书签已存在");
        } else {
            System.out.println("该书签不存在");
        }
    }

    /**
     * Prints every bookmark stored for book 00005.
     */
    public void testQueryAllBookMarks() {
        DaoColumn dao = new DaoColumn(getContext(), BookMarks.class);

        List<BookMarks> list = dao.queryAllBookMarks("00005");

        for (BookMarks bookMarks : list) {
            System.out.println(bookMarks.toString());
        }

    }

    /**
     * Times FileUtils.readFileByLines on a text file. Milliseconds are divided by 1000 using
     * integer division, so 2,500 ms logs as 2.
     */
    public void testReadLine() {
        long start = System.currentTimeMillis();
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/大主宰.txt";
        PocketreadingApplication application = (PocketreadingApplication) getContext()
                .getApplicationContext();
        FileUtils.readFileByLines(application, path);

        long lenth = System.currentTimeMillis() - start;
        LogUtil.e("testReadLine", "testReadLine---durtion:" + (lenth / 1000));
    }

    /**
     * Inserts a reading record, then queries it back by book id and prints it when found.
     */
    public void testReaderRecord() {
        DaoColumn dao = new DaoColumn(getContext(), ReaderRecord.class);

        ReaderRecord bean = new ReaderRecord();
        bean.setBookId("35492446");
        bean.setBookName("绝世武神");
        bean.setAuthor("中国大兵");
        bean.setChapterIndex(1);
        bean.setMaxChapterIndex(600);
        bean.setSend(true);
        bean.setChapTotalBuy(false);
        bean.setReadTime(System.currentTimeMillis());
        dao.insert(bean);

        ReaderRecord bean1 = dao.queryReaderRecord(bean.getBookId());

        if (null != bean1) {
            System.out.println(bean1.toString());
        }

    }

    /**
     * Resets target folders 1 and 2 at the storage root; only 1.gz is extracted, into folder 1.
     */
    public void testUpzipFile() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/1.gz";
        String text = Environment.getExternalStorageDirectory().getPath() + "/1";

        String path1 = Environment.getExternalStorageDirectory().getPath()
                + "/2.gz";
        String text1 = Environment.getExternalStorageDirectory().getPath() + "/2";

        File file = new File(text);
        if (file.exists()) {
            file.delete();
        }
        file.mkdirs();
        
        File file1 = new File(text1);
        if (file1.exists()) {
        	file1.delete();
        }
        file1.mkdirs();
        
        try {
            CompressUtil.upzipFile(path, text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
