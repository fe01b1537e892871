/*
 * Runs a book's buy-and-download flow. A server request (preDownLoad, prePayedDownLoad or
 * getBookInfo) returns a reply, and PreDownLoadResponseHandler uses it to start a download, open
 * the order page, buy automatically or report a low balance. DownloadTask reports back through
 * handler using message codes, and finished archives go to AsyncUpzipFileTask. That task unpacks
 * them into the book's directory, puts the book on the shelf and broadcasts the result.
 * Chapter-info archives take a separate path through handlerChapter. init and setHandler must come
 * first, because context and handler are used without checks; the response handlers share
 * mBookDownInfoResp, mBookInfo, chapId and the flag fields.
 */
package com.renroro.app.reader.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownLoadConstant;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.bean.ChapBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.ui.BookBatchDownActivity;
import com.renroro.app.reader.ui.OrderInfoActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookDownLoadRead implements BookReadInterface {
    private BookFreeRead mBookFreeRead;
    private BookCollectRead mBookCollectRead;
    /**
     * init, preDownLoad, setType and setChapId overwrite these defaults; chapId is the value the
     * success and failure broadcasts carry.
     */
    private String bookId = "172100";
    private String mobilenumber = "172100";
    private String type = "0";
    private String chapId = "3";
    /**
     * When non-empty, this is passed to the shelf helper and to every order-page intent.
     */
    private String maxChapterIndex;
    private String downUrl;
    /**
     * Receives DownloadTask results for full-book downloads, plus the -2 and -10 messages sent
     * from this object; it is used without a null check, so setHandler (usually with
     * handlerDownload) must be called before actionDownLoad or before any preDownLoad reply
     * arrives.
     */
    private Handler handler;
    private Activity context;
    private String coverDownUrl;

    /**
     * Only the isNeedBuy "2" order intent uses this.
     */
    private String chapNum = "";// 一章多集
    /**
     * Last parsed server reply; whichever response handler succeeds writes it, and later branches
     * read it.
     */
    private BookDownInfoResp mBookDownInfoResp;
    /**
     * 批量下载时用  静默下载
     */
    private boolean isAutoVis;
    private boolean isFromBatch;
    public boolean isJump2Activity = false;
    public boolean isJump2Activity() {
        return isJump2Activity;
    }

    public void setJump2Activity(boolean isJump2Activity) {
        this.isJump2Activity = isJump2Activity;
    }

    public boolean isFromBatch() {
        return isFromBatch;
    }

    public void setFromBatch(boolean isFromBatch) {
        this.isFromBatch = isFromBatch;
    }

    /**
     * The last two values go to DownloadTask as its third and fourth arguments; full-book
     * downloads use threadId and chapter-info downloads use threadChapterId.
     */
    String threadcount = "1";
    String threadId = "66";
    String threadChapterId = "67";
    String downloadtype = "2";

    /**
     * When the server says nothing needs buying, isChapTotalBuy and isFromReaderView pick the
     * branch taken; both are also copied into the isNeedBuy "3" order intent.
     */
    private boolean isChapTotalBuy;
    private boolean isFromReaderView;
    /**
     * 是否为书架进入阅读界面
     */
    private boolean isReaderIn;
    /**
     * Gates every toast in the download and unpack path; while false, those steps show nothing.
     */
    private boolean isHint;
    private boolean isTotal;
    private BookInfo mBookInfo;
    /**
     * When true, handlerChapter opens the batch download page after it unpacks chapter info.
     */
    private boolean isToDownloadPage;

    /**
     * 是否显示加载进度框
     */
    public boolean isShowLoading = true;

    /**
     * Must run before the other calls, because context is used for toasts, broadcasts, storage
     * lookups and activity starts.
     */
    public void init(Activity context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    public void setAutoVis(boolean isAutoVis) {
        this.isAutoVis = isAutoVis;
    }

    public boolean isAutoVis() {
        return isAutoVis;
    }

    public boolean isFromReaderView() {
        return isFromReaderView;
    }

    public void setFromReaderView(boolean isFromReaderView) {
        this.isFromReaderView = isFromReaderView;
    }

    public void showProgressDialog(Context context) {
    }


    public void setParams(String url) {
        this.downUrl = url;
    }

    @Override
    public void mkBookdir() {
        try {
            // Creates ONLINE_FILE_ROOT + bookId; an IOException is only printed, so later writes
            // into that directory can still fail.
            StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setCoverDownUrl(String coverDownUrl) {
        this.coverDownUrl = coverDownUrl;
    }

    public String getCoverDownUrl() {
        return coverDownUrl;
    }

    public void actionDownLoad(String url) {
        // A non-empty downloadingUrls entry for this URL means a download is already running, so
        // no second one starts; a toast appears only when isHint is set.
        if (!TextUtils.isEmpty((String) DownLoadConstant.downloadingUrls.get(url))) {
            if (isHint)
                Toast.makeText(context, "正在下载，请耐心等待", Toast.LENGTH_SHORT).show();
            return;
        }
        // The target name includes the current time in milliseconds, so downloads started at
        // different moments get separate files; -2 is then sent so that handlerDownload broadcasts
        // the batch start.
        new DownloadTask(context, handler).execute(url, StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis() + "ChapBatAuthWithPD.gz", threadcount, threadId);
        this.handler.sendEmptyMessage(-2);
    }

    public void actionDownLoadChapter(String url) {

        LogUtil.e("test", "test----mDownUrl" + url);
        // Chapter info always lands in the same ChapBatAuthPD.gz, and its result goes to
        // handlerChapter rather than to handler.
        new DownloadTask(context, handlerChapter).execute(url, StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz", threadcount, threadChapterId);
    }


    //解压文件
    public class AsyncUpzipFileTask extends AsyncTask<String, Void, Void> {
        private boolean unzipFailed;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... strings) {
            Void result = null;
            String zipPath = strings[0];
            BusinessUtil.creatBookdirs(bookId);
            try {
                LogUtil.e("reader", "asyncUpzipFileTask--");
                CompressUtil.upzipFile(zipPath, StorageUtils.ONLINE_FILE_ROOT + bookId);
                String userId = StorageUtils.getUserLoginInfo(context, "user_id");
                // The per-user file name is the user_id followed by downinfo.txt; its UTF-8 text
                // drives changeFileName2Index for this book, and deleting it afterwards keeps it
                // from being applied twice.
                File configFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + userId + "downinfo.txt");
                if (configFile.exists()) {
                    byte[] fbyte = FileUtils.getFileBytes(configFile);
                    String data = new String(fbyte, "UTF-8");
                    CompressUtil.changeFileName2Index(bookId, data);
                    configFile.delete();
                }
            } catch (IOException e) {
                // The flag stops onPostExecute; the failure broadcast goes out from this worker
                // thread.
                unzipFailed = true;
                sendChapterDownFaile();
                e.printStackTrace();
            }
            // The archive is deleted even when unpacking failed, so a retry has to download again.
            StorageUtils.delete(new File(zipPath));
            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (unzipFailed)
                return;
            if (isHint)
                Toast.makeText(context, "下载完成,已经加入书架", Toast.LENGTH_LONG).show();
            // Order: shelf entry first, then the batch-queue broadcast, then the chapter success
            // broadcast.
            bookCollectRead();
            sendBroadcastBatchDown();
            sendChapterDownSuccess();
        }
    }

    /**
     * Message codes: -2 when a full download starts, -1 when it fails, 0 with the archive path in
     * msg.obj when it finishes, and -10 once a pre-download request has been answered; other codes
     * are ignored.
     */
    public Handler handlerDownload = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2:
                    sendBroadcastStartBatchDown();
                    if (isHint)
                        Toast.makeText(context, "开始下载，请耐心等待", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    if (isHint)
                        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    LogUtil.i("reader", "-1-------------------------");
                    sendChapterDownFaile();
                    sendBroadcastFaileBatchDown();
                    break;
                case 0:
                    String filepath = (String) msg.obj;
                    // Unpacking is handed to AsyncUpzipFileTask so it does not run on this
                    // handler's thread.
                    new AsyncUpzipFileTask().execute(filepath);
                    break;
                case -10:
                    CommonUtil.getInstance().dismissLoadingDialog();
                    sendBroadcastBatchDownActEnd();
                    break;
            }
        }
    };
    /**
     * Handles every message the same way, whatever msg.what is. It broadcasts load-over first,
     * then unpacks the fixed chapter archive on the thread this Handler belongs to. If unpacking
     * throws, the archive stays and the download page is not opened.
     */
    private Handler handlerChapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.load.over");
            context.sendBroadcast(intent);
            try {
                CompressUtil.upzipFile(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz", StorageUtils.ONLINE_FILE_ROOT + bookId);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz"));

            if (isToDownloadPage) {
                toDownloadPage();
            }
        }
    };

    public void preDownLoad(String mobile, String bookId, String chapId, final String type, String downloadtype) {
        // Stores the arguments that PreDownLoadResponseHandler reads later; chapId is only sent
        // with the request, so the broadcasts keep using the field set by setChapId.
        this.type = type;
        this.downloadtype = downloadtype;
        this.mobilenumber = mobile;
        this.bookId = bookId;

        RequestHttpClient.getInstance().bookDownLoad(new PreDownLoadResponseHandler(context), mobile, bookId, chapId, type, downloadtype);
    }

    public void prePayedDownLoad(String mobile, String bookId, String chapId, final String type, String downloadtype) {

        // The reply is handled as in preDownLoad, but no argument is stored on this object.
        RequestHttpClient.getInstance().vippay(new PreDownLoadResponseHandler(context), mobile, bookId, chapId, type, downloadtype);
    }

    /**
     * 下载完成后加入书架
     */
    private void bookCollectRead() {
        // A new BookCollectRead is created on each call. It requests chapter "1" with type "1" and
        // the first downloadtype, and only does so when isBookShelfItemEx says the book is not yet
        // on the shelf; a missing phone number is sent as an empty string.
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(context, bookId);
        if (!TextUtils.isEmpty(maxChapterIndex))
            mBookCollectRead.setMaxChapterIndex(maxChapterIndex);
        mBookCollectRead.setChapId("1");
        mBookCollectRead.setHint(true);
        String mphone = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");

        // This local hides the downloadtype field, which stays unchanged.
        String downloadtype = BusinessUtil.read_book_downloadtype[0];
        if (!(mBookCollectRead.isBookShelfItemEx())) {
            mBookCollectRead.mkBookdir();
            mBookCollectRead.preDownLoad(mphone, bookId, "1", "1", downloadtype);
        }
    }

    @Override
    public Boolean checkDownLoad() {
        // The book counts as fully downloaded when bookinfoall.txt exists in its directory; any
        // exception during the check counts as not downloaded.
        try {
            if (
                    new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfoall.txt").exists()
                    )
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public Boolean checkChpaterDownLoad() {
        // Same test as checkDownLoad, but for bookinfo.txt.
        try {
            if (
                    new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfo.txt").exists()
                    )
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    // 获取书籍全本本url

    public void getBookInfo(String phoneNumber, String bookId, String chapterId, String chapterType, String downloadType) {
        // Only fetches book details; BookInfoResponseHandler saves mBookInfo and registers the
        // book but starts no download.
        RequestHttpClient.getInstance().bookDownLoad(new BookInfoResponseHandler(this.context), phoneNumber, bookId, chapterId, chapterType, downloadType);

    }


    class BookInfoResponseHandler extends CommonResponseHandler {
        public BookInfoResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            LogUtil.e("reader", result);
            // The reply is used only when infocode is "0000", isNeedBuy is "0" and mBookInfo is
            // present; in every other case only mBookDownInfoResp changes.
            if (!TextUtils.isEmpty(result)) {
                mBookDownInfoResp = (BookDownInfoResp) parserGson(result, RequestManager.beansList.get(4));
                if (mBookDownInfoResp != null
                        && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
                        && "0000".equals(mBookDownInfoResp.getInfocode())
                        && "0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)
                        ) {
                    if (mBookDownInfoResp.mBookInfo != null) {
                        mBookInfo = mBookDownInfoResp.mBookInfo;
                        checkBookOnclineTable(bookId);
                    }
                }
            }

        }


    }

    class PreDownLoadResponseHandler extends CommonResponseHandler {
        public PreDownLoadResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On a failed request it broadcasts the buy-and-download failure, shows a timeout
            // toast and closes the loading dialog.
            LogUtil.e("reader", "onFailure_onShow");
            Intent intent1 = new Intent();
            intent1.setAction("com.kongzhong.reader.buyAndDown.faile");
            context.sendBroadcast(intent1);
            Toast.makeText(PocketreadingApplication.mApp, "请求超时", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            super.onFailure(error, content);
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            LogUtil.e("reader", result);
            // -10 is sent before the reply is looked at, so the loading dialog closes and the
            // batch-end broadcast goes out after every successful response, even an empty or
            // rejected one.
            handler.sendEmptyMessage(-10);

            if (!TextUtils.isEmpty(result)) {
                mBookDownInfoResp = (BookDownInfoResp) parserGson(result, RequestManager.beansList.get(4));

                // Only infocode "0000" reaches the isNeedBuy dispatch; any other code goes to the
                // message toast and failure broadcast at the end.
                if (mBookDownInfoResp != null && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode()) && "0000".equals(mBookDownInfoResp.getInfocode())) {

                    if ("0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)
                            ) {   //成功
                        if (isChapTotalBuy) {//点击 一章多集的事件
                            // A second BookDownLoadRead, with its own handlerDownload, runs the
                            // paid chapter download, so its messages do not reach this object's
                            // handler.
                            if (isFromReaderView) {//表明单章购买
                                BookDownLoadRead mWorking = new BookDownLoadRead();
                                mWorking.init(context, bookId);
                                mWorking.setHandler(mWorking.handlerDownload);
                                mWorking.setChapId(chapId);
                                // When bookinfo.txt is missing, the outer downloadtype field
                                // switches to the second read_book_downloadtype entry and keeps
                                // that value on this object.
                                if (!mWorking.checkChpaterDownLoad()) {
                                    // 全本未下载
                                    downloadtype = BusinessUtil.read_book_downloadtype[1];
                                }

                                String mPhoneNumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
                                mWorking.prePayedDownLoad(mPhoneNumber, bookId, chapId, "1", downloadtype);

                            } else {//点击 一章多集的事件

                                // BookFreeRead runs with AutoVis and Jump2Activity set; it fetches
                                // chapter info first only when its bookinfo.txt is missing.
                                mBookFreeRead = new BookFreeRead();
                                mBookFreeRead.init(context, bookId);
                                mBookFreeRead.setChapId(chapId);
                                mBookFreeRead.setAutoVis(true);
                                String mphone = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
                                // The local starts with the first entry and switches to the second
                                // when bookinfoall.txt is missing.
                                String downloadtype = BusinessUtil.read_book_downloadtype[0];
                                if (!mBookFreeRead.checkDownLoad()) {
                                    // 全本未下载
                                    downloadtype = BusinessUtil.read_book_downloadtype[1];
                                }
                                if (!mBookFreeRead.checkChpaterDownLoad()) {
                                    mBookFreeRead.mkBookdir();
                                    mBookFreeRead.actionDownLoadChapter("http://reader.bookshop.example/android/book/downloadbookinfo.jsp?bookId=" + bookId);
                                }
                                mBookFreeRead.setJump2Activity(true);
                                mBookFreeRead.preDownLoad(mphone, bookId, chapId, "1", downloadtype);
                            }

                        } else {//整本购买的事件
                            // The whole-book path needs a non-empty bookDownUrl; downloadfee.jsp
                            // is replaced by downloadfeenew.jsp in it, and chapter info is also
                            // fetched when bookinfoall.txt is absent.
                            if (mBookDownInfoResp.mBookInfo != null && !TextUtils.isEmpty(mBookDownInfoResp.mBookInfo.bookDownUrl)) {
                                //这里是下载全本
                                mkBookdir();
                                actionDownLoad(mBookDownInfoResp.mBookInfo.bookDownUrl.replaceAll("downloadfee.jsp", "downloadfeenew.jsp"));//而不是章节的
                                if (!checkDownLoad()) {
                                    // 全本未下载
                                    actionDownLoadChapter("http://reader.bookshop.example/android/book/downloadbookinfo.jsp?bookId=" + bookId);
                                }
                            }
                        }

                    } else if ("2".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)
                            ) {  //跳转订购页面
                        // isNeedBuy "2" opens the order page with buy_type "3".
                        Intent intent = new Intent(context, OrderInfoActivity.class);
                        intent.putExtra("buy_type", "3");
                        if (!TextUtils.isEmpty(maxChapterIndex))
                            intent.putExtra("maxChapterIndex", maxChapterIndex);
                        intent.putExtra("bookBuyInfo", mBookDownInfoResp.mBookBuyInfo);
                        intent.putExtra("isFromBatch", isFromBatch);
                        intent.putExtra("chapNum", chapNum);
                        context.startActivity(intent);

                    } else if ("1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)
                            ) { //  章节购买

                        // For isNeedBuy "1", an auto_buy of "true" in any letter case buys
                        // directly through prePayedDownLoad with the buy info's book and chapter
                        // ids, and that reply comes back into this handler; any other value opens
                        // the order page.
                        if (!TextUtils.isEmpty(mBookDownInfoResp.mBookBuyInfo.auto_buy)
                                && "true".equalsIgnoreCase(mBookDownInfoResp.mBookBuyInfo.auto_buy)) {

                            //自动购买
                            String mPhoneNumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");

                            prePayedDownLoad(mPhoneNumber, mBookDownInfoResp.mBookBuyInfo.bookId, mBookDownInfoResp.mBookBuyInfo.chapId, "1", downloadtype);
                        } else {
                            //跳转订购页面
                            Intent intent = new Intent(context, OrderInfoActivity.class);
                            intent.putExtra("buy_type", "3");
                            if (!TextUtils.isEmpty(maxChapterIndex))
                                intent.putExtra("maxChapterIndex", maxChapterIndex);
                            intent.putExtra("isAutoVis", isAutoVis);
                            intent.putExtra("isFromBatch", isFromBatch);
                            intent.putExtra("bookBuyInfo", mBookDownInfoResp.mBookBuyInfo);
                            context.startActivity(intent);
                        }
                    } else if ("3".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                        // isNeedBuy "3" opens the order page with buy_type "2", plus chapId and
                        // both chapter-purchase flags.
                        Intent intent = new Intent(context, OrderInfoActivity.class);
                        intent.putExtra("buy_type", "2");
                        intent.putExtra("chapId", chapId);
                        if (!TextUtils.isEmpty(maxChapterIndex))
                            intent.putExtra("maxChapterIndex", maxChapterIndex);
                        intent.putExtra("bookBuyInfo", mBookDownInfoResp.mBookBuyInfo);
                        intent.putExtra("isChapTotalBuy", isChapTotalBuy);
                        intent.putExtra("isFromReaderView", isFromReaderView);
                        context.startActivity(intent);
                    } else if ("-1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                        // "-1" shows the low-balance notice; any other isNeedBuy value does
                        // nothing.
                        CommonUtil.showMoneyNotEnough(context);
                    }
                } else {
                    // Exceptions thrown while reporting the error are swallowed.
                    try {
                        if (mBookDownInfoResp != null)
                            Toast.makeText(context, mBookDownInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("com.kongzhong.reader.buyAndDown.faile");
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }

        }
    }


    public void checkBookOnclineTable(String bookId) {

        // Inserts a BookOnlineColumn with the book type as remark, the update time and bookId, but
        // only when no row exists for bookId, so repeat calls add nothing; mBookInfo must be set
        // first because its fields are read without a check.
        DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
        if (mDaoColumn.queryByOnlineId(bookId) == null) {
            BookOnlineColumn mBookOnlineColumn = new BookOnlineColumn();
            mBookOnlineColumn.setRemark(mBookInfo.bookType);
            mBookOnlineColumn.setUpdate(mBookInfo.bookUpdateTime);
            LogUtil.e("reader", "mBookInfo.bookUpdateTime :" + mBookInfo.bookUpdateTime);
            mBookOnlineColumn.setOnlineid(bookId);
            mDaoColumn.insert(mBookOnlineColumn);

        }
    }


    public String getChapId() {
        return chapId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setChapId(String scids) {
        // getChapId and getScids both return this value.
        this.chapId = scids;

    }

    public String getScids() {
        return this.chapId;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void setmBookInfo(BookInfo mBookInfo) {
        this.mBookInfo = mBookInfo;
    }

    public BookInfo getmBookInfo() {
        return mBookInfo;
    }

    public void setTotal(boolean isTotal) {
        this.isTotal = isTotal;
    }

    public boolean isTotal() {
        return isTotal;
    }

    public void setHint(boolean ishint) {
        this.isHint = ishint;
    }

    public boolean isHint() {
        return isHint;
    }

    /**
     * getChapterIds fills this list and getResult empties it again, so each call starts with it
     * empty.
     */
    ArrayList<Integer> mlist = new ArrayList<Integer>();

    /**
     * Builds a compact range string from the chapter keys. Each key is parsed, raised by one,
     * sorted and then grouped: keys "0","1","2","5" become [1,2,3,6] and then "1-3_6". A
     * non-numeric key makes Integer.valueOf throw NumberFormatException, and an empty map makes
     * getResult throw.
     */
    public String getChapterIds(HashMap<String, ChapBean> mchapters) {
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, ChapBean>> set = mchapters.entrySet();
        Iterator<Map.Entry<String, ChapBean>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ChapBean> entry = (Map.Entry<String, ChapBean>) it.next();
            String chapterID = entry.getKey();
            ChapBean mChapBean = entry.getValue();
            Integer mChapterId = Integer.valueOf(chapterID) + 1;
            mlist.add(mChapterId);

        }
        Collections.sort(mlist);
        return getResult(mlist, sb);
    }

    /**
     * Consumes listData from the front and splits the sorted values into runs where each value is
     * one more than the last. Each run is written as its single value or as "first-last", runs are
     * joined with "_", and the trailing "_" is cut off: [4,5,6,8] gives "4-6_8". An empty list
     * leaves tmp as "", and substring(0, -1) then throws StringIndexOutOfBoundsException, so at
     * least one value is required.
     */
    public static String getResult(List<Integer> listData, StringBuffer sb) {
        Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
        int num = 0;
        while (listData.size() > 0) {
            Integer first = listData.get(0); // 取出第一个元素，以它为基准，查找与它邻近的值
            List<Integer> listTemp = new ArrayList<Integer>();

            listTemp.add(first);
            // Because first is an Integer, this is remove(Object), which takes out the first equal
            // element, here the one at index 0.
            listData.remove(first);
            while (listData.size() != 0 && listData.get(0) - first == 1) { // 找邻近的值
                first = listData.get(0);
                listTemp.add(first);
                listData.remove(first);
            }
            map.put(num++, listTemp);
        }

        // 遍历map
        for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
            List<Integer> listTemp = (List<Integer>) entry.getValue();
            if (listTemp.size() == 1) { // 邻近值的list只有一个元素
                sb.append(listTemp.get(0));
            } else {
                sb.append(listTemp.get(0) + "-" + listTemp.get(listTemp.size() - 1));
            }

            sb.append("_");
        }
        String tmp = sb.toString();

        return tmp.substring(0, tmp.length() - 1);
    }

    public void setChapTotalBuy(boolean isChapTotalBuy) {
        this.isChapTotalBuy = isChapTotalBuy;
    }

    public boolean isChapTotalBuy() {
        return isChapTotalBuy;
    }

    public void setToDownloadPage(boolean isToDownloadPage) {
        this.isToDownloadPage = isToDownloadPage;
    }

    public boolean isToDownloadPage() {
        return isToDownloadPage;
    }

    public void setMaxChapterIndex(String maxChapterIndex) {
        this.maxChapterIndex = maxChapterIndex;

    }

    public String getMaxChapterIndex() {
        return maxChapterIndex;
    }

    public void toDownloadPage() {
        // Passes bookId, mBookInfo, type and isReaderIn; mBookInfo may still be null if no reply
        // has set it.
        Intent intent = new Intent(context,
                BookBatchDownActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookInfo", mBookInfo);
        intent.putExtra("type", type);
        intent.putExtra("isReaderIn", isReaderIn);
        context.startActivity(intent);
    }

    protected void sendChapterDownFaile() {
        // The failure and success broadcasts both carry chapId under "chapterPositionStr".
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.buyAndDown.faile");
        intent.putExtra("chapterPositionStr", chapId);
        context.sendBroadcast(intent);
    }

    protected void sendChapterDownSuccess() {
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.buyAndDown.success");
        intent.putExtra("chapterPositionStr", chapId);
        context.sendBroadcast(intent);
    }

    /**
     * 批量下载完成，下载队列状态判断
     */
    private void sendBroadcastBatchDown() {
        // Sent only after a successful unpack; start, failure and the -10 end each have their own
        // action below.
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.batchdown");
        context.sendBroadcast(intent);
    }

    /**
     * 批量下载完成，下载队列状态判断
     */
    private void sendBroadcastBatchDownActEnd() {
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.batchdownActEnd");
        context.sendBroadcast(intent);
    }

    /**
     * 批量下载完成，下载队列状态判断
     */
    private void sendBroadcastFaileBatchDown() {
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.failebatchdown");
        context.sendBroadcast(intent);
    }

    /**
     * 批量下载开始下载
     */
    private void sendBroadcastStartBatchDown() {
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.startbatchdown");
        context.sendBroadcast(intent);
    }

    public void setChapNum(String chapNum) {
        this.chapNum = chapNum;
    }

    public String getChapNum() {
        return chapNum;
    }

    public boolean isReaderIn() {
        return isReaderIn;
    }

    public void setReaderIn(boolean isReaderIn) {
        this.isReaderIn = isReaderIn;
    }
}
