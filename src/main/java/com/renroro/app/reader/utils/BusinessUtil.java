/*
 * Holds app-wide reading helpers around the Context held by each instance. They cover
 * version-update dialogs, a list of stored book ids with update stamps, opening the page-turning
 * reader from a book's saved chapter-directory JSON, and choosing whether a book is freshly
 * downloaded, checked for online updates or sent to the download page. Dialogs are built inside
 * two Handlers, so callers only post a VersionData message. The inner HandlerUpdateChapter uses
 * the BookDownLoadRead stored by bookDownloadChapter. Static helpers look for chapter files under
 * StorageUtils.ONLINE_FILE_ROOT, named by the chapter's c field plus book_down_suffix.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.ui.ShowDialogActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 业务工具类，封装控制业务逻辑的工具类，封装除页面之外的业务功能，页面可以直接调用公共方法 需要实例话对象
 */
public class BusinessUtil {

	/**
	 * Used to build dialogs, start services and activities, and read preferences. The
	 * forced-update handler casts it to Activity, so that path needs an Activity here.
	 */
	Context context;

	private int chapterPosition;

	private BookDownLoadRead mBookDownLoadRead;

	public BusinessUtil(Context context) {
		this.context = context;
	}

	public static int book_down_num = 5;
	public static String book_down_sign = "_";
	/**
	 * Extension of downloaded chapter files; isExBookChapter and getLastReadPosition test for
	 * files named chapter c plus this suffix.
	 */
	public static String book_down_suffix = ".kz";
	public static String book_inner_suffix = ".zip";
	public static String book_image_suffix = ".jpg";
	/**
	 * isExBookChapter reads CHAPTER_ALL_INFO first and falls back to this file only when the full
	 * list is absent.
	 */
	public final static String CHAPTER_INFO = "bookinfo.txt";
	public final static String CHAPTER_ALL_INFO = "bookinfoall.txt";
	/**
	 * bookDownloadChapter always passes the first entry as the download type to getBookInfo.
	 */
	public static final String[] read_book_downloadtype = { "1", "2" };
	// 三种搜索得书籍
	public static final String read_book_type = "1";
	public static final String read_total_type = "2";
	public static final String read_chapter_type = "3";

	public static String[] rankDataTypeArr;
	public static String[] rankDataIdArr;

	public static ArrayList<PreferentialBean> DiscountData;

	/**
	 * 是否享受优惠
	 */
	public static boolean isPreferential = false;
	/**
	 * 是否是新用户/第一次登陆
	 */
	public static boolean isNewUser = false;

	/**
	 * 是否是已获取 书籍初始状态
	 */
	public static boolean isInitBooksFinished = false;
	
	/**
	 * 是否已经初始化bookinfo
	 */
	public static boolean isInitDBFinished = false;



	/**
	 * Created with no Looper argument, so it posts to the thread that constructed this object, and
	 * the dialog is built there.
	 */
	private Handler noticeDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The message text is the version line, then one line per ";"-separated part of
			// vercontent. For example "修复;优化" adds a log header and two lines, and an empty
			// vercontent adds nothing.
			final VersionData mVersionData = (VersionData) msg.obj;
			StringBuffer sb = new StringBuffer();
			sb.append("版本号：" + mVersionData.vernumber + "\n");

			String verContent = mVersionData.vercontent;
			if (!TextUtils.isEmpty(verContent)) {
				String[] arr = verContent.split(";");
				if (arr != null) {
					sb.append("更新日志：\n");
					for (int i = 0; i < arr.length; i++) {
						sb.append(arr[i] + "\n");
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.logo).setTitle("版本更新")
					.setMessage(sb.toString());

			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							updateApp(mVersionData.verdownloadurl);
							dialog.dismiss();
						}
					});

			// The optional-update dialog offers "以后再说", which only dismisses it and leaves the app
			// running.
			builder.setNegativeButton("以后再说",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			// The window type is set before show(), because a window's type has to be fixed before
			// the window is added.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}

	};

	// 版本强更新用
	private Handler updateDialogHandler = new Handler() {

		// The forced-update variant builds the same text but gives only the update button, makes
		// the dialog non-cancelable, and finishes the hosting Activity once the download service
		// is started.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final VersionData mVersionData = (VersionData) msg.obj;
			StringBuffer sb = new StringBuffer();
			sb.append("版本号：" + mVersionData.vernumber + "\n");

			String verContent = mVersionData.vercontent;
			if (!TextUtils.isEmpty(verContent)) {
				String[] arr = verContent.split(";");
				if (arr != null) {
					sb.append("更新日志：\n");
					for (int i = 0; i < arr.length; i++) {
						sb.append(arr[i] + "\n");
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.logo).setTitle("版本升级")
					.setMessage(sb.toString());

			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							updateApp(mVersionData.verdownloadurl);
							dialog.dismiss();
							((Activity) context).finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// Without this, back or an outside touch would close the dialog and skip the required
			// update.
			dialog.setCancelable(false);
			dialog.show();
		}

	};

	/**
	 * 启动下载服务更新版本
	 * 
	 * @param url
	 */
	private void updateApp(String url) {

		// The download URL goes to DownloadService under the "apkUrl" key, and the service does
		// the fetching.
		Intent in = new Intent(context, DownloadService.class);
		in.putExtra("apkUrl", url);
		context.startService(in);
	}

	/**
	 * 是否首次进入
	 * 
	 * @return
	 */
	public boolean isFirstIn() {
		SharedPreferences preferences = context.getSharedPreferences(
				"first_pref", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written; this method only reads the flag
		// and never clears it.
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		return isFirstIn;
	}

	/**
	 * 展示是否升级版本的提示框
	 * 
	 * @param data
	 *            服务器返回的数据,包含版本号、版本升级内容，版本下载链接
	 */
	public void showVerNoticeDialog(VersionData data) {

		// Posting through the handler lets callers on any thread request the dialog, while the
		// handler's thread creates it.
		Message msg = new Message();
		msg.obj = data;
		noticeDialogHandler.sendMessage(msg);
	}

	/*
	 * 版本强更新
	 */
	public void showVerUpdateDialog(VersionData data) {
		Message msg = new Message();
		msg.obj = data;
		updateDialogHandler.sendMessage(msg);

	}

	/**
	 * 获取下载的书籍id，包括下载未完成的
	 * 
	 * @return
	 */
	public String getBookIds() {

		ArrayList<BookColumn> mArrayList;
		DaoColumn<BookColumn> mDaoColumn;
		StringBuffer sb = new StringBuffer();
		mDaoColumn = new DaoColumn<BookColumn>(context, BookColumn.class);
		mArrayList = (ArrayList<BookColumn>) mDaoColumn.queryAll();

		
		String bookids = "";
		if (mArrayList != null && mArrayList.size() != 0) {
			for (BookColumn item : mArrayList) {
				// Because && binds tighter than ||, a row is skipped when its remark is non-empty
				// and not "2", or when column_bk_03 is "1".
				if (!TextUtils.isEmpty(item.getRemark())
						&& !"2".equals(item.getRemark())
						|| (!TextUtils.isEmpty(item.getColumn_bk_03()) && "1"
								.equals(item.getColumn_bk_03()))) {
					continue;
				}
				
				// An update value of "0" is replaced by the current time in yyyy-MM-dd HH:mm:ss.
				// Ids 12 (update "0") and 15 (update S) give "12::<now>,15::S,".
				if ("0".equals(item.getUpdate())) {
					SimpleDateFormat mSimpleDateFormat = null;
					String charset;
					charset = "yyyy-MM-dd HH:mm:ss";
					mSimpleDateFormat = new SimpleDateFormat(charset);
					Date mDate = new Date();
					sb.append(item.getId()).append("::")
							.append(mSimpleDateFormat.format(mDate)).append(",");
				} else {
					sb.append(item.getId()).append("::")
							.append(item.getUpdate()).append(",");
				}
			}
			// Drops the trailing comma. The result stays empty when the table has no rows or every
			// row was skipped.
			if(!TextUtils.isEmpty(sb)){
				bookids = sb.substring(0, sb.length() - 1);
			}
		}
		return bookids;
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		String str = StorageUtils.getUserLoginInfo(context,
				"user_id");
		// Login state is judged only by a non-empty stored user_id.
		return !TextUtils.isEmpty(str);
	}

	/**
	 * 创建书籍目录
	 * 
	 * @param bookId
	 *            书籍id
	 */
	public static void creatBookdirs(String bookId) {
		try {
			// A failed mkdir is only printed, so callers cannot tell whether the directory exists.
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId + "/");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 读取章节目录并打开阅读界面
	 */
	public void bookReaderActvity(String bookId, String serverLocation) {
		// Nothing happens when bookinfoall.txt is missing; no toast and no activity start.
		File file = new File(StorageUtils.ONLINE_FILE_ROOT + "/" + bookId
				+ "/bookinfoall.txt");
		if (file.exists()) {
			String infoStr = "";
			byte[] buffer = null;
			try {
				buffer = FileUtils.getFileBytes(file);

				// If reading fails, infoStr stays empty, Gson returns null for empty input, and
				// the list falls back to empty below.
				infoStr = new String(buffer, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			Gson gson = new Gson();
			List<BookDir> mBookdirData = gson.fromJson(infoStr,
					new TypeToken<List<BookDir>>() {
					}.getType());
			if (mBookdirData == null) {
				mBookdirData = new ArrayList<BookDir>();
			}

			// Only one trailing null is removed; a leading null from an extra comma would stay in
			// the list.
			if (!mBookdirData.isEmpty()
					&& mBookdirData.get(mBookdirData.size() - 1) == null) {
				// 发现如果是gson解码，json文本中开头或者末尾有逗号，gson会解成一个null对象，过滤掉
				mBookdirData.remove(mBookdirData.size() - 1);
				LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
			}

			final String[] chapterNameList = BookInfoUtils
					.getChapterNameList(bookId);

			// The arrays are parallel: index i holds chapter i's position, price and chapter id.
			long[] positionList = new long[mBookdirData.size()];
			double[] priceList = new double[mBookdirData.size()];
			String[] chapterIdList = new String[mBookdirData.size()];
			int i = 0;

			if (mBookdirData != null && mBookdirData.size() != 0) {

				for (BookDir bookDir : mBookdirData) {
					positionList[i] = bookDir.getPosition();
					priceList[i] = bookDir.getPrice();
					chapterIdList[i] = bookDir.getChapterid();
					i++;
				}

				Intent intent = new Intent(context, TurnPageActivity.class);
				intent.putExtra("bookId", bookId);
				// The book length passed to the reader is the p value of the last directory entry.
				intent.putExtra(
						"bookLenght",
						mBookdirData.size() == 0 ? 1L : mBookdirData.get(
								mBookdirData.size() - 1).p);
				intent.putExtra("positionList", positionList);
				intent.putExtra("priceList", priceList);
				intent.putExtra("chapterIdList", chapterIdList);
				if(chapterNameList !=null){
					intent.putExtra("chapterNameList", chapterNameList);
				}

				int lastReadPosition = getLastReadPosition(mBookdirData, bookId);
				// serverLocation is a 1-based chapter number and must be numeric, since parseInt
				// throws otherwise. With 10 chapters, "12" gives 11 > 9 and opens the last
				// downloaded chapter, while "3" opens index 2.
				if (Integer.parseInt(serverLocation) - 1 > mBookdirData.size() - 1) {
					intent.putExtra("curPosition", lastReadPosition);
				} else {
					intent.putExtra("curPosition",
							Integer.parseInt(serverLocation) - 1);
				}
				intent.putExtra("curChapterPosition", 0);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "章节目录不全，无法阅读", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Logged-out users get ShowDialogActivity. A logged-in user whose book is not yet downloaded,
	 * or has no online data, gets a fresh chapter-info download and a loading dialog. Online-type
	 * books are checked for chapter updates, with results going to HandlerUpdateChapter. Any other
	 * book goes straight to the download page.
	 */
	public void bookDownloadChapter(final Activity activity, final String bookId,boolean readerIn) {

		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(activity, bookId);
		mBookDownLoadRead.setReaderIn(readerIn);
		mBookDownLoadRead.setToDownloadPage(true);

		String userPhone = "";
		// A missing phone number becomes an empty string, so getBookInfo never gets null.
		if (StorageUtils.getUserLoginInfo(activity,
				"user_phoneNumber") == null) {
			userPhone = "";
		} else {
			userPhone = StorageUtils.getUserLoginInfo(activity,
					"user_phoneNumber");
		}

		String type = read_book_downloadtype[0];
		boolean hasLogin = isLogin(activity);
		if (hasLogin) {

			if (!mBookDownLoadRead.checkDownLoad()) {
				mBookDownLoadRead.mkBookdir();
				mBookDownLoadRead
						.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp"
								+ "?bookId=" + bookId);
				mBookDownLoadRead.getBookInfo(userPhone, bookId, "1", "1",
						type);

				CommonUtil.getInstance().showLoadingDialog("正在加载", activity, null);
			} else {
				BookUpdateReader mBookUpdateReader = new BookUpdateReader();
				mBookUpdateReader.init(activity, bookId);
				// The handler receives this reader's results; it also relies on mBookDownLoadRead,
				// which was assigned above before any message can arrive.
				mBookUpdateReader.setmHandler(new HandlerUpdateChapter(
						mBookUpdateReader));

				if (mBookUpdateReader.isBookOnlineNull(bookId)) {
					mBookDownLoadRead.mkBookdir();
					mBookDownLoadRead
							.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp"
									+ "?bookId=" + bookId);
					mBookDownLoadRead.getBookInfo(userPhone, bookId, "1", "1",
							type);

					CommonUtil.getInstance().showLoadingDialog("正在加载", activity,
							null);

				} else {

					boolean isOnlineType = mBookUpdateReader
							.isBookOnlineType(bookId);
					if (isOnlineType) {
						CommonUtil.getInstance().showLoadingDialog("正在加载",
								activity, null);
						// 检查在线章节更新
						mBookUpdateReader.checkOnlineChapterUpdate(bookId);
					} else {
						mBookDownLoadRead.toDownloadPage();
					}
				}
			}
		} else {
			Intent intent = new Intent(activity, ShowDialogActivity.class);
			activity.startActivity(intent);
		}

	}

	/**
	 * Parses the chapter JSON in the same way as bookReaderActvity and reports whether the
	 * requested chapter's file is already on disk. The request is a 1-based number; an
	 * out-of-range value falls back to the first chapter, so "5" with 3 chapters checks index 0.
	 */
	private static boolean saxSpChaptersList(final File file,
			final String bookId, final String chapterNo) {
		boolean isExist = false;

		String infoStr = "";
		byte[] buffer = null;
		try {
			buffer = FileUtils.getFileBytes(file);

			infoStr = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		final List<BookDir> mBookDirData = gson.fromJson(infoStr,
				new TypeToken<List<BookDir>>() {
				}.getType());
		if (mBookDirData != null) {

			if (!mBookDirData.isEmpty()
					&& mBookDirData.get(mBookDirData.size() - 1) == null) {
				// 发现如果是gson解码，json文本中开头或者末尾有逗号，gson会解成一个null对象，过滤掉
				mBookDirData.remove(mBookDirData.size() - 1);
				LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
			}

			int position = 0;
			try {
				// An unparsable number is caught and leaves position at 0.
				position = Integer.valueOf(chapterNo) - 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mBookDirData != null && mBookDirData.size() > 0) {
				if (position < 0 || position > mBookDirData.size() - 1) {
					position = 0;
				}
				BookDir mBookDirItem = mBookDirData.get(position);
				File renameFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
						+ File.separator + mBookDirItem.c
						+ book_down_suffix);
				if (renameFile.exists()) {
					LogUtil.e("reader", "存在，不用下载");
					isExist = true;
				}
			}
		}
		return isExist;
	}

	public static boolean isExBookChapter(String bookId, String serverLocation) {
		// Only digit-only locations are checked; "12a" or "" returns false without touching the
		// disk.
		if (serverLocation.matches("[0-9]+")) {
			File xmlFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
					+ File.separator + CHAPTER_ALL_INFO);
			// The full chapter list is preferred; the partial list is used only when the full one
			// is absent, and false is returned when neither exists.
			if (!xmlFile.exists()) {
				xmlFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
						+ File.separator + CHAPTER_INFO);
				if (xmlFile.exists()) {
					return saxSpChaptersList(xmlFile, bookId, serverLocation);
				}
			} else {
				return saxSpChaptersList(xmlFile, bookId, serverLocation);
			}
		}

		return false;

	}

	/**
	 * 添加快捷方式
	 * 
	 * @param context
	 * @param title
	 * @param bookId
	 * @param bmp
	 */
	public static void addShortCut(Context context, String title,
			String bookId, Bitmap bmp) {

		// 创建快捷图标
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 设置快捷图标的名称
		addIntent.putExtra("android.intent.extra.shortcut.NAME", title);
		// 不允许重复创建
		addIntent.putExtra("duplicate", false);
		// 桌面快捷图标点击后要启动的activity
		Intent shortIntent = new Intent("android.intent.action.MAIN");
		// 第一个参数为快捷图标所属项目的包名，第二个参数为Activity类路径名
		shortIntent.putExtra("shortBookId", bookId);
		// The shortcut launches this package's shortcut activity by class name and carries the
		// book id as "shortBookId"; CLEAR_TOP reuses an existing instance in the task.
		shortIntent.setClassName(context.getPackageName(),
				"com.renroro.app.reader.ui.ShortCutBookActivity");
		shortIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortIntent);
		// 设置快捷方式的图标
		addIntent.putExtra("android.intent.extra.shortcut.ICON", bmp);

		// Sent as a broadcast, so whether a shortcut appears depends on the launcher that handles
		// this action.
		context.sendBroadcast(addIntent);
	}

	public static void sendDownFaile() {
	}

	/**
	 * 从后往前查找第一个已下载的章节 返回该章节的下标
	 * 
	 * @param bookDir
	 * @param bookId
	 * @return
	 */
	public static int getLastReadPosition(List<BookDir> bookDir, String bookId) {
		// Scans from the last chapter down to index 1 and returns the first index whose file
		// exists. Index 0 is never tested, but it is also the result when nothing is found. Files
		// for chapters 0–2 of 5 give 2.
		File file;
		int chapterNum = 0;
		for (int i = bookDir.size() - 1; i > 0; i--) {
			file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
					+ File.separator + bookDir.get(i).c
					+ book_down_suffix);
			if (file.exists()) {
				chapterNum = i;
				break;
			}
		}
		return chapterNum;
	}

	public static String spliceReDownloadPath(String url, String productId,
			String userId, String chapterId) {
		// The userId argument fills the "type" parameter. ("u","p1","x","c9") gives
		// "u/ChapBatAuthWithPD.gz?bookId=p1&type=x&scids=c9".
		return url + "/ChapBatAuthWithPD.gz?bookId=" + productId + "&type="
				+ userId + "&scids=" + chapterId;
	}

	/**
	 * Message codes: 0 carries a zip path that is unpacked into the book directory, then the
	 * archive is deleted, the shelf is refreshed and the download page opens. 1 starts a chapter
	 * download. 2 closes the loading dialog and opens the download page.
	 */
	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader mBookUpdateReader) {
			this.mBookUpdateReader = mBookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtil.getInstance().dismissLoadingDialog();
				String path = (String) msg.obj;
				try {
					// If unzipping throws, the handler goes to the download page at once, and the
					// archive is neither deleted nor used to refresh the shelf.
					CompressUtil.upzipFile(path, StorageUtils.ONLINE_FILE_ROOT
							+ mBookUpdateReader.getBookId());
				} catch (IOException e) {
					e.printStackTrace();
					mBookDownLoadRead.toDownloadPage();
					break;
				}
				StorageUtils.delete(new File(path));
				mBookUpdateReader.updateOnlineBookShelfItems();

				mBookDownLoadRead.toDownloadPage();
				break;
			case 1:
				// The loading dialog stays open here; a later 0 or 2 message closes it.
				mBookUpdateReader.actionDownLoadChapter();
				break;

			case 2:
				CommonUtil.getInstance().dismissLoadingDialog();
				mBookDownLoadRead.toDownloadPage();
				break;
			default:
				break;
			}
		}

	}

}
