/*
 * Drives reading of an online book: it asks the server whether a chapter can be downloaded,
 * downloads the archive, unpacks it into the book's folder under the online storage root, and then
 * either opens the page-turning reader or broadcasts that the download is done. The pre-download
 * response handler parses the server reply and chooses among direct download, automatic purchase,
 * the order screen, the login dialog or a failure broadcast. Downloads report back through the
 * main handler, whose message codes 0, 1, -1 and -10 select the unpack, already-present, failure
 * and batch-end paths. Every step reads the shared fields context, bookId and chapId, so
 * init(context, bookId) has to run before any request. The chapter helpers at the end read
 * bookinfo.txt to work out which chapter numbers are still missing on disk.
 */
package com.renroro.app.reader.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDirTest;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.http.ResponseCodes;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.ui.OrderInfoActivity;
import com.renroro.app.reader.ui.ShowDialogActivity;
import com.renroro.app.reader.utils.BookInfoUtils;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 在线免费书籍阅读
 */
public class BookFreeRead implements BookReadInterface {
    /**
     * Book whose folder under ONLINE_FILE_ROOT every path in this class is built from; init,
     * preDownLoad and setBookId replace it before it is used.
     */
    private String bookId = "172100";

    /**
     * Separate reader for the same book, created after a successful unpack when collection is
     * requested, so it can fetch chapter 1 for the shelf.
     */
    private BookCollectRead mBookCollectRead;

    /**
     * Last parsed pre-download or purchase reply; the onSuccess branches read its isNeedBuy, book
     * info and buy info from here.
     */
    private BookDownInfoResp mBookDownInfoResp;

    private String mobilenumber = "172100";

    /**
     * 类型
     */
    private String type = "0";

    /**
     * 章节id
     */
    private String chapId = "3";

    /** 请求下载的章节id  */
    private String mIsEChapId = "";

    private long startTime;

    private long endTime;

    /**
     * The last two arguments given to DownloadTask; whole-book and single-chapter downloads pass
     * threadId, and actionDownLoadChapter passes threadChapterId instead.
     */
    String threadcount = "1";

    String threadId = "66";

    String threadChapterId = "67";

    /**
     * 下载类型
     */
    String downloadtype = "2";

    /**
     * Only stored by setParams and returned by getDownUrl; no download in this class reads it.
     */
    private String downUrl;

    /**
     * After a successful download, true opens the reader, while false only broadcasts down.over
     * together with the chapter number.
     */
    public boolean isJump2Activity = false;

    /**
     * Forwarded unchanged to the order screen as the isAutoVis extra.
     */
    private boolean isAutoVis;

    public boolean isShowLoading = true;

    /**
     * Used for broadcasts, toasts, starting activities and database access; it stays null until
     * init is called.
     */
    private Context context;

    /**
     * Receives the results of DownloadTask and of the response handler. Because the handler is
     * created without a Looper argument, it binds to the Looper of the thread that constructs this
     * object.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0: the download finished and msg.obj holds the archive path. The archive is
                // unpacked, the extracted files are renamed with the help of downinfo.txt, and the
                // archive is then removed.
                case 0:
                    CommonUtil.endTimePoint();
                    LogUtil.e("reader", "D : " + String.valueOf(CommonUtil.endTime - CommonUtil.startTime));
                    String zipPath = (String) msg.obj;
                    // Creates the book's directories before unzipping, so the extraction target
                    // already exists.
                    BusinessUtil.creatBookdirs(bookId);
                    CommonUtil.startTimePoint();
                    //开始解压
                    try {
                        CompressUtil.upzipFile(zipPath, StorageUtils.ONLINE_FILE_ROOT + bookId);
                        String userId = StorageUtils.getUserLoginInfo(context, "user_id");
                        // The archive carries a per-user downinfo.txt whose name is prefixed with
                        // the login user id. Its UTF-8 text drives changeFileName2Index, and the
                        // file is deleted once it has been used.
                        File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + userId + "downinfo.txt");
                        String mBookDownInfo = new String(FileUtils.getFileBytes(file), "UTF-8");
                        CompressUtil.changeFileName2Index(bookId, mBookDownInfo);
                        file.delete();
                    } catch (IOException e) {
                        // On any I/O error while unpacking, a failure broadcast goes out and the
                        // archive is removed. The break then skips collection and navigation.
                        sendDownFaile();
                        e.printStackTrace();
                        StorageUtils.delete(new File(zipPath));
                        break;
                    }

                    // The archive is also deleted on the success path, so only the unpacked files
                    // stay in the book folder.
                    StorageUtils.delete(new File(zipPath));
                    CommonUtil.endTimePoint();
                    LogUtil.e("reader", "E : " + String.valueOf(CommonUtil.endTime - CommonUtil.startTime));
                    // Collection runs before navigation, so the shelf request is sent before the
                    // reader opens.
                    if (isNeedCollect) {
                        bookCollectRead();
                    }
                    if (isJump2Activity) {
                        // load.over is broadcast before the reader activity starts; down.over in
                        // the else branch carries the chapter number instead.
                        Intent intent = new Intent();
                        intent.setAction("com.kongzhong.reader.load.over");
                        context.sendBroadcast(intent);
                        bookReaderActvity();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("chapterPositionStr", chapId);
                        intent.setAction("com.kongzhong.reader.down.over");
                        context.sendBroadcast(intent);
                    }
                    break;
                // Code 1 comes from actionDownLoad when the chapter is already on disk. It ends
                // the same way as code 0 but skips unpacking and collection.
                case 1:
                    if (isJump2Activity) {
                        Intent intent = new Intent();
                        intent.setAction("com.kongzhong.reader.load.over");
                        context.sendBroadcast(intent);
                        bookReaderActvity();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("chapterPositionStr", chapId);
                        intent.setAction("com.kongzhong.reader.down.over");
                        context.sendBroadcast(intent);
                    }
                    break;
                case -1:
                    // Code -1 reports a failed download through sendDownFaile, so the chapter
                    // number travels with the broadcast.
                    sendDownFaile();
                    break;
                case -10:
                    // Code -10 is posted by onSuccess at the start of every successful HTTP reply;
                    // it turns into the batch-download-end broadcast.
                    sendBroadcastBatchDownActEnd();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 书籍目录下载成功后进行收藏阅读
     */
    private void bookCollectRead() {
        // Uses a new BookCollectRead for the same book with chapter 1 and hints enabled. It
        // creates the folder and requests chapter 1 only when the book is not yet a shelf item,
        // using the first entry of read_book_downloadtype as the type.
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(context, bookId);
        mBookCollectRead.setChapId("1");
        mBookCollectRead.setHint(true);
        String mobileOrEamil = StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
        // A missing phone number becomes an empty string, so the request always gets a non-null
        // value.
        if (mobileOrEamil == null) {
            mobileOrEamil = "";
        } else {
            mobileOrEamil = StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
        }
        String type = BusinessUtil.read_book_downloadtype[0];
        if (!mBookCollectRead.isBookShelfItemEx()) {
            mBookCollectRead.mkBookdir();
            mBookCollectRead.preDownLoad(mobileOrEamil, bookId, "1", "1", type);
        }
    }

    /**
     * 预备下载，获取下载链接
     */
    public void preDownLoad(final String mobilenumber, String bookId, String mIsEChapId, String type,
                            String downloadtype) {
        // The arguments are stored before the request is sent because the response handler and
        // actionDownLoad later read bookId, mIsEChapId and downloadtype from these fields.
        // startTimePoint starts the timing that is logged as "B".
        this.type = type;
        this.downloadtype = downloadtype;
        this.mobilenumber = mobilenumber;
        this.bookId = bookId;
        this.mIsEChapId = mIsEChapId;
        CommonUtil.startTimePoint();
        RequestHttpClient.getInstance().bookDownLoad(new PreDownLoadResponseHandler(context), mobilenumber, bookId,
                mIsEChapId, type, downloadtype);
    }

    /**
     * 真正下载请求方法
     */
    public void actionDownLoad(String mDownUrl) {
        //判断本地书籍是否下载
        if (BusinessUtil.isExBookChapter(bookId, mIsEChapId)) {
            // If the chapter named by mIsEChapId already exists locally, no network call is made
            // and code 1 leads straight to the reader or the done broadcast.
            handler.sendEmptyMessage(1);
        } else {
            CommonUtil.startTimePoint();
            // The archive name includes the current time in milliseconds, so downloads started at
            // different moments write to separate files. The handler's code 0 path then unpacks
            // and deletes that file.
            new DownloadTask(context, handler).execute(mDownUrl,
                    StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis() + "ChapBatAuthWithPD.gz",
                    threadcount, threadId);
        }
    }

    /**
     * 批量下载
     *
     * @param mDownUrl
     */
    public void actionAllDownLoad(String mDownUrl) {
        // 不记录包含用户凭据的查询参数
        int queryStart = mDownUrl == null ? -1 : mDownUrl.indexOf('?');
        // Logs only the part before '?'. For example, "a/b.jsp?x=1" is logged as "a/b.jsp", and a
        // null URL is logged as "null".
        LogUtil.e("reader", "mDownUrl :" + (queryStart >= 0 ? mDownUrl.substring(0, queryStart) : mDownUrl));
        CommonUtil.startTimePoint();
        // Unlike actionDownLoad, there is no local-existence check; the result goes through the
        // same handler codes.
        new DownloadTask(context, handler).execute(mDownUrl, StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()
                + "ChapBatAuthWithPD.gz", threadcount, threadId);
    }

    /**
     * Runs DownloadTask on a new thread and routes its result to handlerChapter. The fixed archive
     * name ChapBatAuthPD.gz is the same path that handlerChapter unpacks and deletes.
     */
    public void actionDownLoadChapter(final String mDownUrl) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                new DownloadTask(context, handlerChapter).execute(mDownUrl, StorageUtils.ONLINE_FILE_ROOT
                        + "ChapBatAuthPD.gz", threadcount, threadChapterId);
            }
        }).start();
    }

    /**
     * Only code 0 counts as success. The fixed archive is deleted whatever the outcome, and the
     * totalChpaterload.over broadcast is sent only when unpacking also succeeded; a failure sends
     * no broadcast.
     */
    private Handler handlerChapter = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean ok = msg.what == 0;
            if (ok) {
                try {
                    CompressUtil.upzipFile(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz", StorageUtils.ONLINE_FILE_ROOT
                            + bookId);
                } catch (IOException e) {
                    ok = false;
                    e.printStackTrace();
                }
            }
            StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz"));
            if (ok) {
                Intent intent = new Intent();
                intent.setAction("com.kongzhong.reader.totalChpaterload.over");
                context.sendBroadcast(intent);
            }
        }
    };

    /**
     * 跳转阅读界面
     */
    public void bookReaderActvity() {
        // Kept as the entry point; it delegates entirely to bookReaderActvity1New.
        bookReaderActvity1New();
    }

    /**
     * 新的阅读器初始化
     */
    public void bookReaderActvity1New() {
        // Builds the TurnPageActivity intent. Without bookinfoall.txt, the arrays stay null and
        // the first chapter's file name is passed instead. With the file, its JSON list supplies
        // the byte offsets, prices and ids of the chapters.
        String title = "";
        long[] chapterPositionList = null;
        double[] priceList = null;
        String[] chapterIdList = null;
        String[] chapterNameList = null;
        // Placeholder length, used only when no chapter directory exists to give the real end
        // offset.
        long bookLenght = 1000000000;
        File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt");
        if (!file.exists()) {
            bookLenght = 1000000000;
            // In this branch the reader gets no offset arrays, only the name of the first content
            // file in the book folder.
            title = getFirstChapterFileName(bookId);
            Intent intent = new Intent(context, TurnPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 已打开的阅读页换到这一章
            intent.putExtra("bookId", bookId);
            intent.putExtra("bookLenght", bookLenght);
            intent.putExtra("positionList", chapterPositionList); // 字节偏移数组
            intent.putExtra("priceList", priceList); // 章节价格数组
            intent.putExtra("chapterIdList", chapterIdList); // 章节id数组
            intent.putExtra("firstChapterName", title); // 第一章的文件名
            if (chapterNameList != null)
                intent.putExtra("chapterNameList", chapterNameList); // 章节名数组
            intent.putExtra("isChapTotalBuy", isChapTotalBuy);
            // chapId must be numeric, otherwise parseInt throws. For example, "3" becomes index 2;
            // this branch does not check an upper bound.
            int chapId_ = Integer.parseInt(chapId) - 1;
            intent.putExtra("curPosition", chapId_); // 当前章节下标
            // The long reading position is narrowed to int, so values above Integer.MAX_VALUE
            // wrap.
            intent.putExtra("curChapterPosition", (int) progressPosition); // 章节内阅读位置
            context.startActivity(intent);
        } else {
            String bookinfoall = "";
            try {
                byte[] bookinfoallbuff = FileUtils.getFileBytes(file);
                // If reading fails, bookinfoall stays an empty string and is still handed to Gson.
                bookinfoall = new String(bookinfoallbuff, "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
            List<BookDirTest> bookDirlist = null;
            try {
                bookDirlist = new Gson().fromJson(bookinfoall, new TypeToken<List<BookDirTest>>() {
                }.getType());
            } catch (Exception e) {
                // On a parse error the unreadable file is deleted, so checkChpaterDownLoad reports
                // false afterwards and nothing is opened.
                Toast.makeText(context, "章节解析错误,请重新加载.", Toast.LENGTH_SHORT).show();
                if (file.exists())
                    file.delete();
                return;
            }
            // The emptiness check guards get(size-1). A trailing comma in the JSON array yields a
            // null last element, which would otherwise break getP below.
            if (bookDirlist != null && !bookDirlist.isEmpty() && bookDirlist.get(bookDirlist.size() - 1) == null) {
                bookDirlist.remove(bookDirlist.size() - 1);
                LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
            }
            int bookDirlistlen = bookDirlist == null ? 0 : bookDirlist.size();
            chapterNameList = BookInfoUtils.getChapterNameList(bookId);
            // The three arrays are parallel: index i holds chapter i's byte offset, price and id,
            // in file order.
            chapterPositionList = new long[bookDirlistlen];
            priceList = new double[bookDirlistlen];
            chapterIdList = new String[bookDirlistlen];
            if (bookDirlist != null && bookDirlist.size() != 0) {
                int position = 0;
                for (BookDirTest chapterPosition : bookDirlist) {
                    chapterPositionList[position] = chapterPosition.getP();
                    priceList[position] = chapterPosition.getPrice();
                    chapterIdList[position] = chapterPosition.getC();
                    position++;
                }
            } else {
                Toast.makeText(context, "章节目录不全，无法阅读", Toast.LENGTH_SHORT).show();
                return;
            }
            // The book length is the last entry's offset. For example, offsets [0, 5200, 11800]
            // give 11800. The list cannot be empty here because the empty case returned above.
            bookLenght = bookDirlist.size() != 0 ? bookDirlist.get(bookDirlist.size() - 1).p : 1;// 书籍字节终点位置
            Intent intent = new Intent(context, TurnPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 已打开的阅读页换到这一章
            intent.putExtra("bookId", bookId);
            intent.putExtra("bookLenght", bookLenght);
            intent.putExtra("positionList", chapterPositionList); // 字节偏移数组
            intent.putExtra("priceList", priceList); // 章节价格数组
            intent.putExtra("chapterIdList", chapterIdList); // 章节id数组
            if (chapterNameList != null)
                intent.putExtra("chapterNameList", chapterNameList); // 章节名数组
            intent.putExtra("isChapTotalBuy", isChapTotalBuy);
            int chapId_ = 0;
            chapId_ = Integer.parseInt(chapId) - 1;
            // An index past the last chapter resets to 0. For example, with 3 entries and chapId
            // "5", index 4 > 2 gives 0. An index of -1 from chapId "0" is not changed.
            if (chapId_ > (bookDirlist.size() - 1)) {
                chapId_ = 0;
            }
            intent.putExtra("curPosition", chapId_); // 当前章节下标
            intent.putExtra("curChapterPosition", (int) progressPosition); // 章节内阅读位置
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when bookinfo.txt exists in the book folder; an exception from the file
     * check yields false.
     */
    @Override
    public Boolean checkDownLoad() {
        try {
            File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfo.txt");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same check for bookinfoall.txt, the file bookReaderActvity1New parses for offsets and
     * prices.
     */
    public Boolean checkChpaterDownLoad() {
        try {
            File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfoall.txt");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void sendDownFaile() {
        // Carries the current chapId, unlike the failure broadcasts in the response handler, which
        // carry no chapter extra.
        Intent intent = new Intent();
        intent.putExtra("chapterPositionStr", chapId);
        intent.setAction("com.kongzhong.reader.down.faile");
        this.context.sendBroadcast(intent);
    }

    /**
     * 预下载响应类
     */
    class PreDownLoadResponseHandler extends CommonResponseHandler {

        /**
         * Shared by the pre-download request and the vippay purchase request, so a purchase reply
         * runs through the same branches in onSuccess.
         */
        public PreDownLoadResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // Posted before the reply is parsed, so the batch-end broadcast goes out for every
            // successful HTTP reply, whatever its content.
            handler.sendEmptyMessage(-10);
            LogUtil.e("reader", content);
            CommonUtil.endTimePoint();
            LogUtil.e("reader", "B : " + String.valueOf(CommonUtil.endTime - CommonUtil.startTime));
            // The parsed object is cast to BookDownInfoResp; a null result falls through to the
            // last else branch.
            mBookDownInfoResp = (BookDownInfoResp) parserGson(content, RequestManager.beansList.get(4));

            // Only infocode "0000" reaches the isNeedBuy branches. A not-logged-in code opens the
            // login dialog, and any other reply shows the server message and broadcasts both
            // load.over and down.faile.
            if (null != mBookDownInfoResp && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
                    && "0000".equals(mBookDownInfoResp.getInfocode())) {
                if ("0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 无需购买，直接下载
                    if (null != mBookDownInfoResp.mBookInfo
                            && !TextUtils.isEmpty(mBookDownInfoResp.mBookInfo.bookDownUrl)) {
                        // mBookInfo has to be assigned before checkBookOnclineTable, which reads
                        // its book type and update time.
                        mBookInfo = mBookDownInfoResp.mBookInfo;
                        CommonUtil.startTimePoint();
                        checkBookOnclineTable(bookId);
                        CommonUtil.endTimePoint();
                        LogUtil.e("reader", "C : " + String.valueOf(CommonUtil.endTime - CommonUtil.startTime));
                        actionDownLoad(mBookDownInfoResp.mBookInfo.bookDownUrl);
                    }

                } else if ("1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 需要购买
                    // 自动购买
                    if (!TextUtils.isEmpty(mBookDownInfoResp.mBookBuyInfo.auto_buy)
                            && "true".equalsIgnoreCase(mBookDownInfoResp.mBookBuyInfo.auto_buy)) {
                        String mobileOrEamil = StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
                        if (mobileOrEamil == null) {
                            mobileOrEamil = "";
                        } else {
                            mobileOrEamil = StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
                        }
                        prePayedDownLoad(mobileOrEamil, mBookDownInfoResp.mBookBuyInfo.bookId,
                                mBookDownInfoResp.mBookBuyInfo.chapId, "1", downloadtype);

                    } else if (BusinessUtil.isLogin(context)) {
                        Intent intent = new Intent(context, OrderInfoActivity.class);
                        intent.putExtra("buy_type", "3");
                        intent.putExtra("isAutoVis", isAutoVis);
                        intent.putExtra("isChapterRead", true);
                        intent.putExtra("bookBuyInfo", mBookDownInfoResp.mBookBuyInfo);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ShowDialogActivity.class);
                        context.startActivity(intent);
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intent);
                } else if ("-1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 余额不足

                    // Shows the low-balance notice and broadcasts load.over, without starting a
                    // download.
                    CommonUtil.showMoneyNotEnough(context);
                    Intent intent = new Intent();
                    intent.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intent);
                } else if ("2".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                    Intent intent = new Intent();
                    intent.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intent);
                }
            } else if (null != mBookDownInfoResp && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
                    && ResponseCodes.USER_NO_LOGIN.equals(mBookDownInfoResp.getInfocode())) {// 用户未登录
                // Not-logged-in reply: opens the login dialog and ends the loading state through
                // load.over.
                Intent intent = new Intent(context, ShowDialogActivity.class);
                context.startActivity(intent);
                Intent intent1 = new Intent();
                intent1.setAction("com.kongzhong.reader.load.over");
                context.sendBroadcast(intent1);
            } else {
                if (null != mBookDownInfoResp) {
                    // The server message is shown only if the reply parsed; both broadcasts are
                    // sent in either case.
                    Toast.makeText(context, mBookDownInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("com.kongzhong.reader.load.over");
                context.sendBroadcast(intent);
                Intent intent1 = new Intent();
                intent1.setAction("com.kongzhong.reader.down.faile");
                context.sendBroadcast(intent1);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // The failure broadcast here carries no chapter number. The toast uses the application
            // object, so it does not depend on the stored context, and the shared loading dialog
            // is dismissed before the superclass runs.
            LogUtil.e("reader", "onFailure_free");
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.down.faile");
            context.sendBroadcast(intent);
            Toast.makeText(PocketreadingApplication.mApp, "请求超时", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            super.onFailure(error, content);
        }

    }

    /**
     * 发送批量下载完成广播
     */
    private void sendBroadcastBatchDownActEnd() {
        // Triggered by handler code -10.
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.batchdownActEnd");
        context.sendBroadcast(intent);
    }

    public void setJump2Activity(boolean isJump2Activity) {
        this.isJump2Activity = isJump2Activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getDownUrl() {
        return downUrl;
    }

    /**
     * A replacement handler receives the results of later DownloadTask runs and the -10 post, so
     * the code 0/1/-1 handling above no longer applies to them.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setParams(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Writes the same chapId field as setChapId.
     */
    public void setScids(String scids) {
        chapId = scids;
    }

    public String getScids() {
        return chapId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void init(Context context, String bookId) {
        // Has to be called before any request or download, because the handlers, broadcasts and
        // database access all use this context.
        this.context = context;
        this.bookId = bookId;
    }

    @Override
    public void mkBookdir() {
        try {
            // A failure to create the folder is only printed, so callers are not told.
            StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getFirstChapterFileName(String bookId) {
        // Returns the first directory entry that is not temp.kz, bookinfoall.txt or bookinfo.txt.
        // listFiles gives no guaranteed order, and the result is "" when the path is not a
        // directory or holds only those three files.
        File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
        String chapterName = "";
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (File f : files) {
                chapterName = f.getName();
                if (chapterName.equals("temp.kz")
                        || chapterName.equals("bookinfoall.txt")
                        || chapterName.equals("bookinfo.txt")) {
                    continue;
                }
                return chapterName;
            }
        }
        return "";
    }

    public boolean isAutoVis() {
        return isAutoVis;
    }

    public void setAutoVis(boolean isAutoVis) {
        this.isAutoVis = isAutoVis;
    }

    public void showProgressDialog(Context context) {

    }

    public boolean isJump2Activity() {
        return isJump2Activity;
    }

    public void setCoverDownUrl(String coverDownUrl) {
        this.coverDownUrl = coverDownUrl;
    }

    public String getCoverDownUrl() {
        return coverDownUrl;
    }

    /**
     * Only stored and returned here; nothing in this class downloads the cover.
     */
    private String coverDownUrl; // 封面图片下载url

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * In-chapter reading position, sent to the reader as the int extra curChapterPosition.
     */
    private long progressPosition;

    public long getProgressPosition() {
        return progressPosition;
    }

    public void setProgressPosition(long position) {
        this.progressPosition = position;
    }

    /**
     * 是否需要收藏
     */
    private boolean isNeedCollect;

    public boolean isNeedCollect() {
        return isNeedCollect;
    }

    public void setNeedCollect(boolean isNeedCollect) {
        this.isNeedCollect = isNeedCollect;
    }

    /**
     * Set in onSuccess just before checkBookOnclineTable and null until then.
     */
    private BookInfo mBookInfo;

    public void setChapId(String chapId) {
        this.chapId = chapId;
    }

    public String getChapId() {
        return chapId;
    }

    /**
     * 更新在线书库表
     *
     * @param bookid
     */
    public void checkBookOnclineTable(String bookid) {
        LogUtil.e("reader", "insertBookOnclineTable---------------------------------------------");
        // A new row stores the book type as remark, the update time and the online id. An existing
        // row is updated with an object that sets only the update time and the online id.
        DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
        if (null == mDaoColumn.queryByOnlineId(bookid)) {
            BookOnlineColumn mBookOnlineColumn = new BookOnlineColumn();
            mBookOnlineColumn.setRemark(mBookInfo.bookType);
            mBookOnlineColumn.setUpdate(mBookInfo.bookUpdateTime);
            mBookOnlineColumn.setOnlineid(bookid);
            mDaoColumn.insert(mBookOnlineColumn);
        } else {
            BookOnlineColumn mBookOnlineColumn = new BookOnlineColumn();
            mBookOnlineColumn.setUpdate(mBookInfo.bookUpdateTime);
            mBookOnlineColumn.setOnlineid(bookid);
            mDaoColumn.update(mBookOnlineColumn);
        }
    }

    /**
     * 更新在线书库表
     *
     * @param bookid
     */
    public void checkBookOnlineFreeTable(String bookid) {
        LogUtil.e("reader", "insertBookOnclineTable---------------------------------------------");
        // Inserts a bare row holding only the online id, and only when none exists; an existing
        // row is left as is.
        DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
        if (null == mDaoColumn.queryByOnlineId(bookid)) {
            BookOnlineColumn mBookOnlineColumn = new BookOnlineColumn();
            mBookOnlineColumn.setOnlineid(bookid);
            mDaoColumn.insert(mBookOnlineColumn);
        }
    }

    /**
     * Passed to the reader unchanged as the isChapTotalBuy extra.
     */
    private boolean isChapTotalBuy;

    public void setChapTotalBuy(boolean isChapTotalBuy) {
        this.isChapTotalBuy = isChapTotalBuy;
    }

    public boolean isChapTotalBuy() {
        return isChapTotalBuy;
    }

    public void freeDownload(String mobilenumber, String bookId, String ChapId, String type, String downloadtype) {
        // Records the book first, then builds the query by plain concatenation and downloads
        // through actionDownLoad. Its local-existence check uses the stored mIsEChapId, not the
        // ChapId argument.
        checkBookOnlineFreeTable(bookId);
        String url = "http://books.example/android/book/downloadfeenew.jsp";
        url += "?mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=" + ChapId + "&type=" + type
                + "&downloadtype=" + downloadtype + "&user_key="
                + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key");
        actionDownLoad(url);
    }

    public void freeBookAllDownload(String mobilenumber, String bookId, String type, String downloadtype) {
        String url = "http://books.example/android/book/downloadfeenew.jsp";
        // Requests the fixed chapter range "1-10000" and goes through actionAllDownLoad, which
        // skips the local-existence check.
        url += "?mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=" + "1-10000" + "&type=" + type
                + "&downloadtype=" + downloadtype + "&user_key="
                + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key");
        actionAllDownLoad(url);
    }

    /**
     * Builds the same URL as freeBookAllDownload but returns it instead of downloading.
     */
    public String getFreeBookAllDownloadUrl(String mobilenumber, String bookId, String type, String downloadtype) {
        String url = "http://books.example/android/book/downloadfeenew.jsp";
        url += "?mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=" + "1-10000" + "&type=" + type
                + "&downloadtype=" + downloadtype + "&user_key="
                + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key");
        return url;
    }

    public void prePayedDownLoad(final String mobilenumber, String bookId, String ChapId, String type,
                                 String downloadtype) {
        // The purchase reply is handled by the same PreDownLoadResponseHandler, so success can
        // lead straight into actionDownLoad.
        RequestHttpClient.getInstance().vippay(new PreDownLoadResponseHandler(context), mobilenumber, bookId, ChapId,
                type, downloadtype);
    }

    /**
     * 取得从指定章节起本地缺失的章节序号
     *
     * @param bid
     */
    public String getChapterContent(String bid, int chapid) {
        // Checks up to book_down_num chapters from chapid upward and collects the numbers whose
        // files are missing, joined by book_down_sign. If bookinfo.txt is absent, unparsable or
        // empty, or no file is missing, it returns chapid alone.
        int downnum = BusinessUtil.book_down_num;
        StringBuffer down_strbuffer = new StringBuffer();
        int startId = chapid;
        String incMax = String.valueOf(chapid);
        // 取得目录信息
        File infofile = new File(StorageUtils.ONLINE_FILE_ROOT + File.separator + bid + File.separator
                + "bookinfo.txt");
        if (!infofile.exists()) {
            return incMax;
        }
        String booklistinfo = null;
        try {
            byte[] bytes = FileUtils.getFileBytes(infofile);
            // bookinfo.txt is decoded as GBK, while bookinfoall.txt in bookReaderActvity1New is
            // read as UTF-8.
            booklistinfo = new String(bytes, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<BookDirTest> bookDirlist = null;
        try {
            bookDirlist = new Gson().fromJson(booklistinfo, new TypeToken<List<BookDirTest>>() {
            }.getType());
        } catch (Exception e) {
            Toast.makeText(context, "章节解析错误", Toast.LENGTH_SHORT).show();
            return incMax;
        }
        if (bookDirlist == null || bookDirlist.isEmpty()) {
            return incMax;
        }
        // 过滤json的最后一个逗号，去掉最后一个null对象
        if (bookDirlist.get(bookDirlist.size() - 1) == null) {
            bookDirlist.remove(bookDirlist.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        String[] chapterIdList = new String[bookDirlist.size()];
        HashMap<Integer, String> chapter_map = new HashMap<Integer, String>();
        int position = 0;
        if (bookDirlist != null) {
            for (BookDirTest chapterPosition : bookDirlist) {
                chapterIdList[position] = chapterPosition.getC(); // 章节id list存放
                chapter_map.put(position, chapterIdList[position]);
                position++;
            }
        }
        // 收集未下载的章节序号
        int end = 0;
        int startIndex = startId;
        // Chapter number n maps to list index n-1, and the bound stops at the last chapter. For
        // example, with downnum 3, chapid 2, 4 chapters and only chapter 3's file missing, numbers
        // 2, 3 and 4 are checked and the result is "3".
        for (end = 0; end < downnum && end + startIndex <= chapter_map.size(); end++) {
            String filepath = StorageUtils.ONLINE_FILE_ROOT + bid + File.separator
                    + chapter_map.get(end + startIndex - 1) + BusinessUtil.book_down_suffix;
            if (!(new File(filepath).exists())) {
                down_strbuffer.append(String.valueOf(end + startIndex) + BusinessUtil.book_down_sign);
            }
        }
        if (down_strbuffer.length() > 0) {
            // Removes the one separator character appended after the last number.
            down_strbuffer.deleteCharAt(down_strbuffer.length() - 1);
            return down_strbuffer.toString();
        } else {
            return incMax;
        }
    }

    /**
     * 取得指定章节之前本地缺失的章节序号
     *
     * @param bid
     * @param chapid
     * @return
     */
    public String getPreChapterContent(String bid, int chapid) {
        // Like getChapterContent but walking backwards from chapid down to chapter 1. Here the
        // Gson call sits outside any try, so a parse exception reaches the caller.
        int downnum = BusinessUtil.book_down_num;
        StringBuffer down_strbuffer = new StringBuffer();
        int startId = chapid;
        // 取得目录信息
        File infofile = new File(StorageUtils.ONLINE_FILE_ROOT + File.separator + bid + File.separator
                + "bookinfo.txt");
        if (!infofile.exists()) {
            return String.valueOf(chapid);
        }
        String booklistinfo = null;
        try {
            byte[] bytes = FileUtils.getFileBytes(infofile);
            booklistinfo = new String(bytes, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<BookDirTest> bookDirlist = new Gson().fromJson(booklistinfo, new TypeToken<List<BookDirTest>>() {
        }.getType());
        if (bookDirlist == null || bookDirlist.isEmpty()) {
            return String.valueOf(chapid);
        }
        // 过滤json的最后一个逗号，去掉最后一个null对象
        if (bookDirlist.get(bookDirlist.size() - 1) == null) {
            bookDirlist.remove(bookDirlist.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        String[] chapterIdList = new String[bookDirlist.size()];
        HashMap<Integer, String> chapter_map = new HashMap<Integer, String>();
        int position = 0;
        if (bookDirlist != null) {
            for (BookDirTest chapterPosition : bookDirlist) {
                chapterIdList[position] = chapterPosition.getC(); // 章节id list存放
                chapter_map.put(position, chapterIdList[position]);
                position++;
            }
        }
        // 收集未下载的章节序号
        int end = 0;
        int startIndex = startId;
        // For example, chapid 3 with downnum 5 checks numbers 3, 2 and 1 (indexes 2, 1, 0). If
        // chapters 3 and 1 are missing, the result is "3", separator, "1", newest first.
        for (end = 0; end < downnum && (startId - end) > 0; end++) {
            String filepath = StorageUtils.ONLINE_FILE_ROOT + bid + File.separator
                    + chapter_map.get(startIndex - 1 - end) + BusinessUtil.book_down_suffix;
            if (!(new File(filepath).exists())) {
                down_strbuffer.append(String.valueOf(startIndex - end) + BusinessUtil.book_down_sign);
            }
        }
        if (down_strbuffer.length() > 0) {
            down_strbuffer.deleteCharAt(down_strbuffer.length() - 1);
            return down_strbuffer.toString();
        } else {
            return String.valueOf(chapid);
        }
    }

    public String getDownChapterContent(String bid, int chapid) {
        // Same scan as getChapterContent, but when bookinfo.txt is absent or unusable it returns a
        // five-chapter range string. For example, chapid 7 gives "7-11", while the case with no
        // missing chapter still returns "7".
        int downnum = BusinessUtil.book_down_num;
        StringBuffer down_strbuffer = new StringBuffer();
        int startId = chapid;
        String incMax = String.valueOf(chapid) + "-" + String.valueOf(chapid + 4);
        // 取得目录信息
        File infofile = new File(StorageUtils.ONLINE_FILE_ROOT + File.separator + bid + File.separator
                + "bookinfo.txt");
        if (!infofile.exists()) {
            return incMax;
        }
        String booklistinfo = null;
        try {
            byte[] bytes = FileUtils.getFileBytes(infofile);
            booklistinfo = new String(bytes, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<BookDirTest> bookDirlist = null;
        try {
            bookDirlist = new Gson().fromJson(booklistinfo, new TypeToken<List<BookDirTest>>() {
            }.getType());
        } catch (Exception e) {
            Toast.makeText(context, "章节解析错误", Toast.LENGTH_SHORT).show();
            return incMax;
        }
        if (bookDirlist == null || bookDirlist.isEmpty()) {
            return incMax;
        }
        // 过滤json的最后一个逗号，去掉最后一个null对象
        if (bookDirlist.get(bookDirlist.size() - 1) == null) {
            bookDirlist.remove(bookDirlist.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        String[] chapterIdList = new String[bookDirlist.size()];
        HashMap<Integer, String> chapter_map = new HashMap<Integer, String>();
        int position = 0;
        if (bookDirlist != null) {
            for (BookDirTest chapterPosition : bookDirlist) {
                chapterIdList[position] = chapterPosition.getC(); // 章节id list存放
                chapter_map.put(position, chapterIdList[position]);
                position++;
            }
        }
        // 收集未下载的章节序号
        int end = 0;
        int startIndex = startId;
        // Same forward bound as getChapterContent: chapter numbers from chapid to at most the list
        // size, and at most downnum of them.
        for (end = 0; end < downnum && end + startIndex <= chapter_map.size(); end++) {
            String filepath = StorageUtils.ONLINE_FILE_ROOT + bid + File.separator
                    + chapter_map.get(end + startIndex - 1) + BusinessUtil.book_down_suffix;
            if (!(new File(filepath).exists())) {
                down_strbuffer.append(String.valueOf(end + startIndex) + BusinessUtil.book_down_sign);
            }
        }
        if (down_strbuffer.length() > 0) {
            down_strbuffer.deleteCharAt(down_strbuffer.length() - 1);
            return down_strbuffer.toString();
        } else {
            return String.valueOf(chapid);
        }
    }
}
