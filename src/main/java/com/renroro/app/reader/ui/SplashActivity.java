/*
 * Splash screen that shows a cached or bundled start image, prepares storage folders and the local
 * database, then moves on to the guide or home screen after two seconds. onCreate picks the image
 * and calls init. init checks external storage, creates directories and the database, and then
 * calls next, unless a database load has been flagged, in which case DBBroadcast calls next when
 * its broadcast arrives. next compares the version stored in the first_pref preferences with the
 * current one. On a change it runs asyncCreateBooksTask, which seeds ten built-in books and copies
 * bundled assets; it always runs asyncTask, which builds the database file and the default shelf
 * category. Both tasks report completion through static BusinessUtil flags and broadcasts, and
 * next also starts server requests whose handlers set static user and discount flags.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DBOpneHelper;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.response.beans.SplImgInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {

	/**
	 * Ids of the books seeded onto the shelf. Their order fixes the index used by every
	 * Innerbook...HashMap list in initBookShelfItems, so entry 0, 31912669, lines up with position
	 * 0 of the name, author, chapter, remark and description lists. Each id is looked up as a key
	 * in all six ...Temp maps.
	 */
	private static String[] InnerbookIdsTemp = new String[]{
				                                "31912669", 
				                                "32257238", 
				                                "36022422",
				                                "35998235",
				                                "33046047",
				                                "32262550", 
				                                "32157212", 
				                                "36011947",
				                                "36500156",
				                                "35987750"
				                                };
	/**
	 * File names listed from the books asset folder, written by both getBooksList and createBooks.
	 * It stays null if no listing has succeeded, and initBookShelfItems then skips seeding.
	 */
	String[] bookIds;
	/**
	 * What codes for mHandler; the one next posts decides where the splash goes after the delay.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	// 延迟2秒
	private static final long SPLASH_DELAY_MILLIS = 2000;

	/**
	 * Names the same preferences file that next opens by its literal name, so the ver value
	 * written by setGuided is the one next compares.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * Read in next from the isFirstIn preference, with true as the default; this class only reads
	 * it.
	 */
	boolean isFirstIn = false;

	private Context mContext;
	/**
	 * Set by checkNewUser before the server requests start. When false, InitUserResponseHandler
	 * sets BusinessUtil.isNewUser to false whatever the server reports.
	 */
	private boolean isNeedCheck;
	/**
	 * Splash image metadata read from the application's data cache under the spl_key suffix;
	 * assigned only when that cache entry exists.
	 */
	private SplImgInfoResp mSplImgInfoResp; 
	/**
	 * Folder for splash image files: both the file named by the spl_key suffix and the picture
	 * named by the MD5 string of its download URL are looked up here.
	 */
	private String fileDir = StorageUtils.IMG_FILE_ROOT;
	/**
	 * Handler:跳转到不同界面
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Going home also records the current version through setGuided, so a later launch
			// with the same version skips asyncCreateBooksTask; the guide branch writes no version
			// here.
			case GO_HOME:
				goHome();
				setGuided();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Prepares storage and the database in a fixed order before any navigation: directories first,
	 * then the database through DBOpneHelper, and only then next, which starts tasks that write
	 * into both. Without external storage it shows only the exit dialog, and none of the later
	 * startup steps run.
	 */
	private void init() {
		if (!CommonUtil.existSDCard()) {
			ViewUtil.exitHintDialog(mContext, new DialogsInterface() {
				@Override
				public void dialogExit() {
					// Leaving the dialog ends the whole process by its own pid, not just this
					// activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, "存储卡不存在，请保证存储卡可用");
		} else {

			// startTimePoint and endTimePoint fill CommonUtil.startTime and endTime, and their
			// difference is logged as the elapsed time of the step between them.
			CommonUtil.startTimePoint();
			creatDirs();
			CommonUtil.endTimePoint();
			LogUtil.e("reader",
					"in-A: "
							+ (CommonUtil.endTime - CommonUtil.startTime));
			CommonUtil.startTimePoint();
			// Database setup here runs on the main thread, before the background tasks that insert
			// rows are started.
			new DBOpneHelper(this).creatSQLiteDb();
			CommonUtil.endTimePoint();
			LogUtil.e(
					"reader",
					"in-B : "
							+ (CommonUtil.endTime - CommonUtil.startTime));
			// When setDBLoading(true) has been called first, next is deferred until DBBroadcast
			// receives the dbmessage.over action; otherwise it runs at once.
			if (!isDBLoading) {
				CommonUtil.startTimePoint();
				next();
				CommonUtil.endTimePoint();
				LogUtil.e(
						"reader",
						"in-C : "
								+ (CommonUtil.endTime - CommonUtil.startTime));
			}

		}

	}

	/**
	 * Hands the root storage folder FILE_ROOT to StorageUtils.deleteFile.
	 */
	private void clear() {
		StorageUtils.deleteFile(new File(StorageUtils.FILE_ROOT));
	}

	/**
	 * Creates the base folder and six subfolders, only when hasSdcard reports a card. All mkdir
	 * calls share one try, so an IOException from one skips every folder after it, and the error
	 * is only printed.
	 */
	private void creatDirs() {
		if (StorageUtils.hasSdcard()) {
			try {
				StorageUtils.mkdir();
				StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.APK_DOWNLOAD_ROOT);
				StorageUtils.mkdir(StorageUtils.FONT_ROOT);
				StorageUtils.mkdir(StorageUtils.LOG_ROOT);
				StorageUtils.mkdir(StorageUtils.LOCAL_ROOT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the image asset folder and the bookshelf folder to StorageUtils.copyAssets.
	 * initBookShelfItems points each seeded book's cover at BOOKSHELF_FILE_ROOT plus the id and
	 * .jpg, so this folder is where those cover paths look.
	 */
	private void copyImages() {
		StorageUtils.copyAssets(this, "image",
				StorageUtils.BOOKSHELF_FILE_ROOT);
	}

	/**
	 * Builds the bookshelf schema only when the database file is missing: openOrCreateDatabase
	 * creates the file, OrmDaoUtil.onCreate receives the open handle to set up tables, and the
	 * handle is closed. An existing file is left as it is, so onCreate never reaches a database
	 * that is already present.
	 */
	private void creatSQLiteDb() {
		if (!new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH).exists()) {
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
					OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
			OrmDaoUtil ormDao = new OrmDaoUtil(this);
			ormDao.onCreate(database);
			database.close();
			database.close();
		}
	}

	/**
	 * Registers a catalogue for every bundled book file. A failed asset listing skips all of them
	 * without any message.
	 */
	private void createBooks() {
		try {
			bookIds = getResources().getAssets().list("books");
			String bookName;
			for (String e : bookIds) {
				// The extension is cut at the last dot, e.g. book.txt gives book. A name with no
				// dot makes lastIndexOf return -1, and substring then throws
				// StringIndexOutOfBoundsException, which the IOException handler below does not
				// catch.
				bookName = e.substring(0, e.lastIndexOf("."));
				StorageUtils.creatBookCatalogue(bookName,
						StorageUtils.ONLINE_FILE_ROOT
								+ bookName + BusinessUtil.book_down_suffix);
			}
		} catch (IOException e1) {

		}

	}

	/**
	 * Copies the books asset folder into ONLINE_FILE_ROOT, the same folder createBooks builds its
	 * target paths under; asyncCreateBooksTask runs this step before createBooks.
	 */
	private void copyBooks() {

		StorageUtils.copyAssets(this, "books",
				StorageUtils.ONLINE_FILE_ROOT);

	}

	/**
	 * Fills bookIds with the books asset folder listing. On IOException bookIds keeps its previous
	 * value, which is null on a fresh activity.
	 */
	private void getBooksList() {
		try {
			bookIds = getResources().getAssets().list("books");
		} catch (IOException e1) {

		}
	}

	/**
	 * Background job that seeds the shelf and copies bundled files; next runs it only when the
	 * stored version is empty or differs from the current one. An AsyncTask object accepts a
	 * single execute call, so a second execute on this field throws IllegalStateException.
	 */
	AsyncTask<String, Void, Void> asyncCreateBooksTask = new AsyncTask<String, Void, Void>() {

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns. The static flag lets code that
			// starts later check completion, while the broadcast reaches receivers already
			// listening. It is sent through the application object, so it still goes out after
			// this activity has finished.
			BusinessUtil.isInitBooksFinished = true;
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.initBook.over");
			PocketreadingApplication.mApp.sendBroadcast(intent);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Rows are written first, then covers, book files and catalogues. The AA, BB and CC
			// logs time the three copy steps, each as the difference of two startTimePoint return
			// values used as timestamps.
			initBookShelfItems();

			long startTime = CommonUtil.startTimePoint();
			copyImages();

			long lastTime = CommonUtil.startTimePoint();
			LogUtil.e("reader",
					"AA:" + (lastTime - startTime));

			long startTime2 = CommonUtil.startTimePoint();
			copyBooks();
			long endTime2 = CommonUtil.startTimePoint();
			LogUtil.e("reader", "BB:" + (endTime2 - startTime2));

			long startTime3 = CommonUtil.startTimePoint();
			createBooks();
			long endTime3 = CommonUtil.startTimePoint();
			LogUtil.e("reader", "CC:" + (endTime3 - startTime3));

			return null;
		}
	};

	/**
	 * Run by every call to next: creates the database file if absent and inserts the default
	 * category in the background. Then, on the main thread, it sets BusinessUtil.isInitDBFinished
	 * and broadcasts initDB.over. Like the other task, this object can be executed only once.
	 */
	AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
		@Override
		protected void onPostExecute(Void result) {
			BusinessUtil.isInitDBFinished = true;
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.initDB.over");
			PocketreadingApplication.mApp.sendBroadcast(intent);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			initDB();
			return null;
		}
	};

	/**
	 * Creates the database file when it is absent, then inserts the all category; the DD log
	 * records how long both steps took.
	 */
	private void initDB() {
		long startTime = CommonUtil.startTimePoint();
		creatSQLiteDb();
		initBookShelfSort();
		long endTime = CommonUtil.startTimePoint();
		LogUtil.e("wzq", "DD:" + (endTime - startTime));
	}

	/**
	 * Inserts the default shelf category, with sort id 0 and the localized all label. It runs on
	 * each call to next, so whether a later launch replaces or duplicates this row depends on
	 * DaoColumn.insert.
	 */
	private void initBookShelfSort() {
		DaoColumn<BookSortColumn> daoColumn = new DaoColumn<BookSortColumn>(
				this, BookSortColumn.class);
		BookSortColumn bookSortColumn = new BookSortColumn();
		bookSortColumn.setSort_id("0");
		bookSortColumn.setSort_name(getString(R.string.all));
		daoColumn.insert(bookSortColumn);
	}

	/**
	 * Seeds the ten built-in books into the bookshelf table, but only when the books asset folder
	 * lists at least one file. The first loop turns the id-keyed ...Temp maps into six parallel
	 * lists in InnerbookIdsTemp order. The second loop writes one row per index and keeps the
	 * reading progress of any row already stored under that id.
	 */
	private void initBookShelfItems() {

		getBooksList();

		DaoColumn<BookColumn> bookDaoColumn = new DaoColumn<BookColumn>(this,
				BookColumn.class);

		if (bookIds != null && bookIds.length != 0) {
			// Example for index 0: id 31912669 maps to itself in InnerbookIdsHashMapTemp, to 1418
			// in the chapter map and to 2 in the remark map, so position 0 of those lists holds
			// these values. A key missing from a map would append null at its position, so the
			// lists stay aligned.
			for (int i = 0; i < InnerbookIdsTemp.length; i++) {//虚拟各个ID与真实ID的映射
				InnerbookIdsHashMap.add(InnerbookIdsHashMapTemp.get(InnerbookIdsTemp[i]));
				InnerbookNamesHashMap.add(InnerbookNamesHashMapTemp.get(InnerbookIdsTemp[i]));
				InnerbookAuthorsHashMap.add(InnerbookAuthorsHashMapTemp.get(InnerbookIdsTemp[i]));
				InnerbookMaxChaptersHashMap.add(InnerbookMaxChaptersHashMapTemp.get(InnerbookIdsTemp[i]));
				InnerbookRemarksHashMap.add(InnerbookRemarksHashMapTemp.get(InnerbookIdsTemp[i]));
				InnerbookDesHashMap.add(InnerbookDesHashMapTemp.get(InnerbookIdsTemp[i]));
			}
			// Both loops are bounded by InnerbookIdsTemp.length, 10, so the second loop reads the
			// entries the first one appended, as long as the lists started empty.
			for (int i = 0; i < InnerbookIdsTemp.length; i++) {

				// queryById gives null for an id not yet stored, which selects the new-row branch.
				BookColumn bookColumn = (BookColumn) bookDaoColumn
						.queryById(InnerbookIdsHashMap.get(i));
				
				if (bookColumn == null) {
					// 新数据 设置阅读时间 为默认存储时间
					BookColumn bookColumn1 = new BookColumn();
					bookColumn1.setId(InnerbookIdsHashMap.get(i));
					bookColumn1.setAuthor(InnerbookAuthorsHashMap.get(i));
					// The cover path is the bookshelf folder plus the id and .jpg, e.g.
					// BOOKSHELF_FILE_ROOT + 31912669.jpg; copyImages fills that folder later in
					// the same task.
					bookColumn1.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
							+ InnerbookIdsHashMap.get(i) + ".jpg");
					bookColumn1.setName(InnerbookNamesHashMap.get(i));
					bookColumn1.setFile_format("txt");
					bookColumn1.setLastReadTime(System.currentTimeMillis());
					bookColumn1.setRemark(InnerbookRemarksHashMap.get(i));
					// column_bk_05 holds the chapter count string, e.g. 1418 for 31912669.
					bookColumn1.setColumn_bk_05(InnerbookMaxChaptersHashMap.get(i));
					bookColumn1.setDes(StringUtils.changeDes(InnerbookDesHashMap.get(i)));
					bookDaoColumn.insert(bookColumn1);
				} else {
					// For a stored id a fresh object is built with the same seeded fields, and
					// only progressPosition and chapterPosition are copied from the stored row. A
					// version change therefore refreshes the book's data without losing the
					// reader's place, while other stored fields not set here are not carried over.
					BookColumn bookColumn1 = new BookColumn();
					bookColumn1.setId(InnerbookIdsHashMap.get(i));
					bookColumn1.setAuthor(InnerbookAuthorsHashMap.get(i));
					bookColumn1.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
							+ InnerbookIdsHashMap.get(i) + ".jpg");
					bookColumn1.setName(InnerbookNamesHashMap.get(i));
					bookColumn1.setFile_format("txt");
					// 已存在数据 阅读时间依旧是存储时间
					bookColumn1.setLastReadTime(System.currentTimeMillis());
					bookColumn1.setRemark(InnerbookRemarksHashMap.get(i));
					bookColumn1.setProgressPosition(bookColumn
							.getProgressPosition());
					bookColumn1.setChapterPosition(bookColumn
							.getChapterPosition());
					bookColumn1.setColumn_bk_05(InnerbookMaxChaptersHashMap.get(i));
					bookColumn1.setDes(StringUtils.changeDes(InnerbookDesHashMap.get(i)));

					// insert is used for an existing id too, so keeping one row per id relies on
					// how DaoColumn.insert treats an id already present.
					bookDaoColumn.insert(bookColumn1);
				}

			}

		}
	
	}

	/**
	 * 跳转到Guide
	 */
	private void goGuide() {
		// finish takes the splash off the back stack, so Back from the guide does not return here.
		Intent i = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * 跳转到Home
	 */
	private void goHome() {
		// Same pattern as goGuide, for the home screen; mHandler calls setGuided right after this.
		Intent i = new Intent(SplashActivity.this, HomeFramentActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * requestWindowFeature has to run before setContentView, which is why the title bar is dropped
	 * before the layout is set. The splash picture depends on the value
	 * StorageUtils.getSpl_imgInfo returns for spl_key: that suffix names a file under fileDir, and
	 * the cached SplImgInfoResp stored under the same suffix supplies the URL whose MD5 string
	 * names the picture file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 设置为无标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		String suffix = "";
		super.onCreate(savedInstanceState);
		suffix = StorageUtils.getSpl_imgInfo(mContext, "spl_key");
		String filePath = fileDir + suffix;
		setContentView(R.layout.splash);
		ImageView bkImg = (ImageView) findViewById(R.id.splImg);
			File filet=  new File(filePath);
			// Only an existing file with a non-empty suffix and a cached response leads to the
			// cached picture. When the file exists but either inner check fails, no background is
			// set here and the layout's own look stays.
			if(filet.exists()){
			if (!TextUtils.isEmpty(suffix)) {
				// 判断缓存是否存在
				if (PocketreadingApplication.mApp.isExistDataCache(suffix)) {
						mSplImgInfoResp = (SplImgInfoResp) PocketreadingApplication.mApp
								.readObject(suffix);
					// Any exception while loading, such as a null cached object, falls back to the
					// bundled init_page image and deletes the suffix file, so the next launch
					// takes the default branch straight away.
					try {
						loadDrawableViewSpl(mSplImgInfoResp.img_downloadUrl, bkImg,	mSplImgInfoResp);
					} catch (Exception e) {
						bkImg.setBackgroundResource(R.drawable.init_page);
						filet.delete();
					}
				}
			}
		}else{
			bkImg.setBackgroundResource(R.drawable.init_page);
		}
		AppManager.getAppManager().addActivity(this);
		// init runs inside onCreate, before onResume registers DBBroadcast, so a dbmessage.over
		// broadcast sent earlier than onResume does not reach this activity.
		init();
	}

	/**
	 * Registers DBBroadcast each time the activity resumes, and onStop unregisters it, so the
	 * receiver listens only between those two callbacks.
	 */
	@Override
	protected void onResume() {
		// 注册广播
		regBroadcast();
		super.onResume();
	}

	/**
	 * Loads the picture saved under fileDir with the MD5 string of url as its name and sets it as
	 * the view background. Drawable.createFromPath returns null when the file cannot be opened or
	 * decoded, and that null is applied as it is, so the view then has no background instead of
	 * the default image.
	 */
	public void loadDrawableViewSpl(String url, View imageView, final SplImgInfoResp resp) {
		// 以url的Md5值作为文件名读取本地图片
		Drawable drawable = null;
		LogUtil.e("test", "init page setBackgroundDrawable");
		drawable = Drawable.createFromPath(fileDir + Md5Util.getMD5Str(url));
		imageView.setBackgroundDrawable(drawable);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
	/**
	 * 获取用户基本数据
	 */
	private void updateUser() {
		RequestHttpClient.getInstance().getUserInfo(
				new InitUserResponseHandler(mContext),
				StorageUtils.getUserLoginInfo(mContext, "user_id"));
	}
	/**
	 * Handles a user-info reply by updating the personal info given to BookPersonalfActivity and
	 * the static BusinessUtil.isNewUser flag. It reads isNeedCheck and mBusinessUtil from the
	 * activity, so both must be set before a request using it starts, and next sets them in that
	 * order.
	 */
	class InitUserResponseHandler extends CommonResponseHandler {

		public InitUserResponseHandler(Context context) {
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
			// The entry at index 2 of RequestManager.beansList is passed as the target type. A
			// null result skips everything below.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(
					content,
					RequestManager.beansList
							.get(2));
			// Infocode 0000 marks success; a non-null reply with any other code only shows its
			// message.
			if (mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					// The profile is handed to BookPersonalfActivity only when mBusinessUtil
					// reports no login.
					if (!mBusinessUtil.isLogin(mContext)) {
						BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					}
					// isNewUser becomes true only when the check is on and the server value is
					// exactly 0: "0".endsWith accepts only "0" or an empty string, and the empty
					// case is ruled out before it. E.g. 0 gives true, 1 gives false, and with
					// isNeedCheck false the result is false.
					if (!TextUtils.isEmpty(mPersonalInfo.isNewUser) && isNeedCheck) {
						if ("0".endsWith(mPersonalInfo.isNewUser)) {
							BusinessUtil.isNewUser = true;
						} else {
							BusinessUtil.isNewUser = false;
						}

					}else{
						BusinessUtil.isNewUser = false;
					}
					LogUtil.e("reader","BusinessUtil.isNewUser :"+BusinessUtil.isNewUser);
				}
			} else if (mPersonalInfoResp != null){
				final String msg = mPersonalInfoResp.getMsg();
				// runOnUiThread posts the toast to the main thread, whichever thread delivers this
				// callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

	}
	/**
	 * Last parsed user reply; mPersonalInfo is replaced only when a reply carries code 0000.
	 */
	private PersonalInfoResp mPersonalInfoResp;
	PersonalInfo mPersonalInfo;
	
	/**
	 * Decides whether the server's new-user flag is used, from a marker file user_new.d in the
	 * bookshelf folder. When FileUtils.getFileInt reads 1 from it, the check is turned off; any
	 * other value, or no file, turns it on. E.g. 1 gives false, while 0 or a missing file gives
	 * true.
	 */
	private void checkNewUser() {
		if (new File(StorageUtils.BOOKSHELF_FILE_ROOT + "user_new.d").exists() ){
			if (FileUtils.getFileInt(new File(StorageUtils.BOOKSHELF_FILE_ROOT + "user_new.d"))==1){
				isNeedCheck = false;
			}else{
				isNeedCheck = true;
			}
		}else{
			isNeedCheck = true;
		}
		LogUtil.e("reader","isNeedCheck :"+isNeedCheck);
	}
	//优惠活动
	private void getPreferentialInfo() {
		// The discount request is started from a new thread instead of the main thread;
		// PreferentialResponseHandler handles the reply.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestHttpClient.getInstance().getPreferentialInfo(
						new PreferentialResponseHandler(mContext),mContext);
			}
		}).start();
	}
	
	/**
	 * Sets the static BusinessUtil.isPreferential and DiscountData from a discount reply.
	 * Discounts are turned on only for a parsed reply with a non-null event, code 0000, a non-null
	 * list and event equal to 1. Every other parsed outcome turns them off, and onFailure leaves
	 * both as they were. DiscountData is replaced only on the on path, so it can still hold an
	 * older list while isPreferential is false.
	 */
	class PreferentialResponseHandler extends CommonResponseHandler {

		public PreferentialResponseHandler(Context context) {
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
			// The entry at index 6 of RequestManager.beansList is the target type for this reply.
			mPreferentialInfoResp = (PreferentialInfoResp) parserGson(
					content,
					RequestManager.beansList
							.get(6));
			if (mPreferentialInfoResp != null
					&& mPreferentialInfoResp.getEvent() != null
					&& !TextUtils.isEmpty(mPreferentialInfoResp.getInfocode())
					&& "0000".equals(mPreferentialInfoResp.getInfocode())) {
				// preferentialList must be an ArrayList at runtime, or this cast throws
				// ClassCastException.
				ArrayList<PreferentialBean> preferentialBeans = (ArrayList<PreferentialBean>) mPreferentialInfoResp.preferentialList;
				// Example: event 1 with a list turns discounts on, event 0 turns them off, and
				// event 1 with a null list also turns them off.
				if (preferentialBeans != null && "1".equals(mPreferentialInfoResp.getEvent())) {
					BusinessUtil.isPreferential = true;
					BusinessUtil.DiscountData = preferentialBeans;
				}else{
					BusinessUtil.isPreferential = false;						
				}
			}else{
				BusinessUtil.isPreferential = false;
			}
		}
	}
	/**
	 * Last parsed discount reply, replaced on every parse.
	 */
	private PreferentialInfoResp mPreferentialInfoResp;
	PreferentialBean mPreferentialBean;
	
	/**
	 * 记录当前版本号
	 */
	private void setGuided() {
		// Stores the current version from CommonUtil.getCverInfo under ver in first_pref. commit
		// writes synchronously on the calling thread, and next compares this value on a later
		// launch to decide whether to reseed the books.
		SharedPreferences.Editor editor = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
		editor.putString("ver", CommonUtil.getCverInfo(this));
		editor.commit();
	}

	/**
	 * Maps each seeded id to the id stored in the bookshelf table. Here every key maps to itself,
	 * so the stored ids equal those in InnerbookIdsTemp. Lookups are driven by InnerbookIdsTemp
	 * alone.
	 */
	Map<String, String> InnerbookIdsHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "35062405");
			put("33741376", "33741376");
			put("35060484", "35060484");
			put("35077616", "35077616");
			put("35997483", "35997483");
			put("36018013", "36018013");
			put("31958968", "31958968");
			put("35097461", "35097461");
			put("32951162", "32951162");
			put("35467482", "35467482");
			put("32157212", "32157212");
			put("34602620", "34602620");
			put("35090561", "35090561");
			put("35107291", "35107291");
			put("35045494", "35045494");
			put("35424661", "35424661");
			put("35701251", "35701251");
			put("34313654", "34313654");
			put("35008441", "35008441");
			put("32262550", "32262550");
			put("35883233", "35883233");
			put("35619877", "35619877");
			put("35629682", "35629682");
			put("33840581", "33840581");
			put("35060156", "35060156");
			put("31905517", "31905517");
			put("36102632", "36102632");
			put("35088559", "35088559");
			put("36086770", "36086770");
			put("35086522", "35086522");
			put("35450128", "35450128");
			put("34548543", "34548543");
			put("33025788", "33025788");
			put("33114580", "33114580");
			put("35856189", "35856189");
			put("35944879", "35944879");
			put("32658784", "32658784");
			put("35947808", "35947808");
			put("31912669", "31912669");
			put("32257238", "32257238");
			put("36022422", "36022422");
			put("35998235", "35998235");
			put("33046047", "33046047");
			put("36011947", "36011947");
			put("36500156", "36500156");
			put("35987750", "35987750");
			put("35477043", "35477043");
			put("35979766", "35979766");
			put("35069184", "35069184");
			put("34302970", "34302970");
			put("36283336", "36283336");
			put("35676783", "35676783");
			
		}
	};
	
	/**
	 * Book titles keyed by the same ids, written as Unicode escapes; initBookShelfItems stores
	 * them as BookColumn names.
	 */
	Map<String, String> InnerbookNamesHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "\u603b\u88c1\u5927\u4eba\uff0c\u65e9\u5b89");
			put("33741376", "\u4e0e\u72fc\u5171\u6795\uff1a\u9738\u9053\u603b\u88c1\u7684\u6302\u540d\u59bb");
			put("35060484", "\u91ce\u86ee\u5a07\u59bb\u5ba0\u4e0d\u5f97");
			put("35077616", "\u4fee\u4ed9\u72c2\u5f92");
			put("35997483", "\u6b66\u7075\u5929\u4e0b");
			put("36018013", "\u6b66\u7687");
			put("31958968", "\u6211\u7684\u6821\u82b1\u8001\u5a46");
			put("35097461", "\u6211\u7684\u8d34\u8eab\u6821\u82b1");
			put("32951162", "\u6211\u7684\u7f8e\u5973\u603b\u88c1\u8001\u5a46");
			put("35467482", "\u7f51\u6e38\u4e4b\u5929\u8c34\u4fee\u7f57");
			put("32157212", "\u7279\u6218\u72d9\u51fb\u624b");
			put("34602620", "\u7279\u6218");
			put("35090561", "\u6843\u8fd0\u72c2\u533b");
			put("35107291", "\u8d2a\u8d22\u5b9d\u5b9d\uff1a\u5f03\u5987\u5a18\u4eb2\u71ac\u6210\u5983");
			put("35045494", "\u56db\u795e\u96c6\u56e2\u2462\uff1a\u8001\u516c\uff0c\u6eda\u8fdc\u70b9");
			put("35424661", "\u5723\u9053\u4fee\u7f57");
			put("35701251", "\u5999\u624b\u6bd2\u533b");
			put("34313654", "\u7f8e\u5973\u5a07\u59bb\u7231\u4e0a\u6211");
			put("35008441", "\u516d\u5c81\u5c0f\u5996\u540e");
			put("32262550", "\u72c2\u5c0a");
			put("35883233", "\u7edd\u4e16\u6b66\u795e");
			put("35619877", "\u6781\u54c1\u6743\u5546");
			put("35629682", "\u673a\u7075\u5b9d\u5b9d\u2161\u7239\u5730\u522b\u62a2\u6211\u5973\u4eba");
			put("33840581", "\u56de\u5230\u4e09\u56fd\u7684\u65e0\u654c\u7279\u79cd\u5175");
			put("35060156", "\u8179\u9ed1\u603b\u88c1\u5ba0\u59bb\u65e0\u5ea6");
			put("31905517", "\u7eef\u7ea2\u5b98\u9014");
			put("36102632", "\u6bd2\u5983\u72e0\u7edd\u8272");
			put("35088559", "\u5e1d\u51f0\u4e4b\u795e\u533b\u5f03\u5983");
			put("36086770", "\u62a5\u544a\u8001\u677f\uff0c\u592b\u4eba\u9003\u4e86\uff01");
			put("35086522", "\u9738\u8273\u81f3\u5c0a\uff1a\u4e00\u7b49\u5bb6\u4e01 ");
			put("35450128", "\u8fd1\u8eab\u7279\u5de5");
			put("34548543", "\u56de\u5230\u665a\u6e05\u7684\u7279\u79cd\u72d9\u51fb\u624b");
			put("33025788", "\u90fd\u5e02\u5c11\u5e05");
			put("33114580", "\u5510\u5bc5\u5728\u5f02\u754c");
			put("35856189", "\u5f02\u4e16\u7075\u6b66\u5929\u4e0b");
			put("35944879", "\u5168\u80fd\u795e\u533b");
			put("32658784", "\u603b\u88c1\u5fc3\u8ba1\uff1a\u8fd8\u6211\u57fa\u56e0");
			put("35947808", "\u5c06\u519b\uff0c\u592b\u4eba\u53c8\u79c1\u5954\u4e86\uff01");
			put("31912669", "\u6b66\u795e\u98ce\u66b4");
			put("32257238", "\u4e00\u4ee3\u5929\u9a84");
			put("36022422", "\u5973\u603b\u88c1\u7684\u795e\u7ea7\u4fdd\u9556");
			put("35998235", "\u6700\u5f3a\u9738\u4e3b");
			put("33046047", "\u661f\u6212");
			put("36011947", "\u5229\u5203");
			put("36500156", "\u76f8\u95e8\u5eb6\u5973\uff1a\u5f03\u5983\u6709\u6bd2");
			put("35987750", "\u81f3\u5c0a\u6bd2\u540e");
			put("35477043", "\u706b\u7206\u5929\u738b");
			put("35979766", "\u90fd\u5e02\u82b1\u738b");
			put("35069184", "\u4e00\u9189\u6c89\u6ca6\u00b7\u603b\u88c1\uff0c\u79bb\u5a5a\u5427\uff01");
			put("34302970", "\u8c6a\u95e8\u6697\u6b32\uff1a\u51b7\u67ad\u7684\u638c\u4e0a\u660e\u73e0");
			put("36283336", "\u533b\u5983\u6709\u6bd2");
			put("35676783", "\u5973\u7687\u653b\u7565");
			
		}
	};
	
	/**
	 * Author strings keyed by id, stored as the BookColumn author.
	 */
	Map<String, String> InnerbookAuthorsHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "super\u8c4c\u8c46");
			put("33741376", "\u9c7c\u6b4c");
			put("35060484", "jae~love");
			put("35077616", "\u738b\u5c0f\u86ee");
			put("35997483", "\u9893\u5e9f\u7684\u70df121");
			put("36018013", "\u591c\u68a6\u5bd2");
			put("31958968", "\u83ab\u9053\u4e0d\u6d88\u9b42");
			put("35097461", "\u5e26\u7389");
			put("32951162", "\u9709\u5e72\u83dc\u70e7\u997c");
			put("35467482", "\u706b\u661f\u5f15\u529b");
			put("32157212", "\u70ab\u9f99");
			put("34602620", "\u8840\u53cb\u4eba\u751f");
			put("35090561", "\u6c34\u91cc\u6e38\u9c7c");
			put("35107291", "\u732b\u5c0f\u732b");
			put("35045494", "\u604d\u82e5\u6668\u66e6");
			put("35424661", "\u8d3c\u516c\u5b50");
			put("35701251", "\u84dd\u96ea\u5fc3");
			put("34313654", "\u4f0a\u79cb\u67ab");
			put("35008441", "\u96ea\u8272\u6c34\u6676");
			put("32262550", "\u4e94\u6708\u521d\u516b");
			put("35883233", "\u51c0\u65e0\u75d5");
			put("35619877", "\u4ed8\u9e92\u9e9f");
			put("35629682", "\u512a\u96c5\u3001\u7a92\u606f");
			put("33840581", "\u7ec8\u5357\u9053");
			put("35060156", "jae~love");
			put("31905517", "\u8bfa\u7c73\u8bfa\u8a00");
			put("36102632", "\u4e00\u6eaa\u660e\u6708");
			put("35088559", "\u963f\u5f69");
			put("36086770", "\u68a8\u4e0a\u96ea");
			put("35086522", "\u7eaf\u60c5\u7280\u5229\u54e5");
			put("35450128", "\u4e86\u4e86\u4e00\u751f");
			put("34548543", "\u4e1c\u4e00\u65b9");
			put("33025788", "\u4e00\u8d77\u6210\u529f");
			put("33114580", "\u516d\u9053");
			put("35856189", "\u79b9\u67ab");
			put("35944879", "\u4e0d\u662f\u795e\u533b");
			put("32658784", "\u53ef\u4e50\u5fc3\u8bed");
			put("35947808", "\u5ada\u6850");
			put("31912669", "\u5b9e\u9a8c\u5c0f\u767d\u9f20");
			put("32257238", "\u4e00\u8d77\u6210\u529f");
			put("36022422", "\u9709\u5e72\u83dc\u70e7\u997c");
			put("35998235", "\u90ed\u5c11\u98ce");
			put("33046047", "\u7a7a\u795e");
			put("36011947", "\u91d1\u6e05\u77f3");
			put("36500156", "\u7504\u65af\u6587");
			put("35987750", "\u6625\u8272\u4e09\u5206");
			put("35477043", "\u67f3\u4e0b\u6325");
			put("35979766", "\u8a60\u82fc\u829d\u6200");
			put("35069184", "\u7c73\u7c92\u767d");
			put("34302970", "\u5fc6\u6c5f");
			put("36283336", "\u6c34\u745f\u5ae3\u7136");
			put("35676783", "\u7487\u4e4b\u821e");
			
		}
	};
	
	/**
	 * Chapter counts as strings, stored in column_bk_05 without conversion.
	 */
	Map<String, String> InnerbookMaxChaptersHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "389");
			put("33741376", "496");
			put("35060484", "379");
			put("35077616", "4489");
			put("35997483", "1085");
			put("36018013", "1054");
			put("31958968", "2238");
			put("35097461", "3956");
			put("32951162", "1665");
			put("35467482", "784");
			put("32157212", "783");
			put("34602620", "1112");
			put("35090561", "3875");
			put("35107291", "1100");
			put("35045494", "693");
			put("35424661", "762");
			put("35701251", "437");
			put("34313654", "1019");
			put("35008441", "315");
			put("32262550", "1389");
			put("35883233", "2078");
			put("35619877", "654");
			put("35629682", "575");
			put("33840581", "1000");
			put("35060156", "267");
			put("31905517", "617");
			put("36102632", "522");
			put("35088559", "2230");
			put("36086770", "460");
			put("35086522", "2278");
			put("35450128", "1042");
			put("34548543", "1409");
			put("33025788", "4057");
			put("33114580", "2055");
			put("35856189", "3603");
			put("35944879", "307");
			put("32658784", "434");
			put("35947808", "373");
			put("31912669", "1418");
			put("32257238", "2868");
			put("36022422", "368");
			put("35998235", "709");
			put("33046047", "1888");
			put("36011947", "926");
			put("36500156", "330");
			put("35987750", "212");
			put("35477043", "937");
			put("35979766", "610");
			put("35069184", "377");
			put("34302970", "476");
			put("36283336", "430");
			put("35676783", "442");
		}
	};
	
	/**
	 * Remark codes keyed by id, each 2 or 3, stored as the BookColumn remark.
	 */
	Map<String, String> InnerbookRemarksHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "3");
			put("33741376", "3");
			put("35060484", "3");
			put("35077616", "2");
			put("35997483", "2");
			put("36018013", "3");
			put("31958968", "2");
			put("35097461", "2");
			put("32951162", "3");
			put("35467482", "2");
			put("32157212", "3");
			put("34602620", "3");
			put("35090561", "2");
			put("35107291", "3");
			put("35045494", "3");
			put("35424661", "2");
			put("35701251", "3");
			put("34313654", "3");
			put("35008441", "3");
			put("32262550", "3");
			put("35883233", "2");
			put("35619877", "3");
			put("35629682", "3");
			put("33840581", "3");
			put("35060156", "3");
			put("31905517", "2");
			put("36102632", "2");
			put("35088559", "3");
			put("36086770", "3");
			put("35086522", "2");
			put("35450128", "2");
			put("34548543", "3");
			put("33025788", "3");
			put("33114580", "3");
			put("35856189", "3");
			put("35944879", "2");
			put("32658784", "3");
			put("35947808", "2");
			put("31912669", "2");
			put("32257238", "2");
			put("36022422", "2");
			put("35998235", "2");
			put("33046047", "3");
			put("36011947", "3");
			put("36500156", "3");
			put("35987750", "3");
			put("35477043", "3");
			put("35979766", "2");
			put("35069184", "2");
			put("34302970", "3");
			put("36283336", "2");
			put("35676783", "3");
		}
	};
	
	/**
	 * Descriptions keyed by id; each passes through StringUtils.changeDes before it is stored.
	 */
	Map<String, String> InnerbookDesHashMapTemp = new HashMap<String, String>() {
		{
			put("35062405", "\u201c\u4e0d\uff0c\u4e0d\u7528\u8131\u8863\u670d\u5566\uff0c\u804a\u5929\u5c31\u597d\u2026\u2026\u201d\u201c\u4f46\u662f\u6211\u53ea\u8d1f\u8d23\u966a\u5ba2\u4eba\u4e0a\u5e8a\uff0c\u4e0d\u804a\u5929\u3002\u201d\u201c\u4e0d\u80fd\u53ea\u804a\u5929\uff0c\u5176\u5b83\u7684\u4ec0\u4e48\u90fd\u4e0d\u505a\u5417\uff1f\u201d\u201c\u4e0d\u884c\u3002");
			put("33741376", "\u4e00\u591c\u7ea0\u7f20\u4e4b\u540e\uff0c\u5979\u6254\u4e0b\u4e94\u6bdb\u94b1\u7ed9\u8eab\u65c1\u7684\u5927\u53d4\uff0c\u201c\u5c31\u5f53\u672c\u59d1\u5976\u5976\u5ad6\u4e86\u56de\u7537\u4eba\u3002\u201d\u4ed6\u9519\u6115\uff0c\u5ad6\u7537\u4eba\uff1f\u5ad6\u4ed6\uff1f\u4e94\u6bdb\u94b1\uff0c\u4ed6\u4e00\u665a\u4e0a\u53ea\u503c\u4e94\u6bdb\u94b1\uff1f\uff01");
			put("35060484", "\u5341\u516b\u5c81\u751f\u65e5\u90a3\u5929\uff0c\u5979\u50bb\u4e4e\u4e4e\u7684\u5c06\u81ea\u5df1\u5ac1\u6389\u3002\u6240\u6709\u4eba\u90fd\u8bf4\u4ed6\u4e0d\u80fd\u4eba\u9053\uff0c\u5c31\u8fde\u4ed6\u7237\u7237\u90fd\u627f\u8ba4\u4ed6\u8fd9\u6bdb\u75c5\u3002\u53ef\u662f\uff0c\u4e3a\u6bdb\u4ed6\u8fd8\u80fd\u538b\u5728\u5979\u8eab\u4e0a\u52aa\u529b\u8015\u8018\uff1f\uff01\u505a\u5b8c\u4e00\u904d\u53c8\u4e00\u904d\uff1f\uff01\u201c\u8001\u5a46\uff0c\u6211\u53ea\u5bf9\u4f60\u6709\u611f\u89c9\uff01\u201d\u9760\uff01\u5f53\u5979\u662f\u5145\u6c14\u5a03\u5a03\u554a\uff01\u6df7\u86cb\uff0c\u5979\u4e0d\u5e72\uff01\u4e0d\u5e72\uff1f\u7537\u4eba\u538b\u7740\u5979\u518d\u505a\u4e00\u904d\u2026\u2026\u2606\u7247\u6bb5\u4e00\uff1a\u201c\u6df7\u86cb\uff01\u4f60\u9a97\u4eba\uff01\u201d\u5979\u53c8\u662f\u8e22\u53c8\u662f\u8e39\u53c8\u662f\u54ac\uff0c\u51f6\u731b\u5982\u5c0f\u8c79\u5b50\u3002\u201c\u8001\u5a46\uff0c\u522b\u95f9\uff0c\u4e0d\u80fd\u4f24\u7740\u5b69\u5b50\uff01\u201d\u4ed6\u7a33\u7a33\u7684\u5c06\u5979\u5236\u6b62\uff0c\u7ed9\u4e86\u5979\u4e00\u62b9\u9b45\u7b11\u3002");
			put("35077616", "\u8857\u5934\u6df7\u6df7\u7a7f\u8d8a\u5f02\u754c\uff0c\u9644\u8eab\u4e16\u5bb6\u843d\u9b44\u5c11\u7237\u3002\u8111\u5b50\u91cc\u5e26\u7740\u672c\u65f6\u7075\u65f6\u4e0d\u7075\u7684\u6b8b\u7834\u7b26\u6cd5\uff0c\u5fc3\u773c\u91cc\u85cf\u7740\u70b9\u82b1\u75de\u8272\u574f\u7684\u5c0f\u5fc3\u601d\u3002\u4e14\u770b\u4ed6\u5728\u6b8b\u9177\u4fee\u771f\u754c\u4e2d\u5de6\u53f3\u9022\u6e90\uff0c\u8a93\u505a\u7ea8\u7ed4\u7684\u4fee\u4ed9\u751f\u6d3b\u3002<br>\u5443\u2026\u2026\u7a7f\u5899\u7b26\uff0c\u8fd9\u662f\u7528\u6765\u5077\u9999\u90bb\u5bb6\u5c0f\u59b9\u7684~");
			put("35997483", "\u5e26\u7740\u5f02\u4e16\u754c\u7684\u541e\u5929\u6b66\u7075\uff0c\u5e9f\u7269\u5c11\u7237\u7edd\u5730\u9006\u88ad\uff0c\u4e00\u8dc3\u6210\u4e3a\u9707\u60ca\u5927\u9646\u7684\u6b66\u5b66\u5929\u624d\uff01\u5f3a\u5927\u7684\u6b66\u6280\u4fe1\u624b\u62c8\u6765\uff0c\u5f3a\u6a2a\u7684\u654c\u4eba\u8e29\u5728\u811a\u4e0b\u3002\u795e\u79d8\u7684\u5bb6\u65cf\uff0c\u672a\u77e5\u7684\u9886\u57df\uff0c\u4e00\u5207\u7684\u7cbe\u5f69\uff0c\u5c3d\u5728\u6b66\u7075\u5929\u4e0b\uff01");
			put("36018013", "\u4ec0\u4e48\u662f\u8d85\u7ea7\u5929\u624d\uff1f\u65e2\u6709\u5f3a\u608d\u7684\u4e60\u6b66\u8d44\u8d28\uff0c\u53c8\u6709\u60ca\u4eba\u7684\u70bc\u4e39\u5929\u8d4b\u3002\u5251\u6cd5\uff0c\u62f3\u6280\uff0c\u914d\u836f\uff0c\u70bc\u4e39\uff0c\u6837\u6837\u7cbe\u901a\uff0c\u609f\u6027\u8d85\u4eba\uff0c\u53ea\u6709\u4ed6\u4e0d\u60f3\u5b66\u7684\uff0c\u6ca1\u6709\u4ed6\u5b66\u4e0d\u4f1a\u7684\uff0c\u8fd9\u5c31\u662f\u5929\u624d\u3002\u9189\u5367\u7f8e\u4eba\u819d\uff0c\u9192\u638c\u5929\u4e0b\u6743\u4e0d\u4ec5\u4ec5\u662f\u53e3\u53f7\u3002\u53ea\u6709\u60f9\u6211\u88ab\u6211\u8e29\u7684\uff0c\u6ca1\u6709\u6211\u60f9\u4e0d\u8d77\u7684\uff01\u6b66\u4e2d\u7687\u8005\uff0c\u4e39\u4e2d\u5e1d\u8005\uff1f\u8fd9\u4ec5\u4ec5\u662f\u5f00\u59cb\uff01");
			put("31958968", "\u3010\u4eba\u751f\u4e09\u5927\u7231\u597d\uff1a\u7f8e\u5973\u3001\u949e\u7968\u548c\u63a8\u5012\u3011\u4e00\u4e2a\u9690\u8eab\u90fd\u5e02\u7684\u9ad8\u624b\u5c11\u5e74\uff0c\u65e0\u610f\u95f4\u548c\u4e00\u4e2a\u5e74\u4ec518\u5c81\u7684\u6821\u82b1\u53d1\u751f\u4e86\u5173\u7cfb\uff0c\u88ab\u8feb\u4e0e\u8c6a\u95e8\u5343\u91d1\u7ed3\u5a5a\uff0c\u672c\u6b32\u5e73\u51e1\u7684\u4ed6\uff0c\u5374\u62db\u6765\u5404\u79cd\u4e8b\u7aef\uff0c\u548c\u654c\u4eba\u6597\uff0c\u88ab\u7f8e\u5973\u6ce1\uff0c\u4ece\u6b64\u5f00\u542f\u4e86\u66a7\u6627\u7f20\u7ef5\u7684\u4eba\u751f\u3002\u867d\u7136\u5df2\u7ecf\u6709\u4e00\u4e2a\u6821\u82b1\u8001\u5a46\u4e86\uff0c\u4f46\u4ed6\u8fd8\u662f\u9ed8\u9ed8\u7684\u63a5\u53d7\u4e86\u5404\u8272\u7f8e\u5973\u7684\u5782\u9752\u3002\u5982\u679c\u4f60\u662f\u7537\u4eba\uff0c\u5e94\u8be5\u70b9\u8fdb\u8fd9\u672c\u4e66\u770b\u770b\uff0c\u4f60\u4f1a\u5b66\u5230\u5982\u4f55\u8ba9\u8001\u5a46\u6b7b\u5fc3\u584c\u5730\u7231\u4e0a\u4f60\u3002\u5982\u679c\u4f60\u662f\u5973\u4eba\uff0c\u5219\u66f4\u5e94\u8be5\u70b9\u8fdb\u6765\u770b\u770b\uff0c\u4f60\u4f1a\u5b66\u4f1a\u5982\u4f55\u6536\u4f4f\u4e00\u4e2a\u6781\u54c1\u8001\u516c\u7684\u5fc3\u3002");
			put("35097461", "\u4e00\u4e2a\u666e\u901a\u7684\u9ad8\u4e2d\u751f\uff0c\u65e0\u610f\u95f4\u5f97\u5230\u4e00\u74f6\u4e39\u836f\uff0c\u8ba9\u4ed6\u8eab\u6000\u6570\u79cd\u5f02\u80fd\u3002\u8ffd\u6821\u82b1\uff0c\u88ab\u6821\u82b1\u8ffd\u3002\u6e05\u7eaf\u6821\u82b1\uff0c\u50b2\u5a07\u6821\u82b1\uff0c\u91ce\u8fa3\u6821\u82b1\uff0c\u90fd\u6765\u8d34\u8eab\u3002\u6b64\u5916\uff0c\u8fd8\u6709\u9753\u4e3d\u6027\u611f\u7684\u7f8e\u5973\u540c\u5c45\uff0c\u65f6\u5c1a\u59a9\u5a9a\u7684\u8b66\u82b1\u2026\u2026\u60f3\u62e5\u6709\u5979\u4eec\u5417\uff0c\u90a3\u5c31\u6765\u5427\u3002");
			put("32951162", "\u7b80\u5355\u5730\u8bf4\uff0c\u5c31\u662f\u4e00\u4e2a\u7537\u4eba\u548c\u4e00\u7fa4\u5973\u4eba\u7684\u6545\u4e8b\u3002\u90fd\u5e02\u611f\u60c5\u751f\u6d3b\u4e3a\u4e3b\uff0c\u7384\u5e7b\u4e3a\u8f85\uff0c\u536b\u9053\u58eb\u614e\u5165\u2026\u2026");
			put("35467482", "\u4e3a\u4e86\u62ef\u6551\u7edd\u75c7\u59b9\u59b9\u7684\u6700\u540e\u5e0c\u671b\uff0c\u51cc\u5c18\u8fdb\u5165\u65b0\u5f00\u542f\u7684\u865a\u62df\u6e38\u620f\u4e16\u754c\uff0c\u5e76\u52a0\u5165\u4e00\u4e2a\u5168\u662f\u5973\u5b69\u5b50\u7684\u5c0f\u578b\u5de5\u4f5c\u5ba4\uff0c\u4ece\u6b64\u8e0f\u4e0a\u4ed6\u7684\u5dc5\u5cf0\u4e4b\u8def\u3002<br/>\u4e00\u5f2f\u51e0\u4e4e\u88ab\u5386\u53f2\u9057\u5fd8\u7684\u4e0a\u53e4\u90aa\u7269\u201c\u5929\u8c34\u4e4b\u6708\u201d\u6210\u5c31\u4e86\u4ed6\u4e0d\u53ef\u8d85\u8d8a\u7684\u5dc5\u5cf0\u795e\u8bdd\uff0c\u4e5f\u8ba9\u4ed6\u5728\u4e0d\u77e5\u4e0d\u89c9\u95f4\u8e0f\u4e0a\u4e86\u4e00\u6761\u6ce8\u5b9a\u906d\u5929\u4e4b\u8c34\u7f5a\u7684\u4fee\u7f57\u4e4b\u9053\u3002");
			put("32157212", "\u66fe\u7ecf\u4ed6\u662f\u4e00\u540d\u7279\u79cd\u5175\u3002\u4e00\u6b21\u610f\u5916 \u4ed6\u91cd\u751f\u5728\u502d\u5bc7\u4fb5\u534e\u7684\u90a3\u5929\uff0c\u4ece\u6b64\uff0c\u65e5\u672c\u6015\u4e86\uff0c\u7f8e\u56fd\u60ca\u4e86\uff0c\u82f1\u6cd5\u8054\u519b\u65e0\u5948\u4e86\u3002\u72af\u6211\u4e2d\u534e\u8005\uff0c\u867d\u8fdc\u5fc5\u8bdb\uff01\u9ec4\u6cb3\u4e1c\u5cb8\u592a\u884c\u966c\uff0c\u5c01\u9501\u5c42\u5c42\u4e0d\u81ea\u7531\u3002\u613f\u4e0e\u4eba\u6c11\u540c\u60a3\u96be\uff0c \u8a93\u62da\u70ed\u8840\u56fa\u795e\u5dde\uff01");
			put("34602620", "\u5929\u8d44\u5353\u7edd\uff0c\u5b9e\u529b\u5f3a\u608d\uff0c\u5374\u96be\u9003\u5ac9\u5992\u3002\u53db\u5f92\uff0c\u81ea\u7136\u8981\u5c06\u4ed6\u9489\u5728\u803b\u8fb1\u67f1\u4e0a\uff0c\u53d7\u4e07\u4eba\u553e\u9a82\uff0c\u5978\u7ec6\uff0c\u5b9a\u7136\u8981\u5c06\u4ed6\u66b4\u9732\u5728\u9633\u5149\u4e0b\uff0c\u518d\u65e0\u6cd5\u7ffb\u8eab\uff0c\u5144\u5f1f\uff0c\u65e0\u8bba\u76f8\u9694\u591a\u8fdc\uff0c\u5373\u4f7f\u5931\u53bb\u97f3\u4fe1\uff0c\u4e5f\u4f9d\u7136\u4e0d\u79bb\u4e0d\u5f03\u3002\u7ea2\u989c\uff0c\u54ea\u6015\u591a\u5e74\u4e0d\u89c1\uff0c\u4efb\u7531\u5386\u7ecf\u8270\u9669\uff0c\u4e5f\u4f9d\u65e7\u966a\u5728\u8eab\u8fb9\u3002\u4e00\u573a\u7b79\u8c0b\u5df2\u4e45\u7684\u9006\u88ad\uff0c\u4e00\u6bb5\u5386\u7ecf\u8270\u9669\u7684\u795e\u8bdd\uff0c\u4e3a\u4f60\u4e00\u4e00\u5448\u73b0\uff01");
			put("35090561", "\u5b9e\u4e60\u533b\u751f\u6c5f\u5e06\uff0c\u6253\u9488\u4e0d\u4f1a\uff0c\u53f7\u8109\u4e0d\u61c2\uff0c\u6293\u836f\u4e0d\u901a\uff0c\u5374\u80fd\u6cbb\u767e\u75c5\uff0c\u9760\u7684\u662f\u8305\u5c71\u7b26\u5492\u3002\u6025\u6025\u5982\u5f8b\u4ee4\uff0c\u6076\u8fd0\u6563\u9000\uff0c\u8273\u798f\u8702\u62e5\u800c\u81f3\uff01\u51b7\u8273\u7684\u533b\u5b66\u535a\u58eb\uff0c\u6ce2\u9738\u7684\u7f8e\u5973\u533b\u751f\uff0c\u51b7\u9177\u7684\u7f8e\u5973\u7279\u5de5\u2026\u2026\u5999\u624b\u5b09\u6625\uff0c\u5426\u6781\u6cf0\u6765\u3002");
			put("35107291", "\u592a\u5751\u7239\u4e86\uff0c\u5979\u53ea\u4e0d\u8fc7\u52fe\u5f15\u4e2a\u7537\u4eba\uff0c\u5c31\u7a7f\u8d8a\u6210\u4e86\u5b55\u5987\uff0c\u8fd8\u662f\u672a\u5a5a\u5148\u5b55\uff01\u5979\u8ba4\u4e86\uff0c\u5e26\u7740\u4e00\u624b\u8c03\u6559\u8d77\u6765\u7684\u5929\u624d\u513f\u5b50\uff0c\u5175\u6765\u5c06\u6321\u3001\u6c34\u6765\u571f\u63a9\uff0c\u4e00\u7269\u964d\u4e00\u7269\u2026\u2026\u7ba1\u4ed6\u7239\u7239\u662f\u8c01\uff0c\u53ef\u662f\uff0c\u4e94\u5e74\u540e\uff0c\u4ed6\u5374\u627e\u4e0a\u4e86\u95e8\u3002<br>\u4f20\u8bf4\u4ed6\u5f97\u5168\u5929\u4e0b\u5973\u5b50\u7231\u6155\uff0c\u653e\u8361\u4e0d\u7f81\u3002\u7136\uff0c\u5374\u53ea\u5979\u4e00\u4eba\u5f97\u4ed6\u5bbd\u8863\u89e3\u5e26\uff0c\u591c\u591c\u5ba0\u7231\u3002");
			put("35045494", "\u4ed6\u91ce\u86ee\u7684\u538b\u8fc7\u6765\uff0c\u5728\u5979\u8033\u8fb9\u5462\u5583\uff1a\u201c\u5b81\u5a49\uff0c\u6211\u4e0d\u662f\u8fd9\u4e48\u597d\u6253\u53d1\u7684\uff0c\u6ca1\u6211\u7684\u5141\u8bb8\uff0c\u8c01\u6562\u5a36\u4f60\uff1f\u201d\u6240\u4ee5\u4ed6\u6bc1\u4e86\u5979\u7684\u8ba2\u5a5a\u5bb4\uff0c\u903c\u8d70\u5979\u7684\u672a\u5a5a\u592b\u3002\u4ed6\u8bf4\u5b81\u5a49\uff0c\u6211\u7b49\u4e86\u4f60\u5341\u4e09\u5e74\uff0c\u4e0d\u662f\u770b\u7740\u4f60\u5ac1\u7ed9\u522b\u4eba\u7684\u3002\u5979\u8bf4\u8427\u4e91\u537f\uff0c\u4f60\u5c31\u7b97\u7528\u4e00\u5f20\u8584\u8584\u7684\u7eb8\u628a\u6211\u7ed9\u62f4\u4f4f\uff0c\u6211\u7684\u5fc3\u4ecd\u7136\u4e0d\u5728\u4f60\u90a3\u513f\uff0c\u6211\u4e00\u5b9a\u4f1a\u8ba9\u4f60\u540e\u6094\u5a36\u4e86\u6211\u3002");
			put("35424661", "\u82e5\u5e72\u5e74\u540e\uff0c\u6570\u5343\u5f3a\u8005\uff0c\u8ffd\u6740\u81f3\u5929\u8fb9\uff0c\u5374\u906d\u53f6\u5cf0\u4e00\u62db\u5168\u706d\u2026\u2026<br/><br/>\u201c\u5982\u679c\u6211\u60f3\uff0c\u6211\u65e9\u5df2\u7ecf\u5927\u9053\u7f20\u8eab\uff0c\u8d85\u8131\u8f6e\u56de\u4e86\u2026\u2026\u201d");
			put("35701251", "\u5947\u7279\u7684\u4f53\u9999\uff0c\u6bd2\u533b\u4e4b\u8def\u3002\u4e3a\u4ec0\u4e48\u4eba\u5bb6\u9999\u5983\u5a18\u5a18\u7684\u4f53\u9999\u5c31\u80fd\u5f15\u8774\u8776\uff0c\u6211\u7684\u4f53\u9999\u5c31\u53ea\u80fd\u5f15\u6bd2\u7269\uff1f\u56e0\u4e3a\u4f53\u9999\uff0c\u603b\u662f\u6709\u4eba\u7528\u8d3c\u6e9c\u6e9c\u7684\u773c\u775b\u76ef\u7740\u6211\uff0c\u771f\u7684\u597d\u70e6\uff01\u800c\u4e14\u5e1d\u56fd\u53c8\u662f\u4e00\u4e2a\u7537\u6743\u4e3b\u4e49\u7684\u793e\u4f1a\uff0c\u5929\u54ea\uff0c\u90a3\u6211\u5c82\u4e0d\u662f\u8981\u88ab\u7537\u4eba\u6b3a\u8d1f\uff1f");
			put("34313654", "\u6740\u624b\u4e4b\u738b\u56de\u5f52\u90fd\u5e02\uff0c\u518d\u7eed\u5f3a\u8005\u4f20\u5947\uff0c\u7f8e\u5973\u603b\u88c1\u3001\u5bcc\u5bb6\u5343\u91d1\u3001\u5fa1\u59d0\u8b66\u82b1\u76f8\u62e5\u800c\u81f3\uff01\u770b\u4ed6\u4e00\u4e00\u63a8\u5230\uff0c\u5750\u62e5\u7f8e\u5973\u5a07\u59bb\uff01");
			put("35008441", "\u9ed1\u591c\u964d\u4e34\uff0c\u7ea4\u7ec6\u7684\u4eba\u5f71\u6478\u8fdb\u4e00\u4e2a\u6f06\u9ed1\u7684\u623f\u95f4\uff0c\u9884\u6599\u4e2d\u7684\u4eba\u6ca1\u6709\u51fa\u73b0\uff0c\u7b49\u5f85\u5979\u7684\u662f\u65e9\u5c31\u8bbe\u8ba1\u597d\u7684\u9677\u9631\u3002\u9ed1\u6697\u4e2d\uff0c\u5979\u7684\u8eab\u4f53\u4e00\u52a8\u4e0d\u80fd\u52a8\uff0c\u6eda\u70eb\u7684\u6c14\u606f\u5439\u5165\u5979\u8033\u4e2d\uff1a\u201c\u4f60\u6b20\u6211\u7684\uff0c\u4eca\u5929\u6211\u8981\u8fde\u672c\u5e26\u5229\u7684\u8ba8\u56de\uff01\uff01");
			put("32262550", "\u5929\u4f4d\u5341\u4e09\u5883\uff0c\u5883\u5883\u6e21\u89c9\u609f\uff01\u4e09\u5343\u5927\u4e16\u754c\uff0c\u754c\u754c\u6709\u672c\u6e90\uff01\u4e09\u5343\u754c\u5143\u6cd5\uff0c\u64bc\u52a8\u4ed9\u738b\u5ea7\uff01\u4e00\u4e2a\u5929\u751f\u811a\u8e29\u516d\u5408\u8eab\u80cc\u516b\u8352\u6ce8\u5b9a\u5927\u5bcc\u8d35\u5374\u53c8\u4e2d\u4e86\u201c\u65ad\u547d\u201d\u8bc5\u5492\u7684\u4eba\uff0c\u4ef0\u5929\u5486\u54ee\uff0c\u8c01\u6562\u65ad\u8001\u5b50\u7684\u547d\uff0c\u8001\u5b50\u5c31\u65ad\u8c01\u7684\u79cd\uff01");
			put("35883233", "\u4e5d\u9704\u5927\u9646\uff0c\u5b97\u95e8\u6797\u7acb\uff0c\u6b66\u9053\u4e3a\u5c0a\uff0c\u5f31\u8005\u5eb8\u788c\uff0c\u53d7\u4eba\u6b3a\u8fb1\uff0c\u5f3a\u8005\u4e00\u6012\uff0c\u8840\u6d41\u6210\u6cb3\u3002\u6b66\u9053\u7687\u8005\uff0c\u66f4\u80fd\u4fef\u77b0\u5929\u5730\uff0c\u50b2\u7b11\u6cb3\u5c71\uff0c\u52a8\u5219\u5929\u60ca\u77f3\u7834\uff0c\u6a2a\u5c38\u767e\u4e07\u3002\u4e00\u4ee3\u5f3a\u4eba\u6797\u67ab\uff0c\u9006\u5929\u51fa\u4e16\uff0c\u5f97\u60ca\u4e16\u4f20\u627f\uff0c\u4fee\u6b66\u9053\uff0c\u8e0f\u4e5d\u9704\uff0c\u7834\u5929\u5730\uff0c\u50b2\u82cd\u7a79\uff01");
			put("35619877", "\u4e00\u5757\u795e\u5947\u7684\u7956\u4f20\u7389\u4f69\uff0c\u8d4b\u4e88\u4e86\u90d1\u76f4\u795e\u5947\u7684\u80fd\u529b\uff0c\u4e00\u591c\u66b4\u5bcc\u4e4b\u4f59\uff0c\u66f4\u6210\u4e3a\u4e00\u4e2a\u80fd\u6253\u80fd\u6740\u7684\u8b66\u754c\u7cbe\u82f1\u3002<br/>     \u7a81\u7136\u53d1\u8ff9\u7684\u5546\u4eba\u6709\u94b1\uff0c\u5374\u65e0\u6743\u65e0\u52bf\uff0c\u53c8\u5c82\u80fd\u94b1\u751f\u94b1\uff1f\u4e8e\u662f\u90d1\u76f4\u4e00\u5934\u649e\u8fdb\u4e86\u5b98\u573a\uff0c\u7acb\u5fd7\u6210\u4e3a\u5de6\u53f3\u9022\u6e90\u7684\u6781\u54c1\u6743\u5546\uff01");
			put("35629682", "\u4e00\u591c\u9152\u9189\uff0c\u5979\u5931\u8eab\u4e8e\u4e00\u4e2a\u4e0d\u80fd\u60f9\u7684\u7537\u4eba\u3002\u518d\u89c1\u9762\uff0c\u4ed6\u5c45\u7136\u5f3a\u53d6\u8c6a\u593a\u8981\u5979\u5ac1\u7ed9\u4ed6!\u4ed6\u6e29\u67d4\uff0c\u4ed6\u4f18\u96c5\uff0c\u4f7f\u52b2\u6d51\u8eab\u89e3\u6570\u8ba9\u5979\u7231\u4e0a\u4ed6\u3002\u8986\u6c34\u96be\u6536\uff0c\u4e00\u811a\u8e0f\u5165\u4ed6\u7684\u6e29\u67d4\u540e\uff0c\u5979\u624d\u660e\u767d\u4ed6\u7684\u76ee\u7684\u53ea\u662f\u60f3\u8981\u4e00\u4e2a\u513f\u5b50!\u516d\u5e74\u540e\u91cd\u9022\uff0c\u5979\u7684\u8eab\u8fb9\u6709\u4e2a\u5c0f\u8d22\u8ff7\uff0c\u4ed6\u7684\u8eab\u8fb9\u6709\u4e2a\u5c0f\u51b0\u5c71\u3002\u600e\u4e48\u6709\u4e24\u4e2a\u5a03\uff1f");
			put("33840581", "\u738b\u724c\u7279\u79cd\u5175\u4e0d\u5e78\u9668\u843d\uff0c\u56de\u5230\u4e1c\u6c49\u672b\u5e74\u4e09\u56fd\u4e71\u4e16\u3002\u6740\u5f20\u6768\u5360\u4e0a\u515a\uff0c\u706d\u4e01\u539f\u964d\u5415\u5e03\uff0c\u6218\u8463\u5353\u5e73\u897f\u51c9\u2026\u2026\u5929\u4e0b\u7eb7\u4e89\u975e\u6240\u613f\uff0c\u90a3\u5c31\u5e26\u7740\u5927\u519b\u5f81\u5929\u4e0b\uff01\u5317\u8d77\u8fbd\u4e1c\u4e4b\u5730\u3001\u5357\u5230\u4ea4\u5dde\u86ee\u8352\uff0c\u5927\u519b\u8fc7\u5904\uff0c\u4e14\u770b\u8bf8\u4faf\u5316\u6210\u5c18\u571f\u98de\u626c\uff01");
			put("35060156", "\u4f20\u8a00\u4e0d\u662f\u4ed6\u8ddf\u59b9\u59b9\u662f\u4e00\u5bf9\u4e48\uff1f\u90a3\u4e3a\u4ec0\u4e48\u8ddf\u4ed6\u8ba2\u5a5a\u7684\u5374\u662f\u5979\uff1f\u4f60\u4e0d\u662f\u5728\u8ffd\u6211\u4e48\uff1f\u6211\u662f\u5728\u6210\u5168\u4f60\u3002\u8fd9\u4e2a\u7537\u4eba\u51b7\u779f\u5979\u4e00\u773c\uff0c\u6de1\u7136\u7ed9\u5979\u7684\u7b54\u590d\u3002\u8ffd\u4ed6\uff1f\u5979\u90a3\u662f\u5047\u88c5\u7684\u597d\u4e0d\u597d\uff01\u5982\u679c\u4e0d\u662f\u4e3a\u4e86\u59b9\u59b9\uff0c\u5979\u624d\u4e0d\u4f1a\u5bf9\u4ed6\u6b7b\u7f20\u70c2\u53c8\u662f\u64a9\u62e8\u53c8\u662f\u6295\u6000\u9001\u62b1\u54e9\uff01\u8c01\u4f1a\u8ffd\u4e00\u4e2a\u603b\u662f\u620f\u5f04\u5979\uff0c\u9017\u5f04\u5979\uff0c\u628a\u5979\u5f53\u7b28\u86cb\u800d\u7684\u4eba\u554a\u3002");
			put("31905517", "\u8d2a\u5b98\u7f57\u89c2\u6b7b\u540e\u5e61\u7136\u6094\u609f\uff0c\u91cd\u751f\u81f3\u5b98\u8def\u8d77\u70b9\u3002\u8d2a\u5fc3\u5df2\u706d\u96c4\u5fc3\u70c8\uff0c\u6743\u8272\u6f29\u6da1\u4eba\u7ea0\u7ed3\uff0c\u5b98\u9053\u5982\u5c71\u91cd\u91cd\u53e0\uff0c\u5982\u4f55\u8fc8\u6b65\u4ece\u5934\u8d8a\uff1f");
			put("36102632", "\u675c\u5bb6\u5ae1\u5973\uff0c\u5ac1\u5165\u71d5\u738b\u5e9c\u4e3a\u5983\u3002\u5341\u6708\u6000\u80ce\uff0c\u4e00\u671d\u4ea7\u5b50\uff0c\u5374\u88ab\u5bb3\u8eab\u6b7b\u3002\u4e03\u5e74\u7ed3\u53d1\u592b\u59bb\uff0c\u654c\u4e0d\u8fc7\u7f8e\u4eba\u4e24\u6ef4\u6cea\u3002");
			put("35088559", "\u5927\u5a5a\u5f53\u5929\uff0c\u5979\u5728\u90ca\u5916\u9192\u6765\uff0c\u4e00\u4ef6\u8584\u7eb1\u3001\u4e00\u8eab\u543b\u75d5\uff0c\u5728\u4f17\u4eba\u7684\u9119\u5937\u4e0b\uff0c\u4e00\u6b65\u4e00\u4e2a\u8840\u5370\u8e0f\u5165\u7687\u57ce\u2026\u2026");
			put("36086770", "\u4f5f\u5fc3\u96c5\u9876\u66ff\u59d0\u59d0\u5ac1\u7ed9\u84dd\u6c0f\u603b\u88c1\uff0c\u4ece\u6b64\u8c6a\u95e8\u6df1\u6df1\u3002\u65b0\u5a5a\u534a\u6708\uff0c\u65b0\u90ce\u4e00\u51fa\u73b0\uff0c\u5374\u662f\u5e26\u7740\u522b\u7684\u5973\u4eba\u3002");
			put("35086522", "\u89c1\u8fc7\u6bd4\u8d35\u65cf\u8fd8\u7316\u72c2\u7684\u5bb6\u4e01\u5417\uff1f\u89c1\u8fc7\u6bd4\u7ea8\u7ed4\u8fd8\u56a3\u5f20\u7684\u5bb6\u4e01\u5417\uff1f\u89c1\u8fc7\u6bd4\u5e1d\u738b\u8fd8\u9738\u6c14\u7684\u5bb6\u4e01\u5417\uff1f\u89c1\u8fc7\u52fe\u642d\u81ea\u5bb6\u5c0f\u59d0\u7684\u5bb6\u4e01\u5417\uff1f");
			put("35450128", "\u91cd\u751f\u5728\u5973\u751f\u6fa1\u5802\uff1f\u5510\u671d\u6587\u6b66\u72b6\u5143\u56e0\u88ab\u7687\u5983\u8c03\u620f\u5904\u6b7b\u800c\u91cd\u751f\u5728\u73b0\u4ee3\u90fd\u5e02\uff0c\u7741\u5f00\u773c\u770b\u89c1\u7f8e\u5973\u6821\u82b1\u5728\u6d17\u6fa1\uff0c\u5c45\u7136\u8fd8\u53d1\u73b0\u66b4\u529b\u7f8e\u5973\u7684\u5927\u9690\u79c1\u2026\u2026");
			put("34548543", "\u7279\u79cd\u72d9\u51fb\u624b\u674e\u632f\u56de\u5230\u665a\u6e05\uff0c\u7b2c\u4e8c\u6b21\u9e26\u7247\u6218\u4e89\u5df2\u7ecf\u4e34\u8fd1\u3002\u4e00\u67aa\u5728\u624b\uff0c\u5929\u4e0b\u6211\u6709\uff01");
			put("33025788", "\u6de1\u5b9a\u6c38\u6052\u7684\u7b11\u5bb9\uff0c\u806a\u6167\u7edd\u8272\u7684\u7ea2\u989c\uff0c\u8a93\u6b7b\u8ffd\u968f\u7684\u5144\u5f1f\uff0c\u5200\u950b\u6240\u6307\u4e4b\u5904\uff0c\u65e0\u575a\u4e0d\u7834\uff0c\u9ed1\u9053\uff0c\u5b98\u573a\uff0c\u6050\u6016\u7ec4\u7ec7\uff0c\u91d1\u4e09\u89d2\uff0c\u5904\u5904\u7559\u4e0b\u4ed6\u7684\u4f20\u8bf4\u2026\u2026");
			put("33114580", "\u4ed6\u6709\u4e00\u8eab\u51fa\u7c7b\u62d4\u8403\u7684\u529f\u592b\uff0c\u4f46\u5728\u73b0\u5b9e\u4e16\u754c\u4e2d\u5374\u6ca1\u6709\u7528\u6b66\u4e4b\u5730\uff0c\u53ea\u80fd\u505a\u4e2a\u89c1\u4e0d\u5f97\u5149\u7684\u6740\u624b\u3002\u800c\u53bb\u5230\u4e86\u6df7\u4e71\u4e0d\u582a\u7684\u5f02\u754c\uff0c\u5728\u4f60\u6b7b\u6211\u6d3b\u7684\u6218\u573a\u4e0a\u4ed6\u7684\u5b9e\u529b\u5374\u5f97\u5230\u6700\u5927\u7a0b\u5ea6\u7684\u53d1\u6325\u3002");
			put("35856189", "\u7a7f\u8d8a\u540e\uff0c\u6210\u4e3a\u5df2\u6b7b\u7684\u5e9f\u67f4\u5c11\u7237\uff0c\u9047\u4e0a\u4e86\u795e\u79d8\u8001\u8005\u5357\u53d4\u3002\u4e3a\u4eb2\u60c5\uff0c\u4e3a\u7ea2\u989c\uff0c\u4e3a\u8eab\u8fb9\u6700\u4eb2\u7684\u4eba\uff0c\u9646\u5c11\u6e38\u4ece\u5e9f\u67f4\u4e00\u6b65\u6b65\u8e0f\u4e0a\u5f3a\u8005\u4e4b\u8def\u3002\u5f3a\u8005\u4e4b\u8def\uff0c\u4e00\u8def\u8346\u68d8\u904d\u5e03\uff0c\u5374\u4e5f\u963b\u6321\u4e0d\u4f4f\u4e00\u9897\u5f3a\u8005\u4e4b\u5fc3\u3002");
			put("35944879", "\u8fd9\u662f\u4e00\u7247\u5f3a\u8005\u4e3a\u5c0a\u7684\u5927\u9646\uff0c\u5f3a\u8005\u53ef\u4ee5\u547c\u98ce\u5524\u96e8\uff0c\u5f31\u8005\u53ea\u80fd\u5fcd\u8fb1\u53d7\u6c14\u3002\u79e6\u4f73\u742a\u662f\u4e00\u540d\u673a\u7f18\u5de7\u5408\u4e0b\u5f97\u5230\u5f02\u4e16\u5927\u9646\u5730\u7403\u98de\u5347\u800c\u6765\u7684\u4e39\u9053\u9ad8\u624b\u4f20\u627f\u7684\u51fa\u4e91\u57ce\u5b64\u513f\u3002\u5e26\u7740\u81ea\u5df1\u7684\u795e\u517d\u624b\u4e0b\u51fa\u5c71\u7684\u79e6\u4f73\u742a\u62fc\u533b\u9053\uff0c\u5305\u6cbb\u767e\u75c5\uff1b\u62fc\u4e39\u9053\uff0c\u91ce\u8349\u4e5f\u80fd\u7ec3\u51fa\u9ad8\u7ea7\u4e39\u836f\uff1b\u62fc\u6b66\u6280\uff0c\u638c\u63e1\u7740\u6765\u81ea\u5f02\u4e16\u5927\u9646\u7684\u53e4\u6b66\u6cd5\u672f\uff1b\u62fc\u5176\u4ed6\uff0c\u6b66\u5e1d\u6b66\u5723\u51e0\u9488\u5c31\u80fd\u624e\u51fa\u4e00\u4e2a\u6765\u3002");
			put("32658784", "\u5e84\u7a46\u5c27\u6700\u4fe1\u4efb\u7684\u79d8\u4e66\u590f\u73c2\uff0c\u7cbe\u660e\uff0c\u80fd\u5e72\uff0c\u4f53\u8d34\uff0c\u5468\u5230\u3002\u4e09\u5e74\u524d\u7a81\u7136\u8f9e\u804c\uff0c\u4e09\u5e74\u540e\u4eba\u4e8b\u90e8\u6c42\u7237\u7237\u544a\u5976\u5976\u7684\u7ec8\u4e8e\u5c06\u5979\u8bf7\u56de\u4e86\u516c\u53f8\uff01\u4ed6\u610f\u5916\u53d1\u73b0\uff0c\u6709\u4e00\u5bf9\u9f99\u51e4\u80ce\u5c0f\u7ae5\u661f\uff0c\u590f\u6155\uff0c\u590f\u8c23\uff01");
			put("35947808", "\u201c\u672c\u59d1\u5a18\u4e0d\u559c\u6b22\u4f60\uff01\u4f60\u8981\u4e48\u5c31\u4f11\u4e86\u6211\uff0c\u8981\u4e48\u5c31\u79bb\u6211\u8fdc\u70b9\u513f\uff01\u201d\u50b2\u5a07\u5c06\u519b\u7684\u65b0\u5a5a\u7b2c\u4e00\u5929\uff0c\u5c31\u88ab\u65b0\u5a18\u4e00\u76c6\u51b7\u6c34\u6cfc\u4e86\u4e2a\u900f\u5fc3\u51c9\u3002\u4e5f\u4e0d\u77e5\u9053\u662f\u8c01\u4ece\u5c0f\u5230\u5927\u6b7b\u4e5e\u767d\u8d56\u8d76\u90fd\u8d76\u4e0d\u8d70\u7684\u975e\u4ed6\u83ab\u5ac1\u2026\u2026\u5982\u4eca\u9738\u5360\u4e86\u4ed6\u534a\u8fb9\u5e8a\u534a\u4e2a\u5c4b\u5b50\u6574\u4e2a\u4eba\u540e\uff0c\u5374\u7ffb\u8138\u4e0d\u8ba4\u8d26\u4e86\uff1f");
			put("31912669", "\u65e0\u9645\u7684\u5927\u9646\u3001\u6d69\u701a\u7684\u6d77\u57df\u3001\u751f\u547d\u7684\u7981\u533a\u3001\u90aa\u6076\u7684\u68ee\u6797\u3001\u65e0\u8fb9\u7684\u8352\u53e4\u5c71\u8109\u3002\u884d\u751f\u5929\u5730\u5341\u5927\u9ec4\u91d1\u53e4\u65cf\u3001\u5e76\u5b58\u65e0\u6570\u5723\u5730\u4e0e\u5e1d\u56fd\uff0c\u4ed6\u4eec\u4fef\u77b0\u4f17\u751f\u3001\u8e42\u8e8f\u4e07\u7269\u3002\u4e00\u5ff5\uff0c\u5929\u5730\u53d8\u8272\uff1b\u4e00\u610f\uff0c\u8840\u6d12\u82cd\u7a79\uff1b");
			put("32257238", "\u4e07\u5343\u654c\u4eba\uff0c\u9053\u4e0d\u5c3d\u7684\u8427\u6740\uff01\u8d75\u6052\u51b7\u5149\u4e00\u51dd\uff0c\u5389\u58f0\u559d\u9053\uff1a\u3010\u957f\u5200\u5728\u624b\uff0c\u8c01\u613f\u966a\u6211\u518d\u6218\u5dc5\u5cf0\uff1f\u3011");
			put("36022422", "\u8fd9\u662f\u4e00\u4e2a\u6709\u90fd\u5e02\uff0c\u6709\u7384\u5e7b\uff0c\u6709\u8a00\u60c5\uff0c\u8fd8\u6709\u68c9\u82b1\u7cd6\u7684\u6545\u4e8b\u3002");
			put("35998235", "\u8c6a\u95e8\u5f03\u5c11\uff0c\u5bc4\u517b\u6df1\u5c71\uff0c\u5b64\u82e6\u5341\u8f7d\uff0c\u5374\u5f97\u795e\u79d8\u4f20\u627f\u3002\u4e3a\u6d17\u5f80\u65e5\u7f9e\u8fb1\uff0c\u5bfb\u627e\u751f\u6bcd\uff0c\u53f6\u4fee\u5f3a\u52bf\u51fa\u5c71\uff0c\u6a2a\u626b\u5929\u4e0b\uff0c\u8ba9\u6574\u4e2a\u4e16\u754c\u4e3a\u4e4b\u9707\u60ca\u3002\u6211\u53f6\u4fee\u4ece\u4e0d\u8bb0\u4ec7\uff0c\u6709\u4ec7\u5411\u6765\u5f53\u573a\u62a5\u3002");
			put("33046047", "\u661f\u6212\u4e4b\u4e2d\uff0c\u6536\u85cf\u4e86\u5341\u4e07\u591a\u6587\u660e\u4e16\u754c\uff0c\u666e\u901a\u4eba\u6797\u5929\uff0c\u5f97\u5230\u4e86\u795e\u79d8\u7684\u2018\u661f\u6212\u2019\uff0c\u62e5\u6709\u7740\u8fdb\u5165\u90a3\u4e9b\u4e16\u754c\u5e76\u5e26\u51fa\u7269\u54c1\u7684\u80fd\u529b\uff0c\u4e00\u5207\u5c06\u53d8\u5f97\u4e0e\u4f17\u4e0d\u540c\uff01\u6b66\u4fa0\u6587\u660e\u3001\u9b54\u5e7b\u6587\u660e\u3001\u4fee\u771f\u6587\u660e\u3001\u6676\u5361\u6587\u660e\u3001\u7075\u9b42\u6587\u660e\u2026\u2026");
			put("36011947", "\u91d1\u6e05\u77f3\u4e00\u4e2a\u5b64\u513f\uff0c\u4ece\u5c0f\u88ab\u548c\u5c1a\u5e08\u5085\u6536\u517b\uff0c\u5e76\u6559\u4e5f\u4e00\u8eab\u7684\u533b\u672f\u3001\u6b66\u529f\u3002\u572816\u5c81\u65f6\u7279\u62db\u5165\u4f0d\uff0c\u5f00\u59cb\u7684\u4f20\u5947\u519b\u65c5\u7684\u751f\u6daf\u3002\u4e3a\u4e86\u7ed9\u961f\u957f\u62a5\u4ec7\u8fdb\u4e86\u76d1\u72f1\u9000\u51fa\u4e86\u90e8\u961f\uff0c\u51fa\u72f1\u540e\u82f1\u96c4\u4e0d\u6539\u672c\u8272\uff0c\u4e00\u628a\u5c0f\u5200\u518d\u7eed\u5199\u4ed6\u7684\u4f20\u5947\u3002");
			put("36500156", "\u4e00\u6b21\u4e0d\u5bfb\u5e38\u7684\u7a7f\u8d8a\uff0c\u6b7b\u53bb\u53c8\u91cd\u751f\uff0c\u662f\u6050\u6016\uff0c\u662f\u60b2\u5267\uff0c\u8fd8\u662f\u5e86\u5e78\uff1f\u8fd9\u4e2a\u7537\u4eba\u4e3a\u5c0a\u7684\u4e07\u6076\u65e7\u793e\u4f1a\uff0c\u5f92\u6709\u4e00\u4e2a\u767d\u5bcc\u7f8e\u7a7a\u58f3\u7684\u539f\u4e3b\uff0c\u751f\u524d\u5374\u4e3a\u4f55\u88ab\u4eb2\u751f\u7236\u4eb2\u629b\u5f03\u3001\u5a18\u4eb2\u5bb6\u4eba\u7684\u5404\u79cd\u4e0d\u5f85\u89c1\uff0c\u5c61\u5c61\u906d\u632b\uff0c\u4e0d\u582a\u4e00\u51fb\uff1f\u4e0d\uff01\u65e2\u7136\u6211\u7684\u7075\u9b42\u5df2\u7ecf\u4f4f\u8fdb\u8fd9\u67d4\u5f31\u7684\u8eab\u4f53\uff0c\u6211\u5c31\u8981\u6539\u53d8\u8fd9\u4e00\u5207\uff0c\u6211\u8981\u53d8\u5f3a\uff0c\u4fef\u77b0\u5929\u4e0b\uff0c\u53d8\u6210\u6700\u5f3a\u7684\u5f03\u5973\uff01");
			put("35987750", "\u524d\u4e16\u5979\u662f\u9876\u7ea7\u7279\u5de5\uff0c\u83ab\u540d\u7a7f\u8d8a\uff0c\u5f02\u4e16\u4e3a\u4eba\uff0c\u503e\u5c3d\u6240\u6709\uff0c\u52a9\u4ed6\u5f97\u6c5f\u5c71\u5982\u753b\uff0c\u5374\u843d\u5f97\u5343\u5200\u4e07\u5250\u60e8\u6b7b\u5929\u7262\uff01\u90a3\u6e23\u7537\u8bf4\uff0c\u6211\u600e\u4e48\u53ef\u80fd\u7231\u4e0a\u4f60\uff1f\u4f60\u6d3b\u7740\uff0c\u5c31\u8be5\u6b7b\uff01");
			put("35477043", "\u72f1\u4e2d\u8d70\u51fa\u6765\u7684\u5996\u5b7d\u5c11\u5e74\uff0c\u4ee3\u66ff\u81ea\u5df1\u75c5\u91cd\u7684\u59b9\u59b9\u52a0\u5165\u4e00\u4e2a\u5076\u50cf\u7ec4\u5408\u3002    \u4e8e\u662f\uff0c\u5a31\u4e50\u5708\u7684\u706b\u7206\u5929\u738b\u5c31\u6b64\u8bde\u751f\u3002     \u80cc\u8d1f\u2018\u5929\u738b\u2019\u8eab\u4efd\u7684\u5927\u5b66\u751f\u6e38\u8d70\u5728\u83c1\u83c1\u6821\u56ed\uff0c\u53c8\u5c06\u53d1\u751f\u600e\u6837\u6709\u8da3\u7684\u6545\u4e8b\uff1f");
			put("35979766", "\u4e00\u523b\u8c6a\u60c5\u5343\u53e4\uff0c\u4e00\u5200\u95ee\u9f0e\u5929\u4e0b\uff0c\u5343\u53e4\u9738\u4e1a\u8bba\u82f1\u96c4\u3002\u8840\u96e8\u8165\u98ce\uff0c\u4eba\u4e0d\u5012\uff1b\u633a\u8eab\u6a2a\u5200\uff0c\u7ea2\u989c\u624b\u8db3\uff0c\u8fd9\u4e00\u751f\uff0c\u4e0d\u5f2f\u8170\u3002\u4e00\u4e2a\u5f81\u6218\u65e0\u6570\u3001\u6740\u540d\u8d6b\u8d6b\u7684\u795e\u79d8\u5c11\u5e74\u91cd\u8fd4\u90fd\u5e02\uff0c\u6380\u5f00\u4e07\u91cc\u5343\u5c42\u6d6a\u3002");
			put("35069184", "\u4e24\u5e74\u524d\uff0c\u5979\u5728\u4f17\u4eba\u8273\u7fa1\u4e4b\u4e0b\uff0c\u5ac1\u5165\u666f\u5bb6\uff0c\u4e00\u8dc3\u6210\u4e3a\u679d\u5934\u51e4\u51f0\u3002\u53ef\u662f\uff0c\u8c01\u4e5f\u4e0d\u77e5\u9053\uff0c\u4e24\u5e74\u540e\u4f5c\u4e3a\u5df2\u5a5a\u5987\u5973\u7684\u5979\u7adf\u7136\u8fd8\u662f\u4e2a\u2026\u2026\u5904\uff01\u2026\u2026\u201c\u5c0f\u5996\u7cbe\uff0c\u4f60\u662f\u54ea\u91cc\u6765\u7684\uff1f\u201d\u90a3\u4e00\u591c\uff0c\u7537\u4eba\u5c06\u7a7f\u7740\u60f9\u706b\u7684\u5979\u538b\u5728\u8eab\u4e0b\u3002\u5979\u88ab\u5a46\u5a46\u548c\u5c0f\u59d1\u7b97\u8ba1\uff0c\u629b\u5230\u53e6\u4e00\u4e2a\u7537\u4eba\u5e8a\u4e0a\u3002");
			put("34302970", "\u9752\u6885\u7af9\u9a6c\u4fbf\u53ef\u4e3e\u6848\u9f50\u7709\uff1f\u6240\u6709\u7f20\u7ef5\u4e0e\u7231\u65e0\u5173\uff01\u638c\u4e0a\u660e\u73e0\u6ca6\u4e3a\u6795\u4e0a\u56da!!!\u3010\u6211\u53ef\u4ee5\u4e0d\u7ba1\u4f60\u5a36\u8c01\uff0c\u4f46\u80fd\u4e0d\u80fd\u522b\u8ba9\u6211\u5ac1\u4eba\uff1f\u3011\u5979\u8138\u4e0a\u5e26\u7740\u865a\u5f31\u7684\u7948\u6c42\uff0c\u4ed6\u4e00\u8d2f\u51b7\u786c\uff0c\u575a\u5b9a\u6447\u5934\u3002");
			put("36283336", "\u4e00\u671d\u7a7f\u8d8a\uff0c\u5979\u6210\u4e86\u88ab\u5f03\u7684\u4e5d\u738b\u5983\uff0c\u65b0\u5a5a\u7b2c\u4e8c\u65e5\uff0c\u4fbf\u88ab\u4ee5\u4e0d\u6d01\u7684\u540d\u4e49\u6254\u8fdb\u6d69\u6c5f\uff0c\u4efb\u5176\u81ea\u751f\u81ea\u706d\u3002\u5979\u662f\u4e1c\u65b9\u738b\u671d\u4e5d\u738b\u7237\u7684\u6b63\u5983\uff0c\u4e14\u662f\u4e8c\u5341\u4e00\u4e16\u7eaa\u7279\u79cd\u90e8\u961f\u7684\u5973\u519b\u533b\uff0c\u533b\u672f\u9ad8\u8d85\uff0c\u6bd2\u672f\u60ca\u4eba\u3002\u5a18\u5bb6\u9677\u5bb3\uff0c\u5979\u72e0\u72e0\u56de\u51fb\uff0c\u7687\u5ba4\u7d27\u903c\uff0c\u5979\u8fdb\u9000\u9002\u5ea6\uff0c\u6c5f\u6e56\u8ffd\u6740\uff0c\u5979\u653e\u6bd2\u56de\u62a5\u2026\u2026");
			put("35676783", "\u71d5\u56fd\u516c\u4e3b\u59ec\u8431\uff0c\u5192\u5145\u71d5\u592a\u5b50\u5728\u8d75\u56fd\u4e3a\u8d28\uff0c\u4e16\u4eba\u7686\u79f0\u5176\u4e3a\u8349\u5305\u82b1\u75f4\uff0c\u53d7\u8d35\u65cf\u6b3a\u51cc\uff0c\u6b7b\u4e8e\u975e\u547d\u3002\u5979\u662f\u73b0\u4ee3\u7279\u5de5\uff0c\u7a7f\u8d8a\u800c\u6765\uff0c\u51cc\u5389\u7684\u8eab\u624b\uff0c\u72e0\u5389\u7684\u773c\u795e\uff0c\u60ca\u5fc3\u52a8\u9b44\u3002\u66fe\u7ecf\u6b3a\u8d1f\u8fc7\u5979\u7684\u4eba\uff0c\u5979\u90fd\u8981\u4e00\u4e00\u6536\u62fe\uff0c\u72af\u6211\u8005\uff0c\u706d\u4ed6\u6ee1\u95e8\uff01\u4e3a\u4e86\u751f\u5b58\uff0c\u5979\u51b3\u5fc3\u8981\u505a\u8fd9\u4e71\u4e16\u4e4b\u4e2d\u7684\u4e3b\u5bb0\u8005\uff01");
		}
	};
	
	/**
	 * Parallel lists filled by initBookShelfItems in InnerbookIdsTemp order, so position i of each
	 * list describes the same book. The empty braces make each one an anonymous ArrayList subclass
	 * with no added behaviour.
	 */
	ArrayList<String> InnerbookIdsHashMap = new ArrayList<String>() {

	};
	
	ArrayList<String> InnerbookNamesHashMap = new ArrayList<String>() {

	};
	
	ArrayList<String>  InnerbookAuthorsHashMap= new ArrayList<String> (){

	};
	
	ArrayList<String>  InnerbookMaxChaptersHashMap= new ArrayList<String> (){

	};
	
	ArrayList<String>  InnerbookRemarksHashMap= new ArrayList<String> (){

	};
	
	ArrayList<String>  InnerbookDesHashMap= new ArrayList<String> (){
		
	};
	
	/**
	 * Resumes startup when the dbmessage.over action arrives by calling next. next executes
	 * asyncTask, and an AsyncTask object accepts only one execute call, so only the first call to
	 * next on this activity can start it.
	 */
	private BroadcastReceiver DBBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.dbmessage.over".equals(intent
					.getAction())) {
				next();
			}
		}
	};

	/**
	 * Created in next before initServer starts, because InitUserResponseHandler calls isLogin on
	 * it.
	 */
	BusinessUtil mBusinessUtil;
	/**
	 * False by default, so init calls next directly unless setDBLoading(true) came first.
	 */
	private boolean isDBLoading;

	/**
	 * Runs the startup work once storage and the database exist. The stored ver decides the
	 * reseed: a first install with no ver, or a ver that differs from getCverInfo after an update,
	 * runs asyncCreateBooksTask, while an unchanged ver skips it. asyncTask runs every time. The
	 * screen change is posted to mHandler with a 2000 ms delay: the guide when isFirstIn is true,
	 * home otherwise.
	 */
	private void next() {
		SharedPreferences settings = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = settings.getBoolean("isFirstIn", true);
		String old_ver = settings.getString("ver", "");
		LogUtil.e("reader", "old_ver:" + old_ver);
		LogUtil.e("reader", "new_ver:" + CommonUtil.getCverInfo(this));
		if (TextUtils.isEmpty(old_ver)
				|| !old_ver.equals(CommonUtil.getCverInfo(SplashActivity.this))) {
			asyncCreateBooksTask.execute();
		}
		// Where execute uses the serial executor, asyncTask starts its background work only after
		// asyncCreateBooksTask has finished its own.
		asyncTask.execute();
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		if (!isFirstIn) {
			// 2秒后跳转到主界面
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
		// checkNewUser and mBusinessUtil are set before initServer, so the user-info handler sees
		// both when its reply arrives.
		checkNewUser();
		mBusinessUtil = new BusinessUtil(mContext);
		initServer();
		getPreferentialInfo();
	}

	/**
	 * Sends the server initialisation request from a new thread and reuses InitUserResponseHandler
	 * for the reply, so that reply sets the personal info and the new-user flag.
	 */
	private void initServer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestHttpClient.getInstance().initServer(
						new InitUserResponseHandler(mContext), mContext);
			}
		}).start();

	}

	/**
	 * The filter holds only the dbmessage.over action; the initBook.over and initDB.over
	 * broadcasts sent by this class's tasks are not among its actions.
	 */
	private void regBroadcast() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.kongzhong.reader.dbmessage.over");

		this.registerReceiver(DBBroadcast, intentFilter);
	}

	public boolean isDBLoading() {
		return isDBLoading;
	}

	/**
	 * Takes effect only if set before init checks it during onCreate.
	 */
	public void setDBLoading(boolean isDBLoading) {
		this.isDBLoading = isDBLoading;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered. The
	 * empty catch absorbs that, so onStop still reaches super.onStop.
	 */
	@Override
	protected void onStop() {
		try {
			this.unregisterReceiver(DBBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}
	
	/**
	 * Opens a screen for a push message type made of two numbers joined by a dash. 1-1 opens
	 * BaseWebViewActivity with MsgBookUrl as baseUrl and fromNotify set to true. 2-1 opens
	 * BookSpecialInfoActivity with MSG_BOOKCODE as specialId, and 2-2 clears
	 * PocketreadingApplication.cc, then opens BookInfoActivity with MSG_BOOKCODE as bookId. Other
	 * codes do nothing.
	 */
	private void paxMsgType(String MSG_TYPE, String MsgBookUrl, String MSG_BOOKCODE) {
		String[] msg_types;

		try {
			// A null or empty type does nothing. For a first part of 1 or 2, a type without a
			// dash, such as 1, throws ArrayIndexOutOfBoundsException, and a non-numeric second
			// part throws NumberFormatException; the outer catch swallows both.
			if (!TextUtils.isEmpty(MSG_TYPE)) {
				msg_types = MSG_TYPE.split("-");
				if ("1".equals(msg_types[0])) {
					// 推网页
					switch (Integer.valueOf(msg_types[1])) {
					case 1:
						Intent wv = new Intent(mContext,
								BaseWebViewActivity.class);
						wv.putExtra("baseUrl", MsgBookUrl);
						wv.putExtra("fromNotify", true);
						mContext.startActivity(wv);
						break;
					default:
						break;
					}
				} else if ("2".equals(msg_types[0])) {
					// 推图书
					switch (Integer.valueOf(msg_types[1])) {
					case 1:
						Intent spc = new Intent(mContext,
								BookSpecialInfoActivity.class);
						spc.putExtra("specialId", MSG_BOOKCODE);
						startActivity(spc);
						break;
					case 2:
						PocketreadingApplication.cc = "";
						Intent spi = new Intent(mContext,
								BookInfoActivity.class);
						spi.putExtra("bookId", MSG_BOOKCODE);
						startActivity(spi);
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
