/*
 * Shows the user's bookshelf as a grid of BookColumn rows loaded through DaoColumn and ordered by
 * BookShelfComparator, then routes taps to TurnPageActivity, long presses to a book-info popup,
 * and an edit mode to multi-select deletion. Reloading always goes through gettempBookShelf, which
 * replaces tempBookShelfItem and rebuilds the grid adapter; onResume, the broadcast receivers, the
 * chapter-update handler and the refresh task all call it. Work done on other threads (update
 * checks, shortcut opening, file parsing, deletion) reports back through Handler instances held by
 * the fragment or through AsyncTask callbacks. Receivers are registered in onStart and removed in
 * onStop, and WeChat sharing uses an IWXAPI created in onCreate.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dataAdapter.BookShelfAdapter;
import com.renroro.app.reader.dataAdapter.BookShelfMenuAdapter;
import com.renroro.app.reader.dataAdapter.SortGroupAdapter;
import com.renroro.app.reader.dataAdapter.beans.BookShelfMenuInfo;
import com.renroro.app.reader.dataAdapter.comparator.BookShelfComparator;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.ui.CloudSynBookActivity;
import com.renroro.app.reader.ui.FileBrowserActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BatteryBroadcast;
import com.renroro.app.reader.utils.BookInfoUtils;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.FormatTools;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.view.MarqueeButton;
import com.renroro.app.reader.view.PullToRefreshGridView;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for the edit bar buttons and the bottom menu dialog items, which
 * all dispatch through onClick below. It also implements the dialog dismiss and WeChat event
 * callbacks, whose bodies here are empty.
 */
public class PageFragmentBookshelf extends Fragment implements
		OnClickListener, DialogInterface.OnDismissListener, IWXAPIEventHandler {
	/**
	 * send2WeixinFriend compares api.getWXAppSupportAPI() against this value. Below it, a toast is
	 * shown and nothing is sent to the timeline.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private GridView shelf_list;
	private MarqueeButton shelf_notify;
	private ViewPager mPager;
	private LinearLayout title_left, sort_btn;
	private LinearLayout title_right_flag;
	private LinearLayout title_right;
	private TextView title_name;
	private ImageView sort_iv_btn;
	/**
	 * Holds the reader most recently created by a tap or by bookReaderActvity(int). HandlerChapter
	 * reads its book id to choose the unzip folder, so it must be assigned before a message
	 * reaches HandlerChapter.
	 */
	BookUpdateReader mBookUpdateReader;
	private BookFreeRead mBookFreeRead;

	/**
	 * Flipped by the select-all button. The first press selects every book; editFinish resets it
	 * to false.
	 */
	boolean isSelectAllOrCancle = false;
	private LinearLayout edit_layout;
	private Button select_all, sort, delete;
	private PullToRefreshGridView mPullRefreshGridView;
	public static int flagSortType = 0;
	private Context mContext;
	/**
	 * Holds the list that the grid adapter shows. Reloads replace it with a new list, so a new
	 * adapter is built each time. Per-book selection lives on its elements through
	 * setSeled/isSeled, which edit mode and deletion read.
	 */
	private ArrayList<BookColumn> tempBookShelfItem = new ArrayList<BookColumn>();
	private boolean isLoading = false;
	private RadioGroup rgs;
	private BookShelfAdapter mBookShelfAdapter;

	private PopupWindow menuPopupWindow;
	private View menuView;
	private int bookshelf_bar_height;
	private ListView lv_group;
	/**
	 * Holds the shelf index that chapterDownBroadcast reopens once a chapter download finishes.
	 */
	private int clickPosition;
	private Dialog bookShelfDialog;
	View view;
	/**
	 * Runs once, from onCreate. When the app was started from a home-screen shortcut (isShortCut),
	 * it opens shortBookId through bookReaderActvity(String) on the background thread. An
	 * AsyncTask instance can execute only once, so a second execute on this field would throw.
	 */
	AsyncTask<String, Void, Object> tobookReaderAsyncTask = new AsyncTask<String, Void, Object>() {

		@Override
		protected Void doInBackground(String... params) {
			if (PocketreadingApplication.isShortCut)
				bookReaderActvity(PocketreadingApplication.shortBookId);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	};
	private SlidingMenu sm;
	private SortGroupAdapter groupAdapter;
	/**
	 * Is true while the edit bar is visible. While set, it blocks opening books, the long-press
	 * popup and the title menu, and it makes grid taps toggle selection instead.
	 */
	private boolean isEditState;
	private RelativeLayout title_bar;
	/**
	 * After a reload this refers to the same list object as tempBookShelfItem rather than a copy,
	 * so clearing or refilling it changes that list as well.
	 */
	private ArrayList<BookColumn> tempChangeBookShelfItem = new ArrayList<BookColumn>();
	private ImageView more_btn;
	private BatteryBroadcast batteryBroadcast;
	private View mLinearLayout;
	private EditText mEditText;
	private View title_line;
	/**
	 * Records the book count at the last adapter build that had a non-empty list.
	 */
	private int bookShelf_size;
	/**
	 * Collects the ids removed by delTempBookshelf, comma-joined, for the log line at the end of
	 * that method.
	 */
	private StringBuffer bookIds;
	public static boolean isSortEditState;
	int clickCount = 0;

	/**
	 * Created in onCreate with a null reader. initCheckBookShelfUpdate later attaches the reader
	 * it builds, so each message it handles reloads the shelf.
	 */
	HandlerUpdateChapter mHandlerUpdateChapter;
	/**
	 * When the book-initialisation action arrives, dismisses the loading dialog and reloads the
	 * shelf. The database-initialisation action matches the filter but triggers nothing.
	 */
	private BroadcastReceiver initBookFinishBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.initDB.over".equals(intent.getAction())) {

			} else if ("com.kongzhong.reader.initBook.over".equals(intent.getAction())) {
				CommonUtil.getInstance().dismissLoadingDialog();
				gettempBookShelf();
			}
		}
	};
	/**
	 * Reloads the shelf when another screen broadcasts that a book was collected, so the grid
	 * shows the new row without waiting for onResume.
	 */
	private BroadcastReceiver bookShelfAdapterNotify = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.bookcollected".equals(intent
							.getAction())) {
				gettempBookShelf();
			}
		}
	};

	/**
	 * Reloads through getInittempBookShelf on any message, whatever its what value. That path
	 * reuses the current adapter when books exist, instead of building a new one. The reader
	 * passed in is only stored.
	 */
	class HandlerInitUpdateChapter extends Handler {

		private BookUpdateReader mBookUpdateReader;

		public HandlerInitUpdateChapter(BookUpdateReader mBookUpdateReader) {
			this.mBookUpdateReader = mBookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getInittempBookShelf();
		}
	}

	/**
	 * Reloads through gettempBookShelf on any message, whatever its what value, and so rebuilds
	 * the adapter. The reader reference can be swapped through the setter, which lets one handler
	 * instance serve successive update checks.
	 */
	class HandlerUpdateChapter extends Handler {

		public BookUpdateReader getmBookUpdateReader() {
			return mBookUpdateReader;
		}

		public void setmBookUpdateReader(BookUpdateReader mBookUpdateReader) {
			this.mBookUpdateReader = mBookUpdateReader;
		}

		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader mBookUpdateReader) {
			this.mBookUpdateReader = mBookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gettempBookShelf();
		}
	}

	/**
	 * Runs on a worker thread started in onCreate and checks the whole shelf for new serial
	 * chapters. Only books with a non-empty remark are included. For example, ids a, b and c where
	 * c has no remark give the string "a,b". The check is skipped when offline, when the shelf is
	 * empty, or when no book qualifies.
	 */
	public void initCheckBookShelfUpdate() {
		// Collect bookList

		ArrayList<BookColumn> tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();

		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			if (CommonUtil.getInstance().isConnectingToInternet(mContext)) {
				StringBuffer tempBookIds = new StringBuffer();
				for (BookColumn mBookColumn : tempBookShelfItem) {
					if (!TextUtils.isEmpty(mBookColumn.getRemark())) {
						tempBookIds.append(mBookColumn.getId());
						tempBookIds.append(",");
					}
				}
				// The length guard keeps the trailing-comma trim from calling substring(0, -1)
				// when no id was appended.
				if (tempBookIds.length() > 0) {
					String bookIds = tempBookIds.substring(0,
							tempBookIds.length() - 1).toString();

					BookUpdateReader mBookUpdateReader = new BookUpdateReader();
					// The handler receives the new reader before the check starts, so its getter
					// already returns this reader when results arrive.
					mHandlerUpdateChapter.setmBookUpdateReader(mBookUpdateReader);
					mBookUpdateReader.init(mContext, bookIds);
					mBookUpdateReader.setmHandler(mHandlerUpdateChapter);
					mBookUpdateReader.setUpdateTime(false);
					mBookUpdateReader.checkChapterUpdateReadPage(bookIds);
				}
			}
		}

	}

	/**
	 * Dispatches the results of bookReaderActvity(int), which runs off the main thread, back onto
	 * this handler's thread. Code 1 starts the Intent in msg.obj with request code 1. Code -1
	 * reports an empty chapter list, and code -2 reports a missing local file. Code 2 starts a
	 * download for the book in msg.obj. Other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			BookColumn mBookColumn = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof Intent) {
					Intent intent = (Intent) msg.obj;
					CommonUtil.getInstance().dismissLoadingDialog();
					startActivityForResult(intent, 1);
				}
				break;
			case -1:
				CommonUtil.getInstance().dismissLoadingDialog();
				Toast.makeText(mContext, "章节不全，无法阅读。", Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				CommonUtil.getInstance().dismissLoadingDialog();
				CommonUtil.showReadErrorDialog("阅读提示", "文件不存在，无法阅读。",
						(Activity) mContext);
				break;
			case 2:
				if (msg.obj instanceof BookColumn) {
					mBookColumn = (BookColumn) msg.obj;
					bookFreeRead(mBookColumn);
				}
				break;
			}
		};

	};

	/**
	 * Downloads the chapter the reader stopped at and prepares it for reading. Chapter ids are
	 * 1-based, so a stored chapter position of 0 requests chapter "1". The book folder and book
	 * info are fetched first only when checkChpaterDownLoad reports nothing downloaded yet.
	 * preDownLoad then receives the chapter content for that id, "1", and the first download type.
	 */
	private void bookFreeRead(BookColumn mBookColumn) {
		mBookFreeRead = new BookFreeRead();
		mBookFreeRead.init((Activity) mContext, mBookColumn.getId());
		String chapterId = String.valueOf(mBookColumn.getChapterPosition() + 1);
		mBookFreeRead.setChapId(chapterId);

		// A missing phone number becomes "", so preDownLoad never receives null for the user.
		String userPhoneNumber;
		if (StorageUtils.getUserLoginInfo(mContext,
				"user_phoneNumber") == null) {
			userPhoneNumber = "";
		} else {
			userPhoneNumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber");
		}
		String operatorType = BusinessUtil.read_book_downloadtype[0];
		if (!mBookFreeRead.checkChpaterDownLoad()) {
			// 第一次下载创建文件夹和信息档和chapter
			mBookFreeRead.mkBookdir();
			// 下载单本书信息and同步章节
			mBookFreeRead
					.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
							+ mBookColumn.getId());
		}
		// Set before preDownLoad, so the download does not switch screens on its own.
		mBookFreeRead.setJump2Activity(false);
		mBookFreeRead.preDownLoad(userPhoneNumber, mBookColumn.getId(),
				mBookFreeRead.getChapterContent(mBookColumn.getId(),
						Integer.valueOf(chapterId)), "1", operatorType);
	}

	/**
	 * Provides the shared DAO that the reload, update-flag and delete paths use for BookColumn
	 * rows.
	 */
	DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
	DaoColumn mDaoSortColumn = new DaoColumn(mContext, BookSortColumn.class);
	/**
	 * Applied to every reload, so the grid order always comes from this comparator and not from
	 * query order.
	 */
	BookShelfComparator mBookShelfComparator = new BookShelfComparator();

	/**
	 * Runs on a worker thread (see chapterDownBroadcast) and talks to the UI only through handler
	 * messages. It re-reads the row by id, so stale list data is not used. Local books launch
	 * straight from their file. Online books need a chapter index file and the current chapter on
	 * disk, or else a download is requested with code 2. Otherwise, the index JSON becomes
	 * parallel arrays that are passed to TurnPageActivity.
	 */
	private void bookReaderActvity(int curClickButtonPosition) {
		BookColumn mColumn = tempBookShelfItem.get(curClickButtonPosition);
		BookColumn mBookColumn = new DaoColumn(mContext, BookColumn.class)
				.queryById(mColumn.getId());
		Intent intent = null;
		// The value "1" in column_bk_01 marks an imported local file; for those rows the id is the
		// file path itself.
		if ("1".equals(mBookColumn.getColumn_bk_01())) {
			File file = new File(mBookColumn.getId());
			if (file.exists()) {
				intent = new Intent((Activity) this.mContext,
						TurnPageActivity.class);
				intent.putExtra("fileType", "1");
				intent.putExtra("fileCharset", mBookColumn.getColumn_bk_02());
				intent.putExtra("bookId", mBookColumn.getId());
				intent.putExtra("curChapterPosition",
						(int) mBookColumn.getProgressPosition());

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = intent;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = -2;
				handler.sendMessage(msg);
			}
		} else {
			// Looks for bookinfoall.txt first and falls back to bookinfo.txt. Only when both are
			// missing does the download path run.
			File file = new File(StorageUtils.ONLINE_FILE_ROOT
					+ mBookColumn.getId() + "/bookinfoall.txt");
			if (!file.exists()) {
				file = new File(StorageUtils.ONLINE_FILE_ROOT
						+ mBookColumn.getId() + "/bookinfo.txt");
				if (!file.exists()) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = mBookColumn;
					handler.sendMessage(msg);
					return;
				}
			}

			// The stored chapter position is 0-based and the on-disk chapter check is 1-based,
			// hence the +1.
			if (!BusinessUtil.isExBookChapter(mBookColumn.getId(),
					String.valueOf(mBookColumn.getChapterPosition() + 1))) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = mBookColumn;
				handler.sendMessage(msg);
				return;
			}

			long in_time = System.currentTimeMillis();
			String s = "";
			byte[] tltle = null;
			// On IOException s stays "". Gson returns null for empty input, which lands in the
			// code -1 branch below.
			try {
				tltle = FileUtils.getFileBytes(file);
				s = new String(tltle, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Gson gson = new Gson();
			List<BookDir> mBookDirList = gson.fromJson(s,
					new TypeToken<List<BookDir>>() {
					}.getType());
			LogUtil.e("reader",
					"in_time" + String.valueOf(System.currentTimeMillis()
							- in_time));
			if (mBookDirList == null || mBookDirList.size() == 0) {

				handler.sendEmptyMessage(-1);
				return;
			}
			// Only a null final element is dropped. This keeps the array sizes and the bookLenght
			// lookup on real entries.
			if (mBookDirList.get(mBookDirList.size() - 1) == null)
				mBookDirList.remove(mBookDirList.size() - 1);
			int bookChapterLen = mBookDirList.size();

			String[] chapterNameList = BookInfoUtils.getChapterNameList(
					mBookColumn.getId());

			// These three arrays are index-aligned: entry i holds chapter i's position, price and
			// id, in index-file order.
			long positionList[] = new long[bookChapterLen];
			/** 章节价格列表 */
			double priceList[] = new double[bookChapterLen];
			/** 全文章节列表 */
			String chapterIdList[] = new String[bookChapterLen];
			if (mBookDirList != null) {
				int i = 0;
				for (BookDir mBookDir : mBookDirList) {
					positionList[i] = mBookDir.getPosition();
					priceList[i] = mBookDir.getPrice();
					chapterIdList[i] = mBookDir.getChapterid();
					i++;
				}
			}
			// 初步确定电子档的阅读模式
			intent = new Intent((Activity) mContext,
					TurnPageActivity.class);
			intent.putExtra("bookId", mBookColumn.getId());
			// The total book length is taken as the position of the last chapter entry.
			intent.putExtra("bookLenght", mBookDirList
					.get(mBookDirList.size() - 1).getPosition());

			// Put information
			intent.putExtra("chapterIdList", chapterIdList);
			if (chapterNameList != null) {
				intent.putExtra("chapterNameList", chapterNameList);
			}
			intent.putExtra("positionList", positionList);
			intent.putExtra("priceList", priceList);
			// 获取上次阅读位置
			int curPosition = BusinessUtil.getLastReadPosition(
					mBookDirList, mBookColumn.getId());
			// If the saved chapter index runs past the list, the reader falls back to
			// getLastReadPosition with offset 0. For example, with 12 chapters (last index 11) and
			// a saved chapter of 15, curPosition comes from getLastReadPosition. With a saved
			// chapter of 4, it opens chapter 4 at its saved progress.
			if (mBookColumn.getChapterPosition() > (mBookDirList.size() - 1)) {
				intent.putExtra("curPosition", curPosition);
				intent.putExtra("curChapterPosition", 0);
			} else {
				intent.putExtra("curPosition",
						mBookColumn.getChapterPosition());
				intent.putExtra("curChapterPosition",
						(int) mBookColumn.getProgressPosition());
			}
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = intent;
			handler.sendMessage(msg);
			// After the launch message is sent, a reader for this book is created and wired to
			// HandlerChapter. HandlerChapter unzips any package this reader delivers into the
			// book's folder.
			mBookUpdateReader = new BookUpdateReader();
			mBookUpdateReader.init(mContext, mBookColumn.getId());
			mBookUpdateReader.setmHandler(HandlerChapter);
			if (mBookUpdateReader.cheackUpdate()) {
			}
		}
	}

	/**
	 * Shortcut path, called from tobookReaderAsyncTask's background method. Non-local books are
	 * registered with the application through insertBook before the reader opens. A remark of "1"
	 * maps to true, and every other value maps to false. Only the book id is passed to
	 * TurnPageActivity.
	 */
	private void bookReaderActvity(String bookId) {
		BookColumn mBookColumn = new DaoColumn(getActivity(), BookColumn.class)
				.queryById(bookId);
		if (mBookColumn != null) {
			
			String Id = mBookColumn.getId();
			String Name = mBookColumn.getName();
			String Author = mBookColumn.getAuthor();
			String String_5 = mBookColumn.getImgurl();
			String Column_bk_04 = StringUtils.changeDes(mBookColumn.getDes());
			// An empty column_bk_05 counts as 0. Any non-empty value must parse as an int, or
			// Integer.valueOf throws NumberFormatException.
			int Long_1 = TextUtils.isEmpty(mBookColumn.getColumn_bk_05()) ? 0
					: Integer.valueOf(mBookColumn.getColumn_bk_05());

			String remark = mBookColumn.getRemark();
			boolean remarkBoolean = false;
			if ("2".equals(remark) || "3".equals(remark)) {
				remarkBoolean = false;
			} else if ("1".equals(remark)) {
				remarkBoolean = true;
			}
			if (!"1".equals(mBookColumn.getColumn_bk_01())) {
				PocketreadingApplication.mApp
						.insertBook(Id, Name, Author, 1, Long_1, remarkBoolean,
								String_5, false, Column_bk_04);
			}

			Intent intent = new Intent(getActivity(), TurnPageActivity.class);
			intent.putExtra("bookId", Id);
			startActivity(intent);
			LogUtil.e("reader", "bookReaderActvity------------");
		}

	}

	/**
	 * When a chapter download finishes while isLoading is set, reopens clickPosition on a new
	 * thread, because bookReaderActvity(int) does file I/O and JSON parsing. When a download
	 * fails, the loading dialog is always dismissed, but the toast appears only while loading.
	 */
	private BroadcastReceiver chapterDownBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.down.over".equals(intent.getAction())) {
				if (isLoading) {
					new Thread(){
						@Override
						public void run() {
							bookReaderActvity(clickPosition);
						}
					}.start();
				}
			} else if ("com.kongzhong.reader.down.faile"
					.equals(intent.getAction())) {
				CommonUtil.getInstance().dismissLoadingDialog();
				if (isLoading)		Toast.makeText((Activity) mContext, "章节下载失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	private PopupWindow mPopShelfMenu_info;
	/**
	 * msg.obj carries the path of a downloaded zip. The zip is unpacked into the current reader's
	 * book folder and then deleted. The shelf items are refreshed and a chapter-load-complete
	 * broadcast goes out. If unzipping throws, the method returns early, so the zip stays on disk
	 * and no broadcast is sent.
	 */
	Handler HandlerChapter = new Handler() {
		public void handleMessage(Message msg) {
			String mUnzipPath = (String) msg.obj;
			try {
				CompressUtil.upzipFile(mUnzipPath, StorageUtils.ONLINE_FILE_ROOT
						+ mBookUpdateReader.getBookId());
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			StorageUtils.delete(new File(mUnzipPath));

			mBookUpdateReader.updateBookShelfItems();

			Intent mIntent = new Intent();
			mIntent.setAction("com.kongzhong.reader.totalChpaterload.over");
			mContext.sendBroadcast(mIntent);

		};

	};
	// the menu list
	private List<BookShelfMenuInfo> listBookShelfMenuInfo = new ArrayList<BookShelfMenuInfo>();
	private BookShelfMenuAdapter menuAdapter;

	/**
	 * 排序
	 */
	private ArrayList<BookColumn> sequenceBookShelfItem = new ArrayList<BookColumn>();
	/** 排期完成之后连载的list */
	private ArrayList<BookColumn> sequence2BookShelfItem = new ArrayList<BookColumn>();
	private MessageInfoResp mMessageInfoResp;
	MessageBean mMessageBean;
	private LinearLayout notify_message;

	/**
	 * Both branches build a new adapter over the current list; a non-empty list also records
	 * bookShelf_size. The click and long-click listeners are reattached on every call and replace
	 * the previous ones.
	 */
	private void adapterBookShelf() {

		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			bookShelf_size = tempBookShelfItem.size();
			mBookShelfAdapter = new BookShelfAdapter(mContext,
					tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);
			mBookShelfAdapter.notifyDataSetChanged();
		} else {
			mBookShelfAdapter = new BookShelfAdapter(mContext,
					tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);
		}

		shelf_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A position equal to the list size lies past the last book. Outside edit mode,
				// tapping it moves the pager to page 1.
				if (position == tempBookShelfItem.size()) {
					if (!isEditState()) {
						mPager.setCurrentItem(1);
					}
				} else {
					// This call does nothing outside edit mode, so it can run before the open-book
					// branch. Inside edit mode it toggles the tapped cell's selection.
					setSelectlistener(view, position);

					if (!isEditState() && !isLoading) {
						BookColumn curColumn = tempBookShelfItem.get(position);
						if (curColumn != null) {
							// Opening a book clears its update marker to "0" and saves the row, so
							// the new-chapter badge disappears.
							curColumn.setIsUpdate("0");
							mDaoColumn.update(curColumn);
						} else {
							return;
						}

						String Id = curColumn.getId();
						String Name = curColumn.getName();
						String Author = curColumn.getAuthor();
						String String_5 = curColumn.getImgurl();
						String Column_bk_04 = StringUtils.changeDes(curColumn
								.getDes());
						int Long_1 = TextUtils.isEmpty(curColumn
								.getColumn_bk_05()) ? 0 : Integer
								.valueOf(curColumn.getColumn_bk_05());

						String remark = curColumn.getRemark();
						boolean remarkBoolean = false;
						if ("2".equals(remark) || "3".equals(remark)) {
							remarkBoolean = false;
						} else if ("1".equals(remark)) {
							remarkBoolean = true;
						}
						// Only non-local books are registered with insertBook and tagged with the
						// bookshelf source code; local books clear that code.
						if (!"1".equals(curColumn.getColumn_bk_01())) {
							PocketreadingApplication.cc = Constant.CC_BOOK_SHELF;
							PocketreadingApplication.mApp
									.insertBook(Id, Name, Author, 1, Long_1,
											remarkBoolean, String_5, false,
											Column_bk_04);
						} else {
							PocketreadingApplication.cc = "";
						}

						Intent intent = new Intent(mContext,
								TurnPageActivity.class);
						// REORDER_TO_FRONT brings an existing reader activity forward instead of
						// stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("bookId", Id);
						startActivity(intent);

						// A fresh reader for the opened book refreshes that book's shelf data once
						// the reader has launched.
						mBookUpdateReader = new BookUpdateReader();
						mBookUpdateReader.init(mContext, curColumn.getId());
						mBookUpdateReader.updateBookShelfItems();
					}
				}
			}
		});

		// Long presses past the last book do nothing. Outside edit mode, a long press opens the
		// info popup and consumes the event. In edit mode, checkisEditState shows a hint and false
		// is returned, so the event is not consumed.
		shelf_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (position == tempBookShelfItem.size()) {

				} else {
					if (!checkisEditState()) {
						initPopShelfMenu_info(position);
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Performs the standard reload: query every row, sort, alias the filter list, then rebuild the
	 * adapter. It touches shelf_list, so callers must be on the main thread with the views already
	 * created.
	 */
	private void gettempBookShelf() {
		tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();

		Collections.sort(tempBookShelfItem, mBookShelfComparator);
		sequenceBookAdapter();
		/** 还原排列 */
		tempChangeBookShelfItem = tempBookShelfItem;

		adapterBookShelf();
	}

	// 初始化Adapter
	private void adapterInitBookShelf() {

		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			bookShelf_size = tempBookShelfItem.size();
			if (mBookShelfAdapter != null) {
				shelf_list.setAdapter(mBookShelfAdapter);
				mBookShelfAdapter.notifyDataSetChanged();
			}

		} else {
			mBookShelfAdapter = new BookShelfAdapter(mContext,
					tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);

		}
	}

	// 初始化书架数据
	private void getInittempBookShelf() {
		tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();

		Collections.sort(tempBookShelfItem, mBookShelfComparator);
		sequenceBookAdapter();
		/** 还原排列 */
		tempChangeBookShelfItem = tempBookShelfItem;

		adapterInitBookShelf();
	}

	private void sequenceBookAdapter() {
	}

	/**
	 * Refills the shared filter list with the books whose type id matches, ignoring case, and
	 * returns that list object.
	 */
	private ArrayList<BookColumn> changeBookShelfItems(String type) {
		tempChangeBookShelfItem.clear();
		for (BookColumn mBookColumn : tempBookShelfItem) {
			if (mBookColumn.getTypeid().equalsIgnoreCase(type)) {
				tempChangeBookShelfItem.add(mBookColumn);
			}
		}

		return tempChangeBookShelfItem;
	}

	/**
	 * Serves as the guard for actions that are not allowed in edit mode. It shows the edit hint
	 * and returns true in that case.
	 */
	private boolean checkisEditState() {
		if (isEditState) {
			Toast.makeText(mContext, getString(R.string.edit_hint),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void defaultSort() {
	}

	/**
	 * Reads the WeChat app id from manifest metadata and creates the API object. The send methods
	 * use api, so this must run before any share.
	 */
	private void initWeichat(){
		weiChatAppID = MetaDataUtil.getInstance().getWeiChatAppID(getActivity());
		api = WXAPIFactory.createWXAPI(getActivity(), weiChatAppID,false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		AppManager.getAppManager().addActivity((Activity) mContext);
		getMessage();
		mHandlerUpdateChapter = new HandlerUpdateChapter(null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				initCheckBookShelfUpdate();
			}
		}).start();
		// rgs is the radio group exposed statically by ContentFragment. Edit mode hides it and
		// editFinish shows it again.
		rgs = ContentFragment.rgs;
		//初始化微信
		initWeichat();
		tobookReaderAsyncTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and the result is kept in view for the later
		// findViewById calls in this class.
		view = inflater.inflate(R.layout.bookshelf_layout, null);
		initview(view);
		setOnlistener();
		initPopShelfMenu();
		return view;
	}

	/**
	 * Pairs with addActivity in onCreate, so the host activity is finished through AppManager when
	 * this fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		AppManager.getAppManager().finishActivity((Activity) mContext);
		super.onDestroy();
	}

	/**
	 * Toggles edit mode based on the edit bar's visibility. Entering hides rgs, sets isEditState
	 * and updates the delete button. Leaving goes through editFinish. The adapter is then
	 * refreshed so that cells redraw their selection markers.
	 */
	private void setEditLayout() {
		if (edit_layout.getVisibility() == View.GONE) {
			edit_layout.setVisibility(View.VISIBLE);
			rgs.setVisibility(View.GONE);
			isEditState = true;
			setEditEnabled();
			edit_layout.setVisibility(View.VISIBLE);
		} else {
			editFinish();
			edit_layout.setVisibility(View.GONE);
		}
		if (mBookShelfAdapter != null)
			mBookShelfAdapter.notifyDataSetChanged();

	}

	/**
	 * Runs only online and only while BusinessUtil.isNewUser is set. It shows the welcome dialog,
	 * writes a marker file and clears the flag, so it acts once per process.
	 */
	private void getFirstGifts() {
		if (CommonUtil.getInstance().isConnectingToInternet(mContext)) {
			if (BusinessUtil.isNewUser) {
				showFirtStartDialog();
				FileUtils.getFileFromBytes(1, StorageUtils.BOOKSHELF_FILE_ROOT
						+ "user_new.d", mContext);
				BusinessUtil.isNewUser = false;
			}

		}
	}

	/**
	 * Builds the bottom menu dialog once. Its three items route to this fragment's onClick. The
	 * window gravity is BOTTOM, and touching outside the dialog dismisses it.
	 */
	private void initPopShelfMenu() {
		bookShelfDialog = new Dialog((Activity) mContext,
				R.style.bookShelfDialog);
		LinearLayout root = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bookshelf_menu, null);
		root.findViewById(R.id.check_update).setOnClickListener(this);
		root.findViewById(R.id.local_import).setOnClickListener(this);
		root.findViewById(R.id.management_bookshelf).setOnClickListener(this);

		root.setMinimumWidth(1000);
		WindowManager.LayoutParams wl = bookShelfDialog.getWindow()
				.getAttributes();
		// 这句设置我们dialog在底部
		wl.x = 0;
		wl.y = -1000;

		wl.gravity = Gravity.BOTTOM;
		bookShelfDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		bookShelfDialog.setCanceledOnTouchOutside(true);
		bookShelfDialog.setContentView(root);

	}

	/**
	 * A new full-screen popup is built on each long press; -1 is MATCH_PARENT for both dimensions.
	 * setBookInfo fills the popup and returns the row, which the listeners below capture. Every
	 * action dismisses the popup, except a failed share, a download without login, and the update
	 * button.
	 */
	private void initPopShelfMenu_info(final int position) {
		bookshelf_bookinfo = View.inflate((Activity) mContext,
				R.layout.bookshelf_bookinfo, null);
		mPopShelfMenu_info = new PopupWindow(bookshelf_bookinfo, -1, -1);
		// A PopupWindow needs a background drawable to react to outside touches and the back key
		// on older platform versions, even an empty one.
		mPopShelfMenu_info.setBackgroundDrawable(new BitmapDrawable());
		mPopShelfMenu_info.setFocusable(true);
		mPopShelfMenu_info.setOutsideTouchable(true);
		mPopShelfMenu_info.setAnimationStyle(R.style.menushow);
		mPopShelfMenu_info.update();
		final BookColumn mBookColumn = setBookInfo(position);

		bookshelf_bookinfo.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// 如果点击menu键的时候弹出框还在，就关闭弹出框
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& mPopShelfMenu_info.isShowing()) {
					mPopShelfMenu_info.dismiss();
					return true;
				}
				return false;
			}
		});

		bookshelf_bookinfo.findViewById(R.id.top_id_r).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopShelfMenu_info.dismiss();
					}
				});

		bookshelf_bookinfo.findViewById(R.id.info_desktop).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap bitmap = ImageLoaderLocal
								.getLoacalBitmap(mBookColumn.getImgurl());
						BusinessUtil.addShortCut(mContext,
								mBookColumn.getName(), mBookColumn.getId(),
								bitmap);
						mPopShelfMenu_info.dismiss();
					}

				});

		bookshelf_bookinfo.findViewById(R.id.info_micromsg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						//判断是否为离线书籍
						if (!"1".equals(mBookColumn.getColumn_bk_01())) {
							showShare2WeichatDialog(mBookColumn);
							mPopShelfMenu_info.dismiss();
						} else {
							Toast.makeText(getActivity(), "该书无法分享", Toast.LENGTH_SHORT).show();
						}
					}
				});

		bookshelf_bookinfo.findViewById(R.id.info_update).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		bookshelf_bookinfo.findViewById(R.id.download_chapter)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Downloading all chapters requires a stored user id. Without one the
						// click does nothing and the popup stays open. The queued toast appears
						// only when a network connection exists.
						String user_id = StorageUtils.getUserLoginInfo(
								mContext, "user_id");
						if (!TextUtils.isEmpty(user_id)) {
							BookFreeRead mBookFreeRead = new BookFreeRead();
							mBookFreeRead.init(mContext, mBookColumn.getId());
							mBookFreeRead.freeBookAllDownload(user_id,
									mBookColumn.getId(), "1", "1");
							if (CommonUtil.getInstance()
									.isConnectingToInternet(
											PocketreadingApplication.mApp)) {
								Toast.makeText(mContext, "已添加在后台下载",
										Toast.LENGTH_SHORT).show();
							}
							mPopShelfMenu_info.dismiss();
						}
					}
				});
		bookshelf_bookinfo.findViewById(R.id.info_delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion marks this row as selected and reuses the multi-delete dialog.
						// AsyncDelBookTask removes every selected row. If the dialog is cancelled
						// outside edit mode, the selection is cleared again.
						updateTempBookshelf(position, true);
						showDelDialog();
						mPopShelfMenu_info.dismiss();
					}

				});

		// The popup is shown inside the fragment's root view, which is why this requires
		// onCreateView to have run.
		mPopShelfMenu_info.showAtLocation(
				(View) view.findViewById(R.id.base_linearlayout), Gravity.BOTTOM, 0, 0);

		ToggleButton mCheckSwithcButton = (ToggleButton) bookshelf_bookinfo
				.findViewById(R.id.mCheckSwithcButton);
		// The switch always opens unchecked, whatever column_bk_03 currently holds. Each change
		// writes the new state through swithcBookNotify.
		mCheckSwithcButton.setChecked(false);
		mCheckSwithcButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					LogUtil.e("reader", "isChecked " + isChecked);
				} else {
					LogUtil.e("reader", "isChecked " + isChecked);
				}
				swithcBookNotify(mBookColumn, isChecked);

			}
		});
	}

	private View bookshelf_bookinfo;

	/**
	 * Fills the info popup for the row at position. It uses the local cover image when imgurl is
	 * set, or the default cover otherwise. A null file format shows an unknown-format label. An
	 * empty description hides its TextView.
	 */
	private BookColumn setBookInfo(int position) {
		BookColumn mBookColumn = tempBookShelfItem.get(position);
		if (!TextUtils.isEmpty(mBookColumn.getImgurl())) {
			Bitmap bmp = ImageLoaderLocal.getLoacalBitmap(mBookColumn
					.getImgurl());

			((ImageView) bookshelf_bookinfo.findViewById(R.id.book_cover))
					.setBackgroundDrawable(FormatTools.getInstance()
							.bitmap2Drawable(bmp));
		} else {
			((ImageView) bookshelf_bookinfo.findViewById(R.id.book_cover))
					.setBackgroundResource(R.drawable.cover);
		}
		((TextView) bookshelf_bookinfo.findViewById(R.id.book_name))
				.setText(mBookColumn.getName());
		((TextView) bookshelf_bookinfo.findViewById(R.id.book_author))
				.setText("作者 ：" + mBookColumn.getAuthor());
		String fileFormat = mBookColumn.getFile_format();
		if (fileFormat == null) {
			fileFormat = "未知文件格式";
		} else {
			fileFormat += "文件";
		}
		((TextView) bookshelf_bookinfo.findViewById(R.id.book_file_format))
				.setText(fileFormat);
		((TextView) bookshelf_bookinfo.findViewById(R.id.book_progress)).
		setText("已读 ：" + mBookColumn.getProgress());

		if (TextUtils.isEmpty(mBookColumn.getDes())) {
			((TextView) bookshelf_bookinfo.findViewById(R.id.tvDes))
					.setVisibility(View.GONE);
		} else {
			((TextView) bookshelf_bookinfo.findViewById(R.id.tvDes))
					.setText("" + mBookColumn.getDes());

		}

		return mBookColumn;
	}

	/**
	 * title_left is first given this fragment as its listener, then the local lookup replaces that
	 * with a SlidingMenu toggle, so the fragment's onClick never sees title_left. The open and
	 * close icon listeners attach only if setSm was called before onCreateView.
	 */
	private void setOnlistener() {
		sort_btn.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);
		select_all.setOnClickListener(this);
		sort.setOnClickListener(this);
		delete.setOnClickListener(this);

		final ImageView menu_left = (ImageView) view.findViewById(R.id.menu_left);
		LinearLayout title_left = (LinearLayout) view
				.findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sm != null) {
					sm.toggle();
				}
			}
		});

		if (sm != null) {
			sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					menu_left
							.setBackgroundResource(R.drawable.left_menu_b);
				}
			});
		}
		if (sm != null) {
			sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					menu_left
							.setBackgroundResource(R.drawable.left_menu_a);
				}
			});
		}
	}

	/**
	 * Hiding edit_layout here means the first setEditLayout call enters edit mode.
	 */
	private void initview(View view) {
		notify_message = (LinearLayout) view.findViewById(R.id.notify_message);
		shelf_notify = (MarqueeButton) view.findViewById(R.id.shelf_notifyButton);
		title_name = (TextView) view.findViewById(R.id.title_name);
		sort_btn = (LinearLayout) view.findViewById(R.id.sort_btn);
		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
		title_left = (LinearLayout) view.findViewById(R.id.title_left);
		title_right_flag = (LinearLayout) view
				.findViewById(R.id.title_right_flag);
		shelf_list = (GridView) view.findViewById(R.id.shelf_list);

		title_right = (LinearLayout) view.findViewById(R.id.title_right);
		edit_layout = (LinearLayout) view.findViewById(R.id.edit_layout);
		edit_layout.setVisibility(View.GONE);
		select_all = (Button) view.findViewById(R.id.select_all);
		sort = (Button) view.findViewById(R.id.sort);
		delete = (Button) view.findViewById(R.id.delete);
		
		sort_iv_btn = (ImageView) view.findViewById(R.id.sort_iv_btn);
	}

	/**
	 * Runs a manual update check over books with a remark, under a loading dialog. The reader gets
	 * its own HandlerUpdateChapter, whose message reloads the shelf. If no book qualifies, a toast
	 * appears and the dialog closes right away. An empty shelf does nothing beyond closing the
	 * menu dialog.
	 */
	public void checkBookShelfUpdate() {
		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}
		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			// Collect BookIds
			StringBuffer tempBookIds = new StringBuffer();
			for (BookColumn mBookColumn : tempBookShelfItem) {
				if (!TextUtils.isEmpty(mBookColumn.getRemark())) {
					tempBookIds.append(mBookColumn.getId());
					tempBookIds.append(",");
				}

			}
			CommonUtil.getInstance().showLoadingDialog("检测连载更新",
					(Activity) mContext, null);
			if (tempBookIds.length() > 0) {
				String bookIds = tempBookIds.substring(0,
						tempBookIds.length() - 1).toString();

				BookUpdateReader mBookUpdateReader = new BookUpdateReader();
				mBookUpdateReader.init(mContext, bookIds);
				mBookUpdateReader
						.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
				mBookUpdateReader.checkChapterUpdateReadPage(bookIds);
			} else {
				Toast.makeText(mContext, "暂无更新章节", Toast.LENGTH_SHORT).show();
				CommonUtil.getInstance().dismissLoadingDialog();
			}
		}
	}

	/**
	 * Toggles edit mode, then closes the bottom menu dialog if it is showing.
	 */
	public void managementBookshelf() {
		setEditLayout();
		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}
	}

	public void localImport() {
		startActivity(new Intent(mContext, FileBrowserActivity.class));
		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStop() {
		try {
			// Pairs with regBroadcast in onStart. Any exception raised while unregistering is
			// swallowed.
			mContext.unregisterReceiver(chapterDownBroadcast);
			mContext.unregisterReceiver(batteryBroadcast);
			mContext.unregisterReceiver(initBookFinishBroadcast);
			mContext.unregisterReceiver(bookShelfAdapterNotify);
		} catch (Exception e) {
		}

		super.onStop();
	}

	/**
	 * Builds a transaction tag for WeChat requests by appending the current time in milliseconds.
	 * For example, "webpage" at 12345 gives "webpage12345", and a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	private String weiChatAppID;
	private IWXAPI api;

	@Override
	public void onStart() {
		super.onStart();
		// Receivers are registered here and removed in onStop. A new battery receiver is created
		// on each start.
		regBroadcast();
	}

	/**
	 * Reloading on every resume picks up progress and update flags that changed while the reader
	 * was in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		gettempBookShelf();

	}

	/**
	 * Registers four receivers on the host context: download results, battery changes,
	 * initialisation results, and collected books. A new BatteryBroadcast is created each time,
	 * and onStop unregisters that same instance.
	 */
	private void regBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kongzhong.reader.down.over");
		intentFilter.addAction("com.kongzhong.reader.down.faile");
		mContext.registerReceiver(chapterDownBroadcast, intentFilter);
		batteryBroadcast = new BatteryBroadcast();
		IntentFilter batteryintentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		mContext.registerReceiver(batteryBroadcast, batteryintentFilter);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.kongzhong.reader.initDB.over");
		intentFilter.addAction("com.kongzhong.reader.initBook.over");
		mContext.registerReceiver(initBookFinishBroadcast, intentFilter);

		intentFilter = new IntentFilter();
		intentFilter.addAction("com.kongzhong.reader.bookcollected");
		mContext.registerReceiver(bookShelfAdapterNotify, intentFilter);

	}

	/**
	 * Mirrors the delete dialog's checkbox. When true, deletion also removes the book's downloaded
	 * files. delTempBookshelfOver resets it.
	 */
	private boolean isDelChecked;
	private boolean isDelOneChecked;

	/**
	 * Pressing OK starts AsyncDelBookTask with the checkbox state, and removes every selected row.
	 * Cancel, or a touch outside, fires the cancel listener. dismiss() from OK does not fire it.
	 * The listener clears selections only outside edit mode, so in edit mode the user's picks
	 * survive a cancel.
	 */
	private void showDelDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.book_Dialog);
		dialog.setContentView(R.layout.bookshelf_del_dialog);
		dialog.show();

		CheckBox mCheckBox = (CheckBox) dialog.findViewById(R.id.del_checkbox);
		mCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							isDelChecked = true;
						else
							isDelChecked = false;

					}
				});

		Button dialog_button_ok = ((Button) dialog
				.findViewById(R.id.dialog_button_ok));
		OnClickListener yesOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncDelBookTask().execute(isDelChecked);
				dialog.dismiss();
			}
		};
		dialog_button_ok.setOnClickListener(yesOnClickListener);
		Button dialog_button_cancel = ((Button) dialog
				.findViewById(R.id.dialog_button_cancel));
		OnClickListener noOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		};
		dialog_button_cancel.setOnClickListener(noOnClickListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (!isEditState)
					clearEditEnabled();
			}
		});
	}

	/**
	 * Offers the same dialog as showDelDialog, but OK deletes the selected rows synchronously on
	 * the calling thread, and cancel keeps the selections.
	 */
	private void showDelOneDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.book_Dialog);
		dialog.setContentView(R.layout.bookshelf_del_dialog);
		dialog.show();

		CheckBox mCheckBox = (CheckBox) dialog.findViewById(R.id.del_checkbox);
		mCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							isDelOneChecked = true;
						else
							isDelOneChecked = false;

					}
				});

		Button dialog_button_ok = ((Button) dialog
				.findViewById(R.id.dialog_button_ok));
		OnClickListener yesOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				delTempOneBookshelf(isDelOneChecked);
				dialog.dismiss();
			}
		};
		dialog_button_ok.setOnClickListener(yesOnClickListener);
		Button dialog_button_cancel = ((Button) dialog
				.findViewById(R.id.dialog_button_cancel));
		OnClickListener noOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog_button_cancel.setOnClickListener(noOnClickListener);
	}

	/**
	 * Waits one second in the background, then reloads the shelf and ends the pull-to-refresh
	 * animation. This requires mPullRefreshGridView to be set.
	 */
	private class GetBookShelfDataTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			gettempBookShelf();
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	public void setLayoutParams(String param) {

	}

	public void initLayoutParams() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public boolean isEditState() {
		return isEditState;
	}

	public BookShelfAdapter getmBookShelfAdapter() {
		return mBookShelfAdapter;
	}

	public ViewPager getmPager() {
		return mPager;
	}

	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}

	/**
	 * Creates the title menu popup lazily and reuses it; the listeners are set again on every
	 * show. The popup opens to the left of title_right_flag and just below it. For example, a flag
	 * at (600, 50) with height 80 and a popup width of 300 places the popup at (300, 130).
	 */
	private void showMenuWindow(View anchor) {

		Resources resources = mContext.getResources();
		bookshelf_bar_height = (int) resources
				.getDimension(R.dimen.bookshelf_bar_height);
		int bookshelf_menu_height = (int) resources
				.getDimension(R.dimen.bookshelf_sort_height);
		int bookshelf_menu_width = (int) resources
				.getDimension(R.dimen.bookshelf_menu_width);

		if (menuPopupWindow == null) {
			LayoutInflater menuInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menuView = menuInflater.inflate(R.layout.bookshelf_menu_group_list,
					null);

			menuPopupWindow = new PopupWindow(menuView, bookshelf_menu_width,
					bookshelf_menu_height);
		}
		menuPopupWindow.setFocusable(true);// 获得焦点
		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopupWindow.setAnimationStyle(R.style.bookshelf_popwindow_anim_style);

		int[] location = new int[2];
		title_right_flag.getLocationOnScreen(location);

		LogUtil.e("reader",
				"title_right_flag.getHeight() : "
						+ title_right_flag.getHeight());
		menuPopupWindow.showAtLocation(title_right_flag, Gravity.NO_GRAVITY,
				location[0] - menuPopupWindow.getWidth(), location[1]
						+ title_right_flag.getHeight());

		initLayoutParams();

		menuPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		menuView.findViewById(R.id.group_list_manager).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						managementBookshelf();
						menuPopupWindow.dismiss();
					}
				});
		menuView.findViewById(R.id.group_list_import).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						localImport();
						menuPopupWindow.dismiss();
					}
				});

		menuView.findViewById(R.id.group_list_cloudsynbook)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						getActivity().startActivity(
								new Intent(getActivity(),
										CloudSynBookActivity.class));
						menuPopupWindow.dismiss();
					}
				});

		menuView.findViewById(R.id.group_list_checkupdate)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						checkBookShelfUpdate();
						menuPopupWindow.dismiss();
					}
				});

	}

	/**
	 * Toggles the bottom menu dialog. Nothing happens if initPopShelfMenu has not built it yet.
	 */
	private void showPopShelfMenu() {
		if (bookShelfDialog != null) {
			if (bookShelfDialog.isShowing()) {
				bookShelfDialog.dismiss();
			} else {
				bookShelfDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:// 弹出菜单
			// The title menu stays closed in edit mode. checkisEditState shows the hint instead.
			if (!checkisEditState())
				showMenuWindow(title_right);
			break;
		case R.id.select_all:
			isSelectAllOrCancle = !isSelectAllOrCancle;
			setSelectAll(isSelectAllOrCancle);
			break;
		case R.id.delete:
			showDelDialog();
			break;
		case R.id.management_bookshelf:
			managementBookshelf();
			break;
		case R.id.local_import:
			localImport();
			break;
		case R.id.check_update:
			checkBookShelfUpdate();
			break;

		}
	}

	/**
	 * Enables the delete button only while at least one book is selected, using a grey text colour
	 * when disabled and the theme colour when enabled.
	 */
	private void setEditEnabled() {
		Button delete = (Button) view.findViewById(R.id.delete);
		if (!hasSelected()) {
			delete.setEnabled(false);
			delete.setTextColor(Color.parseColor("#7e7e7e"));
		} else {
			delete.setEnabled(true);
			delete.setTextColor(getResources().getColor(R.color.color800d1a));
		}
	}

	private boolean hasSelected() {
		boolean hasSelected = false;
		for (BookColumn book : tempBookShelfItem) {
			if (book.isSeled()) {
				hasSelected = true;
				break;
			}
		}

		return hasSelected;
	}

	/**
	 * Applies the same selection to every book. Each step also rewrites the button label and
	 * notifies the adapter, and does nothing outside edit mode.
	 */
	private void setSelectAll(boolean isSelect) {
		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			setSelectAlllistener(i, isSelect);
		}
	}

	private void setSelectAlllistener(int position, boolean isSelect) {
		if (isEditState()) {
			if (isSelect) {
				updateTempBookshelf(position, true);
				((Button) view.findViewById(R.id.select_all)).setText(getString(
						R.string.cancel_select_all));
			} else {
				updateTempBookshelf(position, false);
				((Button) view.findViewById(R.id.select_all)).setText(getString(
						R.string.select_all));

			}
			setEditEnabled();
			mBookShelfAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the cell's visible selected marker as the current state, not the row's isSeled flag. It
	 * flips both marker views and the flag together, then refreshes the delete button.
	 */
	private void setSelectlistener(View convertView, int position) {
		if (isEditState()) {

			View selected_label = convertView.findViewById(R.id.selected_label);
			View select_label = convertView.findViewById(R.id.select_label);
			if (selected_label.getVisibility() == View.GONE) {
				selected_label.setVisibility(View.VISIBLE);
				select_label.setVisibility(View.GONE);
				updateTempBookshelf(position, true);
			} else {
				updateTempBookshelf(position, false);
				selected_label.setVisibility(View.GONE);
				select_label.setVisibility(View.VISIBLE);

			}

			setEditEnabled();
		}
	}

	/**
	 * The row object is mutated in place, so writing it back with set() leaves the list contents
	 * the same.
	 */
	private void updateTempBookshelf(int position, boolean isSelect) {
		BookColumn mBookColumn = tempBookShelfItem.get(position);
		mBookColumn.setSeled(isSelect);
		tempBookShelfItem.set(position, mBookColumn);
	}

	private void updatetempBookShelf(BookColumn mBookColumn) {
		mDaoColumn.update(mBookColumn);
	}

	/**
	 * Decrementing i after a removal re-checks the element that shifted into slot i. For example,
	 * with A and B selected in [A, B, C], removing A at 0 moves B to 0. i drops to -1 and then
	 * returns to 0, so B is still handled. Files are deleted before the row is removed, while
	 * get(i) still returns it.
	 */
	private void delTempOneBookshelf(boolean isDelChecked) {

		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			if (tempBookShelfItem.get(i).isSeled()) {
				deltempBookShelf(tempBookShelfItem.get(i));

				if (isDelChecked) {
					StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT
							+ tempBookShelfItem.get(i).getId()));
				}
				tempBookShelfItem.remove(tempBookShelfItem.get(i));
				i--;
			}
		}

		mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem,
				this);
		shelf_list.setAdapter(mBookShelfAdapter);
		setEditEnabled();

	}

	private void deltempBookShelf(BookColumn mBookColumn) {
		mDaoColumn.delete(mBookColumn);
	}

	/**
	 * Runs on the AsyncTask's background thread over the copy made in onPreExecute, so the
	 * adapter's list is not changed while it draws. With the checkbox set, downloaded files go
	 * too. Local books additionally lose their cached file, named by the MD5 of the path, and the
	 * source file itself.
	 */
	private void delTempBookshelf(boolean isChecked) {
		bookIds = new StringBuffer();

		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			if (tempBookShelfItem.get(i).isSeled()) {
				deltempBookShelf(tempBookShelfItem.get(i));
				bookIds.append(tempBookShelfItem.get(i).getId()).append(",");

				if (isChecked) {
					StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT
							+ tempBookShelfItem.get(i).getId()));

					// 删除本地文件
					BookColumn _bookColumn = tempBookShelfItem.get(i);
					String isLocal = _bookColumn.getColumn_bk_01();
					if (!TextUtils.isEmpty(isLocal) && "1".equals(isLocal)) {
						// 删除缓存的txt文件
						StorageUtils.delete(new File(StorageUtils.LOCAL_ROOT
								+ Md5Util.getMD5Str(_bookColumn.getId())
								+ ".lkc"));
						// 删除txt文件
						StorageUtils.delete(new File(_bookColumn.getId()));
					}
				}
				tempBookShelfItem.remove(tempBookShelfItem.get(i));
				i--;
			}
		}
		LogUtil.e("reader",
				"tempBookIds :"
						+ bookIds.substring(0, bookIds.length() - 1).toString());

	}

	/**
	 * Runs on the main thread after deletion. It clears the checkbox flag, shows the pruned list
	 * in a new adapter, and refreshes the delete button.
	 */
	private void delTempBookshelfOver() {
		isDelChecked = false;
		mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem,
				this);
		shelf_list.setAdapter(mBookShelfAdapter);
		setEditEnabled();

	}

	private void clearEditEnabled() {
		for (BookColumn book : tempBookShelfItem) {
			book.setSeled(false);

		}
	}

	/**
	 * Restores the normal shelf: the edit bar is hidden, rgs is shown again, the label and flags
	 * are reset, and every selection is cleared.
	 */
	public void editFinish() {
		edit_layout.setVisibility(View.GONE);

		((Button) view.findViewById(R.id.select_all)).setText(getString(
				R.string.select_all));
		rgs.setVisibility(View.VISIBLE);
		isEditState = false;
		isSelectAllOrCancle = false;
		clearEditEnabled();
	}

	/**
	 * Fetches shelf notices asynchronously. The handler touches notify_message and shelf_notify,
	 * so the response must arrive after onCreateView has assigned them.
	 */
	private void getMessage() {
		RequestHttpClient.getInstance().notifyMessage(new MessageResponseHandler(mContext),
				mContext);
	}

	class MessageResponseHandler extends CommonResponseHandler {

		public MessageResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(final String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			// The response is parsed as the bean class at index 5 of RequestManager.beansList. It
			// counts as successful only when infocode is "0000" and a message list is present.
			mMessageInfoResp = (MessageInfoResp) parserGson(content,
					RequestManager.beansList.get(5));
			if (mMessageInfoResp != null
					&& !TextUtils.isEmpty(mMessageInfoResp.getInfocode())
					&& "0000".equals(mMessageInfoResp.getInfocode())) {
				ArrayList<MessageBean> messageBeanList = (ArrayList<MessageBean>) mMessageInfoResp.messageList;
				if (messageBeanList != null) {
					initMessage(messageBeanList);
				}
		    }
		}
	}
	
	/**
	 * For a non-empty list, shows the notice bar and starts the marquee: set data, build text,
	 * measure against the window, then scroll. An empty list hides the bar.
	 */
	private void initMessage(ArrayList<MessageBean> messageBeanList) {
		if (messageBeanList != null && messageBeanList.size() > 0) {
			notify_message.setVisibility(View.VISIBLE);
			shelf_notify.setMdata(messageBeanList);
			shelf_notify.initText();
			shelf_notify.init(((Activity) mContext).getWindowManager());
			shelf_notify.startScroll();
		}else
			notify_message.setVisibility(View.GONE);
	}

	public class AsyncDelBookTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			boolean isChecked = params[0];
			delTempBookshelf(isChecked);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			delTempBookshelfOver();
			CommonUtil.getInstance().dismissLoadingDialog();
		}

		@Override
		protected void onPreExecute() {
			// Swapping in a copy before the background work lets delTempBookshelf remove rows
			// without altering the list the current adapter holds.
			tempBookShelfItem = new ArrayList<BookColumn>(tempBookShelfItem);
			CommonUtil.getInstance().showLoadingDialog("删除中",
					(Activity) mContext, null);
		}
	}

	private void insertSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.insert(mBookSortColumn);
	}

	private void delSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.delete(mBookSortColumn);
	}

	private void updateSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.update(mBookSortColumn);
	}

	private void updateTempBookshelf_sort(String mOldGroupId) {
	}

	public void delSortData(int remark) {
	}

	/**
	 * An empty column_bk_03 means update notifications are on, and "1" means off. The row is
	 * saved, and the resulting id list is logged.
	 */
	private void swithcBookNotify(BookColumn book, boolean on) {
		DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
		if (book != null) {
			if (on) {
				book.setColumn_bk_03("");
			} else {
				book.setColumn_bk_03("1");
			}
			mDaoColumn.update(book);
		}

		LogUtil.e("reader", "BookIds - " + book.getId());
		LogUtil.e("reader", "getBookIds - "
				+ new BusinessUtil(mContext).getBookIds());
	}

	/**
	 * Requests a cloud bookshelf sync for the given time with type "2". The response is only
	 * logged.
	 */
	public void onClick_synCloud_Event(String time) {
		RequestHttpClient.getInstance().synCloudBook(
				new SynCloudBookResponseHandler(mContext), mContext, time, "2");
	}

	class SynCloudBookResponseHandler extends CommonResponseHandler {

		public SynCloudBookResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(final String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
		}
	}

	Button btnGet;
	TextView tvInfo3;

	/**
	 * The dialog cannot be cancelled, so btnGet is the only way to close it.
	 */
	public void showFirtStartDialog() {
		firtStratDialog = new Dialog((Activity) mContext,
				R.style.loadingDialog2);
		firtStratDialog.setContentView(R.layout.firt_login_dialog_layout);
		firtStratDialog.setCancelable(false);
		btnGet = (Button) firtStratDialog.findViewById(R.id.btnGet);
		tvInfo3 = (TextView) firtStratDialog.findViewById(R.id.tvInfo3);
		btnGet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (firtStratDialog != null && firtStratDialog.isShowing()) {
					firtStratDialog.dismiss();
				}
				}
		});
		firtStratDialog.show();
	}

	Dialog firtStratDialog = null;
	boolean isTimeline = false;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}

	public void send2Weixin() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		// The send scene is read from isTimeline, so it must be reset to false here before sending
		// to a chat.
		isTimeline = false;
		send2Weichat(shareBookColumn);
	}

	public void send2WeixinFriend() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		// The timeline share is sent only when the installed client reports an API level at least
		// TIMELINE_SUPPORTED_VERSION.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			isTimeline = true;
			send2Weichat(shareBookColumn);
		} else {
			isTimeline = false;
			Toast.makeText(getActivity(), "你的微信客户端不支持分享到朋友圈",
					Toast.LENGTH_SHORT).show();
		}
	}

	Dialog share2WeichatDialog;

	/**
	 * Builds the share dialog once and reuses it, positioned at the bottom. shareBookColumn is
	 * updated on every call, so both buttons share the book most recently chosen. Each button
	 * first checks that the WeChat client is installed.
	 */
	private void showShare2WeichatDialog(BookColumn bookColumn) {
		shareBookColumn = bookColumn;
		isTimeline = false;
		if (share2WeichatDialog == null) {
			share2WeichatDialog = new Dialog(getActivity(),
					R.style.readerPopDialog);
			LinearLayout root = (LinearLayout) ((LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.share_weichat_layout, null);

			root.findViewById(R.id.llWeixin).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!CommonUtil.checkWeiChatInstall(getActivity())) {
								Toaster.showToast(getActivity(),
										"亲，你还没有安装微信客户端哦~", 1000);
							} else {
								send2Weixin();
							}

						}
					});

			root.findViewById(R.id.llWeixinFriend).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!CommonUtil.checkWeiChatInstall(getActivity())) {
								Toaster.showToast(getActivity(),
										"亲，你还没有安装微信客户端哦~", 1000);
							} else {
								send2WeixinFriend();
							}
						
						}
					});

			
			
			root.setMinimumWidth(1000);
			WindowManager.LayoutParams wl = share2WeichatDialog
					.getWindow().getAttributes();
			// 这句设置我们dialog在底部
			wl.x = 0;
			wl.y = -1000;

			wl.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			share2WeichatDialog.setCanceledOnTouchOutside(true);
			share2WeichatDialog.setContentView(root);
		}

		if (share2WeichatDialog != null && !share2WeichatDialog.isShowing()) {
			share2WeichatDialog.show();
		}

	}

	BookColumn shareBookColumn = null;

	/**
	 * Shares a web page for the book. It requires the cover at imgurl to exist as a local file,
	 * otherwise a failure toast is shown. The title and description come from formatted string
	 * resources, with an empty description when des is empty. The thumbnail is loaded at 120 by
	 * 150 pixels. isTimeline selects timeline or chat.
	 */
	public void send2Weichat(BookColumn bookColumn) {
		File mFile = new File(bookColumn.getImgurl());
		if (!mFile.exists()) {
			Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = String
					.format("http://reader.example/android2/share/share.jsp?bookId=%1$s&scheme=hqbook", bookColumn.getId());
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = String.format(
					getResources().getString(R.string.weichat_book_title),
					bookColumn.getName(), bookColumn.getAuthor());
			String des = "";
			if (!TextUtils.isEmpty(bookColumn.getDes())) {
				des = bookColumn.getDes();
			}
			msg.description = String.format(
					getResources().getString(R.string.weichat_book_author), des);
			Bitmap thumb = ImageLoaderLocal.getLoacalBitmap(
					bookColumn.getImgurl(), 120, 150);
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A time-based transaction tag gives each request its own identifier.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}

	}

}
