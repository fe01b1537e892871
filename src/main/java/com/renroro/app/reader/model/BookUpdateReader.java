/*
 * Checks whether books stored on the device have newer content on the server, and downloads and
 * unpacks the updates. The check methods send a request through RequestHttpClient with one of the
 * inner response handlers. On infocode "0000" the handler splits the server strings into per-book
 * entries and compares each server time with a stored database row or preference. It writes back
 * what it finds and reports to mHandler: what 1 means updates exist (obj holds the list of ids),
 * and what 2 means none. context, bookId, mHandler and the cached rows are shared fields, so init
 * and setmHandler must run before any check.
 */
package com.renroro.app.reader.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookUpdateResp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BookUpdateReader implements BookReadInterface {

	private Context context;
	private boolean isUpdate;
	private boolean isUpdateTime;
	/**
	 * Only read and written through isHint and setHint in this class.
	 */
	private boolean isHint;
	/**
	 * When true, a response whose infocode is not "0000" shows no toast in the two shelf handlers.
	 */
	private boolean isCheckHint;

	private BookColumn bookColumn;

	private String downUrl;
	private String coverDownUrl;
	private String chapId = "1";
	private String bookId = "";
	private String mobilenumber = "";
	private String type = "0";
	/**
	 * Ids of books found to have updates. Each parse clears this list, and the same list object is
	 * sent as msg.obj, so a later check also empties the list the message receiver holds.
	 */
	private ArrayList<String> chaptersUpdate = new ArrayList<String>();

	private BookUpdateResp mChapterResp;
	private BookDownInfoResp mBookDownInfoResp;
	private BookInfo mBookInfo;
	private ArrayList<BookColumn> bookShelfItem;
	private Handler mHandler;

	/**
	 * Passed to DownloadTask by actionDownLoadChapter together with threadChapterId.
	 */
	String threadcount = "1";
	String threadId = "66";
	String threadChapterId = "67";
	BookColumn mBookColumn;
	BookOnlineColumn mBookOnlineColumn;
	/**
	 * Defaults to "2" until preDownLoad overwrites it.
	 */
	String downloadtype = "2";
	/**
	 * Server time recorded by getBookOnlineUpdateTime and written to the online row by
	 * updateOnlineBookShelfItems.
	 */
	private String mBookUpdateTime;

	/**
	 * context is needed by every database, preference and request call below, so init must come
	 * first.
	 */
	public void init(Context context, String id) {
		this.context = context;
		bookId = id;
	}

	/**
	 * If getBookOnlineUpdateTime has not run, mBookUpdateTime is still null and null is stored as
	 * the update time.
	 */
	public void updateOnlineBookShelfItems() {
		DaoColumn daoBook = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) daoBook.queryByOnlineId(bookId);
		if (mBookOnlineColumn != null) {
			mBookOnlineColumn.setUpdate(mBookUpdateTime);
			daoBook.update(mBookOnlineColumn);
		}

	}

	public void updateBookShelfItems() {
		// Runs only when an earlier lookup such as cheackUpdate has filled mBookColumn. It then
		// re-reads the row by bookId and clears its update flag to "0".
		if (mBookColumn != null) {
			DaoColumn daoBook = new DaoColumn(context, BookColumn.class);
			mBookColumn = (BookColumn) daoBook.queryById(bookId);
			mBookColumn.setIsUpdate("0");
			daoBook.update(mBookColumn);
		}
	}

	private void updateAdpter(BookColumn bookcolumn) {
		// Changes only the object in memory; nothing is written to the database here.
		bookcolumn.setUpdate("1");
	}

	/**
	 * 拆包
	 */
	public void checkChapterOver(String path) {
		String filepath = path;
		try {
			// Unpacks into the per-book folder that mkBookdir creates. The update flag is cleared
			// only after a successful unzip.
			CompressUtil.upzipFile(filepath, StorageUtils.ONLINE_FILE_ROOT
					+ bookId);
			updateBookShelfItems();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The downloaded archive is deleted whether or not unpacking succeeded.
		StorageUtils.delete(new File(filepath));
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookId() {
		return bookId;
	}

	public boolean isBookOnlineType(String bookId) {
		DaoColumn daoBook = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) daoBook.queryByOnlineId(bookId);
		if (mBookOnlineColumn != null) {
			// Returns true when remark is "1", "2" or null, and false when there is no online row.
			// The row found is also cached in mBookOnlineColumn.
			return ("1".equals(mBookOnlineColumn.getRemark())  ||"2".equals(mBookOnlineColumn.getRemark())  ||
					mBookOnlineColumn.getRemark() == null) ? true : false;
		} else {
			return false;
		}

	}

	public boolean isBookOnlineNull(String bookId) {
		DaoColumn daoBook = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) daoBook.queryByOnlineId(bookId);
		if (mBookOnlineColumn != null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Starts a download only when the device is online and the shelf row has isUpdate "1". Being
	 * offline, having no row or having any other flag gives false.
	 */
	public boolean cheackUpdate() {
		if (CommonUtil.getInstance().isConnectingToInternet(context)) {
			DaoColumn daoBook = new DaoColumn(context, BookColumn.class);
			mBookColumn = (BookColumn) daoBook.queryById(bookId);
			if (mBookColumn != null && "1".equals(mBookColumn.getIsUpdate())) {
				actionDownLoadChapter();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Keeps updateTime in mBookUpdateTime for updateOnlineBookShelfItems. Returns false when the
	 * book has no online row or no stored time. The stored time is not advanced here.
	 */
	private boolean getBookOnlineUpdateTime(String bookId, String updateTime,
			String remoteUrl) {
		boolean isUpdata = false;
		mBookUpdateTime = updateTime;
		DaoColumn daoBook = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) daoBook.queryByOnlineId(bookId);
		if (mBookOnlineColumn != null) {
			if (mBookOnlineColumn.getUpdate() != null) {
				// A differing time counts as an update. The shelf row, if any, gets the remote url
				// in column_bk_05, but the online row's time is left as is.
				if (mBookOnlineColumn.getUpdate().equals(updateTime)) {// 已更新
					isUpdata = false;
				} else {
					DaoColumn daoShelf = new DaoColumn(context, BookColumn.class);
					mBookColumn = (BookColumn) daoShelf.queryById(bookId);
					if (mBookColumn != null) {
						mBookColumn.setColumn_bk_05(remoteUrl);
						daoShelf.update(mBookColumn);
					}
					isUpdata = true;
				}
			}
		}
		return isUpdata;
	}

	private boolean getBookShelfUpdateTime(String scid, String serverTime,
			String remoteUrl) {
		// Starts as true, so a book with no stored time is reported as updated unless the
		// preference check below says otherwise.
		boolean isUpdata = true;
		DaoColumn daoBook = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) daoBook.queryById(scid);
		if (mBookColumn != null && mBookColumn.getUpdate() != null) {
			LogUtil.e("reader", "bookUpdateTime :" + serverTime);
			LogUtil.e("reader",
					"mBookColumn.getUpdate() :" + mBookColumn.getUpdate());
			// Equal times: only the url is refreshed. Different times: the url is refreshed, and
			// only when isUpdateTime is set is the new time stored and the flag reset to "0".
			if (mBookColumn.getUpdate().equals(serverTime)) {// 已更新
				mBookColumn.setColumn_bk_05(remoteUrl);
				daoBook.update(mBookColumn);
				isUpdata = false;
			} else {
				if (isUpdateTime) {
					mBookColumn.setIsUpdate("0");
				}
				if (isUpdateTime) {
					mBookColumn.setUpdate(serverTime);
				}
				mBookColumn.setColumn_bk_05(remoteUrl);
				daoBook.update(mBookColumn);
				isUpdata = true;
			}
		} else {
			// Used when there is no row or the row has no update time. The preference keyed by
			// scid defaults to "0" and is always overwritten with the server time. Example: the
			// first call with "T1" finds "0" and returns true; a second call with "T1" returns
			// false.
			String time = PreferencesUtils.getString(context, scid, "0");
			PreferencesUtils.putString(context, scid, serverTime);
			if (!"0".equals(time)) {
				if (time.equals(serverTime)) {
					isUpdata = false;
				}
			}
		}
		return isUpdata;
	}

	/**
	 * Read-page variant: it compares against column_bk_02 instead of the update time and always
	 * stores the server time there.
	 */
	private boolean getBookShelfUpdateTimeUI(String scid, String serverTime,
			String remoteUrl) {
		boolean isUpdata = true;
		DaoColumn daoBook = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) daoBook.queryById(scid);
		if (mBookColumn != null) {
			LogUtil.e("reader", "bookUpdateTime :" + serverTime);
			LogUtil.e("reader",
					"mBookColumn.getUpdate() :" + mBookColumn.getUpdate());
			if (serverTime.equals(mBookColumn.getColumn_bk_02())) {// 已更新
				mBookColumn.setColumn_bk_05(remoteUrl);
				daoBook.update(mBookColumn);
				isUpdata = false;
			} else {
				// Only a row with remark "2" is flagged for update.
				if ("2".equals(mBookColumn.getRemark())) {
					mBookColumn.setIsUpdate("1");
				}
				mBookColumn.setColumn_bk_02(serverTime);
				mBookColumn.setColumn_bk_05(remoteUrl);
				daoBook.update(mBookColumn);
				isUpdata = true;
			}
		} else {
			// The "ui" suffix keeps this preference separate from the one used by
			// getBookShelfUpdateTime.
			String time = PreferencesUtils.getString(context, scid + "ui", "0");
			PreferencesUtils.putString(context, scid + "ui", serverTime);
			if (!"0".equals(time)) {
				if (time.equals(serverTime)) {
					isUpdata = false;
				}
			}
		}
		return isUpdata;
	}
	
	/**
	 * 解析版本更新
	 */
	private void saxChapterResp(String event, String updateTime) {
		chaptersUpdate.clear();
		if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(updateTime)) {
			// The two strings are matched by index. Example: event "a#T1@b#T2" and updateTime
			// "a#u1@b#u2" check book a with time T1 and url u1, then book b with T2 and u2. The
			// first field of each updateTime entry is ignored.
			String[] eventSplit = event.split("@");
			String[] updateSplit = updateTime.split("@");
			for (int i = 0; i < eventSplit.length; i++) {
				String[] scid = eventSplit[i].split("#");
				// If updateTime has fewer entries or fields than event, this throws; the calling
				// handler catches it and reports no updates.
				String[] remoteUrl = updateSplit[i].split("#");
				if (getBookShelfUpdateTime(scid[0], scid[1], remoteUrl[1])) {
					chaptersUpdate.add(scid[0]);
				}
			}
		}
	}
	
	/**
	 * 解析版本更新
	 */
	private void saxChapterRespReadPage(String event, String updateTime) {
		chaptersUpdate.clear();
		if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(updateTime)) {
			// Same format as saxChapterResp, but each entry is compared through
			// getBookShelfUpdateTimeUI.
			String[] eventSplit = event.split("@");
			String[] updateSplit = updateTime.split("@");
			for (int i = 0; i < eventSplit.length; i++) {
				String[] scid = eventSplit[i].split("#");
				String[] remoteUrl = updateSplit[i].split("#");
				if (getBookShelfUpdateTimeUI(scid[0], scid[1], remoteUrl[1])) {
					chaptersUpdate.add(scid[0]);
				}
			}
		}
	}

	/**
	 * 解析版本更新
	 */
	private void saxMaxOnlineChapterResp(String event, String updateTime) {
		chaptersUpdate.clear();
		// Unlike saxChapterResp, only event is checked for emptiness, so an empty or null
		// updateTime makes the loop throw.
		if (!TextUtils.isEmpty(event)) {
			String[] eventSplit = event.split("@");
			String[] updateSplit = updateTime.split("@");
			for (int i = 0; i < eventSplit.length; i++) {
				String[] scid = eventSplit[i].split("#");
				String[] remoteUrl = updateSplit[i].split("#");
				if (getBookShelfUpdateTime(scid[0], scid[1], remoteUrl[1])) {
					chaptersUpdate.add(scid[0]);
				}
			}
		}
	}

	/**
	 * 解析版本更新
	 */
	private void saxOnlineChapterResp(String event, String updateTime) {
		if (!TextUtils.isEmpty(event)) {
			// Expects a single "id#time" entry. For "a#T1@b#T2", the second field would be "T1@b".
			// The local bookId shadows the field.
			String bookId = event.split("#")[0];
			String bookVersion = event.split("#")[1];
			String remoteUrl = updateTime.split("#")[1];
			// Sends what 1 when the online row's time differs and what 2 otherwise; an empty event
			// sends nothing.
			if (getBookOnlineUpdateTime(bookId, bookVersion, remoteUrl)) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public Boolean checkDownLoad() {
		// Always false in this class.
		return false;
	}

	/**
	 * checkChapterUpdate
	 * 
	 * @param event
	 */
	public void checkChapterUpdate(String event) {
		// The phone number comes from the stored login info. The result arrives in
		// ChapterUpdateResponseHandler.
		RequestHttpClient
				.getInstance()
				.checkChapterUpdate(
						new ChapterUpdateResponseHandler(context),
						event,
						StorageUtils.getUserLoginInfo(context,
								"user_phoneNumber"));
	}

	/**
	 * Same request as checkChapterUpdate, but the response is compared against the read-page
	 * column.
	 */
	public void checkChapterUpdateReadPage(String event) {
		RequestHttpClient
				.getInstance()
				.checkChapterUpdate(
						new ChapterUpdateResponseHandlerReadPage(context),
						event,
						StorageUtils.getUserLoginInfo(context,
								"user_phoneNumber"));
	}

	public void checkOnlineChapterUpdate(String event) {
		// The response goes to ChapterOnlineUpdateResponseHandler, which handles a single book.
		RequestHttpClient.getInstance().checkChapterUpdate(
				new ChapterOnlineUpdateResponseHandler(context), event,
				StorageUtils.getUserLoginInfo(context,
						"user_phoneNumber"));
	}

	/**
	 * 预下载
	 * 
	 * @param mobileNumber
	 * @param bookId
	 * @param chapId
	 * @param type
	 */
	public void preDownLoad(String mobileNumber, String bookId, String chapId,
			String type, String downloadtype) {
		// The parameters are stored in fields before the request is sent. The chapId argument goes
		// straight to the request and leaves the chapId field unchanged.
		this.type = type;
		this.downloadtype = downloadtype;
		mobilenumber = mobileNumber;
		this.bookId = bookId;
		RequestHttpClient.getInstance().bookDownLoad(
				new PreDownLoadResponseHandler(context), mobilenumber, bookId,
				chapId, this.type, this.downloadtype);
	}

	/**
	 * 下载章节
	 */
	public void actionDownLoadChapter() {
		DownloadTask task = new DownloadTask(context, mHandler);
		// Values are passed in this order: source url, target archive path, thread count, thread
		// chapter id. The current time in the file name gives each call its own archive, which
		// checkChapterOver later unpacks and deletes.
		String[] updates = {
				"http://books.example/android/book/downloadbookinfo.jsp?bookId=" + bookId,
				StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()
						+ "ChapBatAuthPD.gz", threadcount, threadChapterId };
		task.execute(updates);
	}

	public ArrayList<BookColumn> getBookShelfItem() {
		return bookShelfItem;
	}

	public BookColumn getBookColumn() {
		return bookColumn;
	}

	public void setBookColumn(BookColumn bookColumn) {
		this.bookColumn = bookColumn;
	}

	public void setBookShelfItem(ArrayList<BookColumn> bookShelfItem) {
		this.bookShelfItem = bookShelfItem;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * make the storage dir for this book's chapter files
	 */
	@Override
	public void mkBookdir() {
		try {
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public BookInfo getmBookInfo() {
		return mBookInfo;
	}

	public void setmBookInfo(BookInfo mBookInfo) {
		this.mBookInfo = mBookInfo;
	}

	public String getCoverDownUrl() {
		return coverDownUrl;
	}

	public void setCoverDownUrl(String coverDownUrl) {
		this.coverDownUrl = coverDownUrl;
	}

	/**
	 * Alias for chapId, the same as getChapId.
	 */
	public String getScids() {
		return chapId;
	}

	public void setScids(String scids) {
		this.chapId = scids;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public String getChapId() {
		return chapId;
	}

	public void setChapId(String chapId) {
		this.chapId = chapId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isUpdateTime() {
		return isUpdateTime;
	}

	public String getmBookUpdateTime() {
		return mBookUpdateTime;
	}

	public void setmBookUpdateTime(String mBookUpdateTime) {
		this.mBookUpdateTime = mBookUpdateTime;
	}

	public void setUpdateTime(boolean isUpdateTime) {
		this.isUpdateTime = isUpdateTime;
	}

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}

	/**
	 * true suppresses the error toast in the shelf response handlers.
	 */
	public void setNoCheckHint(boolean isCheckHint) {
		this.isCheckHint = isCheckHint;
	}
	
	
	public boolean isCheckHint() {
		return isCheckHint;
	}

	/**
	 * ChapterUpdateResponseHandler
	 */
	class ChapterUpdateResponseHandler extends CommonResponseHandler {
		public ChapterUpdateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// A null parse result leads to no message and no toast.
			mChapterResp = (BookUpdateResp) parserGson(content,
					BookUpdateResp.class);

			if (mChapterResp != null
					&& !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					saxChapterResp(mChapterResp.getEvent(),
							mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
					chaptersUpdate.clear();
				}
				Message msg = new Message();
				if (chaptersUpdate.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 1;
					msg.obj = chaptersUpdate;
				}
				// mHandler must have been set through setmHandler before the request completes.
				mHandler.sendMessage(msg);
			} else if (mChapterResp != null && !isCheckHint) {
				Toast.makeText(context, mChapterResp.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * ChapterUpdateResponseHandlerReadPage
	 */
	class ChapterUpdateResponseHandlerReadPage extends CommonResponseHandler {
		public ChapterUpdateResponseHandlerReadPage(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// The loading dialog is also dismissed when the request fails.
			CommonUtil.getInstance().dismissLoadingDialog();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			mChapterResp = (BookUpdateResp) parserGson(content,
					BookUpdateResp.class);

			if (mChapterResp != null
					&& !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					saxChapterRespReadPage(mChapterResp.getEvent(),
							mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
					chaptersUpdate.clear();
				}
				Message msg = new Message();
				if (chaptersUpdate.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 1;
					msg.obj = chaptersUpdate;
				}
				mHandler.sendMessage(msg);
			} else if (mChapterResp != null && !isCheckHint) {
				Toast.makeText(context, mChapterResp.getMsg(),
					Toast.LENGTH_SHORT).show();
			}
		}
	}



	/**
	 * ChapterOnlineUpdateResponseHandler
	 */
	class ChapterOnlineUpdateResponseHandler extends CommonResponseHandler {
		public ChapterOnlineUpdateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// what 22 signals a failed online check, sent before the base class handles the
			// failure.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(22);
			}
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mChapterResp = (BookUpdateResp) parserGson(content,
					BookUpdateResp.class);

			if (mChapterResp != null
					&& !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					saxOnlineChapterResp(mChapterResp.getEvent(),
							mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
				}
			} else if (mChapterResp != null) {
				// This toast ignores isCheckHint.
				Toast.makeText(context, mChapterResp.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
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
			// Parses into the type stored at index 4 of RequestManager.beansList and keeps the
			// result in mBookDownInfoResp.
			mBookDownInfoResp = (BookDownInfoResp) parserGson(content,
					RequestManager.beansList.get(4));

			if (mBookDownInfoResp != null
					&& !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					&& "0000".equals(mBookDownInfoResp.getInfocode())) {
			}
		}
	}
}
