/*
 * Collects a book onto the local bookshelf from server data. The caller runs init first to set the
 * context and book id, then preDownLoad. That sends a book-download request; on a "0000" reply the
 * returned BookInfo is stored and message 0 goes to the handler. The handler broadcasts that
 * loading is over, writes the shelf row on a worker thread, starts a cloud sync unless isSyn is
 * set, and shows a toast and updates collect_btn unless isHint is set. The reading-progress fields
 * set through the setters are copied into the shelf row when it is written.
 */
package com.renroro.app.reader.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.IOException;

public class BookCollectRead implements BookReadInterface {
	private BookInfo mBookInfo;// 书籍实体
	/**
	 * Passed to DownloadTask as its third argument when the cover is fetched.
	 */
	String threadcount = "1";// 下载文件个数

	/**
	 * Passed to DownloadTask as its fourth argument for the cover download.
	 */
	String threadId = "66";// 书封面id

	String threadChapterId = "67";// 书籍章节id

	String downloadtype = "2";// 下载类型，2正式书籍 1试读

	private String bookId = "";// 书籍id
	/**
	 * Overwritten by preDownLoad and sent with the book-download request.
	 */
	private String type = "0";// 0代表默认下载所有的免费章节，1代表下载购买的章节
	private String mobilenumber = "";

	private String chapId = "1";// 当前章ID号

	private BookDownInfoResp mBookDownInfoResp;// 服务器返回直接信息

	private String downUrl;// 二维码地址
	private String coverDownUrl;// 书封面

	private String progressStr;// 阅读进度
	private long progressPosition = 0;// 滚屏阅读进度索引
	private int chapterIndex = 0;// 几章

	private String chapter;// 章节名称

	private Context context;

	/**
	 * Stored in the row's column_bk_05 when the book is shelved.
	 */
	private String maxChapterIndex = "";

	/**
	 * Written to the row's column_bk_04 as "1" when true and "0" otherwise.
	 */
	private boolean isChapTotalBuy;// 判断章节是否全部购买
	/**
	 * When false, a successful collect also starts synBooks.
	 */
	private boolean isSyn;// 是否同步已收藏的书籍
	/**
	 * When true, the handler shows no toasts and leaves collect_btn unchanged.
	 */
	private boolean isHint;
	
	private Button collect_btn;

	/**
	 * Builds one BookColumn row from the server BookInfo and the current reading state, then
	 * inserts it. The handler calls it off the main thread after a successful collect. It does
	 * nothing when no BookInfo has been stored yet, so it sends no broadcast in that case.
	 */
	private void insertBookShelfItems() {
		LogUtil.e("reader", "insertBookOnclineTable---------------------------------------------");
		BookInfo mBookInfo1 = getmBookInfo();
		if (null != mBookInfo1) {
			DaoColumn mDataHelper = new DaoColumn(context, BookColumn.class);
			BookColumn mBookColumn = new BookColumn();

			mBookColumn.setId(mBookInfo1.bookId);
			mBookColumn.setAuthor(mBookInfo1.bookAuthor);
			// Same path that actionDownLoad saves the cover to, so the shelf row points at the
			// downloaded image file.
			mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + bookId + BusinessUtil.book_image_suffix);
			mBookColumn.setName(mBookInfo1.bookName);
			mBookColumn.setChapterPosition(chapterIndex);
			mBookColumn.setProgress(progressStr);
			mBookColumn.setProgressPosition(progressPosition);
			mBookColumn.setChapter(chapter);
			mBookColumn.setLastReadTime(System.currentTimeMillis());
			mBookColumn.setColumn_bk_05(maxChapterIndex);
			mBookColumn.setDes(mBookInfo1.bookDescription);
			LogUtil.e("reader", "mBookInfo.bookType :" + mBookInfo1.bookType);
			mBookColumn.setRemark(mBookInfo1.bookType);
			mBookColumn.setUpdate(mBookInfo1.bookUpdateTime);
			if (isChapTotalBuy) {
				mBookColumn.setColumn_bk_04("1");// 1代表章节已全部购买
			} else {
				mBookColumn.setColumn_bk_04("0");// 0代表章节未全部购买
			}
			mDataHelper.insert(mBookColumn);
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.bookcollected");
			// Tells listeners that a book was added to the shelf, after the insert call has
			// returned.
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Must run before any other method that uses context, because the handler, the DAO and the
	 * request handlers all rely on it.
	 */
	public void init(Context context, String bookId) {
		this.context = context;
		this.bookId = bookId;
	}

	/**
	 * Saves the file at url to the bookshelf root as bookId plus the image suffix, reporting
	 * through the class's current handler.
	 */
	public void actionDownLoad(String url) {
		DownloadTask mDtask = new DownloadTask(context, handler);
		mDtask.execute(url, StorageUtils.BOOKSHELF_FILE_ROOT + bookId + BusinessUtil.book_image_suffix, threadcount,
				threadId);
	}

	/**
	 * @param mobilenumber
	 *            手机号码
	 * @param bookId
	 *            bookId书籍id
	 * @param type
	 *            type0代表默认下载所有的免费章节，1代表下载购买的章节
	 * @param downloadtype
	 *            2正式书籍 1试读
	 * @param chapterIds
	 *            指定下载章节，如有多个章节下载用逗号分开
	 */
	public void preDownLoad(String mobilenumber, String bookId, String chapterIds, String type, String downloadtype) {
		// Keeps the request values in fields so later calls, such as the image path and the sync,
		// use the same bookId.
		this.type = type;
		this.downloadtype = downloadtype;
		this.mobilenumber = mobilenumber;
		this.bookId = bookId;
		RequestHttpClient.getInstance().bookDownLoad(new PreDownLoadResponseHandler(context), this.mobilenumber,
				this.bookId, chapterIds, this.type, this.downloadtype);
	}

	class PreDownLoadResponseHandler extends CommonResponseHandler {

		public PreDownLoadResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Parses the reply with the bean class at index 4 of RequestManager.beansList.
			mBookDownInfoResp = (BookDownInfoResp) parserGson(content, RequestManager.beansList.get(4));
			// Failure means no parsed reply, an empty info code, or any code other than "0000".
			if (mBookDownInfoResp == null
					|| TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					|| !"0000".equals(mBookDownInfoResp.getInfocode())) {
				if (mBookDownInfoResp != null) {
					// Shows the server's message only when a reply was parsed. A null reply fails
					// silently apart from the broadcast.
					Toast.makeText(context, mBookDownInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.load.over");
				context.sendBroadcast(intent); // 获取下载信息失败时发送加载结束广播
			} else {
				// With a "0000" code but no BookInfo, nothing further happens: no message goes to
				// the handler and no load-over broadcast is sent.
				if (mBookDownInfoResp.mBookInfo != null) {
					setmBookInfo(mBookDownInfoResp.mBookInfo);// book详情
					// Message 0 selects the success branch of the handler, which writes the shelf
					// row and runs the sync.
					handler.sendEmptyMessage(0);
					handler = null;
					// The cover is fetched only when the reply carries a non-empty cover URL.
					if (!TextUtils.isEmpty(mBookDownInfoResp.mBookInfo.bookCoverDownUrl)) {// 图书封面下载
						actionDownLoad(mBookDownInfoResp.mBookInfo.bookCoverDownUrl);
					}
				}
			}
		}
	}

	/**
	 * Runs the sync request on a new thread so the handler's thread is not held by the call.
	 */
	private void synBooks() {// 同步已收藏的书籍
		new Thread(new Runnable() {
			@Override
			public void run() {
				onClick_synCloud_Event();
			}
		}).start();
	}

	public Boolean checkDownLoad() {

		return false;
	}

	public void onClick_synCloud_Event() {
		// Sends the cloud-sync request for the current bookId with the fixed argument "1". The
		// reply is only logged.
		RequestHttpClient.getInstance().synCloudBook(new SynCloudBookResponseHandler(context), context, bookId, "1");
	}

	class SynCloudBookResponseHandler extends CommonResponseHandler {

		public SynCloudBookResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
		}

	}

	/**
	 * Creates the book's folder under the online root. An IOException is printed and not passed
	 * on.
	 */
	@Override
	public void mkBookdir() {
		try {
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent first for every message value, including failures and unknown codes, so
			// listeners stop their loading state in all cases.
			Intent intent = new Intent();// 通知加载结束
			intent.setAction("com.kongzhong.reader.load.over");
			context.sendBroadcast(intent);
			switch (msg.what) {
			case 0:
				// The shelf insert runs on its own thread, so the sync-over broadcast and the
				// toast below can happen before the row is written.
				new Thread(new Runnable() {
					@Override
					public void run() {
						insertBookShelfItems();
					}
				}).start();
				Intent intent1 = new Intent();
				intent1.setAction("com.kongzhong.reader.synload.over");
				context.sendBroadcast(intent1);
				/** 如果没有同步过，执行同步操作 */
				if (!isSyn) {
					synBooks();
				}
				if (!isHint) {
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
					if (collect_btn != null) {
						collect_btn.setText("已收藏");
						collect_btn.setEnabled(false);
					}
				}
				break;
			// -1 marks a failed collect and only shows a retry toast, unless isHint is set.
			case -1:
				if (!isHint) {
					Toast.makeText(context, "收藏失败，请重试。", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return;
		}
	};

	/**
	 * Shares the chapId field with getChapId and setChapId, so both pairs read and write the same
	 * value.
	 */
	public String getScids() {
		return chapId;
	}

	public void setScids(String scids) {
		this.chapId = scids;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getProgressStr() {
		return progressStr;
	}

	public void setProgressStr(String progressStr) {
		this.progressStr = progressStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapId() {
		return chapId;
	}

	public void setChapId(String chapId) {
		this.chapId = chapId;
	}

	public String getCoverDownUrl() {
		return coverDownUrl;
	}

	public void setCoverDownUrl(String coverDownUrl) {
		this.coverDownUrl = coverDownUrl;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public BookInfo getmBookInfo() {
		return mBookInfo;
	}

	public void setmBookInfo(BookInfo mBookInfo) {
		this.mBookInfo = mBookInfo;
	}

	public String getMaxChapterIndex() {
		return maxChapterIndex;
	}

	public void setMaxChapterIndex(String maxChapterIndex) {
		this.maxChapterIndex = maxChapterIndex;
	}

	/**
	 * 判断章节是否全部购买
	 * 
	 * @return
	 */
	public boolean isChapTotalBuy() {
		return isChapTotalBuy;
	}

	public void setChapTotalBuy(boolean isChapTotalBuy) {
		this.isChapTotalBuy = isChapTotalBuy;
	}

	public boolean isSyn() {
		return isSyn;
	}

	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

	/**
	 * 查询该书是否已收藏
	 * 
	 * @return
	 */
	public boolean isBookShelfItemEx() {
		// True when the DAO finds a row whose id equals bookId, meaning the book is already
		// shelved.
		DaoColumn mDataHelper = new DaoColumn(context, BookColumn.class);
		BookColumn mBookColumn = (BookColumn) mDataHelper.queryById(bookId);
		if (mBookColumn != null) {
			return true;
		}
		return false;
	}

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}
	
	public Button getCollect_btn() {
		return collect_btn;
	}

	public void setCollect_btn(Button collect_btn) {
		this.collect_btn = collect_btn;
	}
}
