/*
 * Paginates the chapter text files in a per-book directory through BookPageFactory into two
 * alternating bitmaps, which MySwitchFrame pulls through getNextBitmap and getPreBitmap. When a
 * chapter file is missing, the screen shows an info page and fetchChapter requests the chapter;
 * the outcome comes back as broadcasts handled by readerReceiver. readerRecord is the shared
 * state: chapterIndex counts from 1 and progress is an offset inside the chapter. saveReadRecord
 * writes it to the database. onCreate must read the settings and screen size before it builds the
 * page factory, and must call openBook before initSwitchFrame, which reads the record's book name
 * and author.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.ReadSettingUtil;
import com.renroro.app.reader.utils.ScreenBrightnessTool;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 阅读页：把当前章节的文字用 BookPageFactory 排成页，经 MySwitchFrame 按所选翻页方式（仿真、平移、上下、无）
 * 前后翻页，跨章节。打开时停在阅读记录（ReaderRecord）所记的位置，离开时写回阅读记录和书架。
 * <p>
 * 入口只传 bookId（阅读记录由调用方先写好），另可带：旧阅读器的 curPosition（从 0 计的章节）
 * 与 curChapterPosition（章内位置）；本地书的 fileType "1" 与 fileCharset（bookId 为 txt 文件路径）。
 * 章节号从 1 计。
 */
public class TurnPageActivity extends BaseReadActivity implements ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, MySwitchFrame.SwitchFrameListener {

	final String TAG = "TurnPageActivity";

	/**
	 * Request codes that let onActivityResult tell a catalogue result from a feedback result.
	 */
	private static final int REQUEST_CATALOGUE = 1;
	private static final int REQUEST_FEEDBACK = 2;

	/** 阅读设置的默认值 */
	private static final int DEFAULT_PAGE_TURN_MODEL = 2;
	/**
	 * In minutes, because applyScreenOff multiplies the value by 60 * 1000, so the default is a
	 * 5-minute timeout.
	 */
	private static final int DEFAULT_SCREEN_OFF_TYPE = 5;
	/**
	 * Index into fontArr; the same entry also provides the default "textSize" when none is stored.
	 */
	private static final int DEFAULT_FONT_INDEX = 3;
	/** 自动关屏“永不” */
	private static final int SCREEN_OFF_FOREVER = 120;

	/**
	 * bookId is appended to this prefix, and the package it names is downloaded only when the
	 * catalogue file is not yet on the device.
	 */
	private static final String DOWNLOAD_BOOKINFO_URL = "http://reader.example/android/book/downloadbookinfo.jsp?bookId=";

	/** 当前书的阅读记录；chapterIndex 从 1 计 */
	public ReaderRecord readerRecord;
	/** 当前显示的是否为本章第一页、最后一页（章节不在本机时两者都为 true） */
	public boolean isChapterFirstPage = true;
	/**
	 * Both flags are recomputed by cpuChapterFirstOrLast; turnPageUpDown reads them to choose its
	 * first-page and last-page toasts.
	 */
	public boolean isChapterLastPage = true;

	/**
	 * For a local book this is the txt file path, which getBookDir also uses as the directory
	 * name.
	 */
	private String bookId;
	private boolean isLocal;
	/**
	 * Entry i describes chapter i + 1; the list is replaced whole each time loadCatalogue runs.
	 */
	private List<BookDir> mCatalogue = new ArrayList<BookDir>();
	private BookPageFactory pageFactory;
	/** 排版器里装着的章节，-1 为没有 */
	private int mLoadedChapter = -1;
	/** 正在从服务器获取的章节，-1 为没有 */
	private int mFetchingChapter = -1;
	/**
	 * Two bitmaps are used in turn: drawing the next page reuses the older one and leaves the
	 * bitmap that was last handed out untouched.
	 */
	private Bitmap[] mPageBitmaps = new Bitmap[2];
	/**
	 * Alternates between 0 and 1 through 1 - mBitmapIndex.
	 */
	private int mBitmapIndex = 0;
	/**
	 * Display size in pixels, taken from the display metrics and taken again on every
	 * configuration change.
	 */
	private int screenW;
	private int screenH;

	private SharedPreferences readerSetting;
	private int pageTurnModel;
	/**
	 * Background index 0 to 4, set from the five swatches iv1 to iv5.
	 */
	private int mBgType;
	private boolean isNightMode;
	/**
	 * Index into Constant.ReaderSettingConstatns.fontArr; the size in pixels is that entry parsed
	 * as an int.
	 */
	private int mFontIndex;
	/**
	 * "-1" or empty means the default typeface; any other value names a font file under
	 * StorageUtils.FONT_ROOT.
	 */
	private String mFontTypeId;
	private boolean isSysBrightness;
	/**
	 * Brightness value that fontSeekBarUpdate divides by 255 for its preview.
	 */
	private int mBrightness;
	private boolean isPortrait;
	private boolean audioKeyEnable;
	private boolean touchPageDown;
	/**
	 * 0 follows the system timeout, SCREEN_OFF_FOREVER keeps the screen on, and any other value is
	 * a number of minutes.
	 */
	private int screenOffType;

	private RelativeLayout rlContainer;
	private MySwitchFrame mySwitchFrame;
	private LinearLayout llPageText;
	private View rlOnlineButton;
	private View rlBookCover;
	private TextView tvInfo;
	private TextView tvBookName;
	private TextView tvAuthor;
	private Button btnGetChapter;
	private Button btnBuy;
	private Button btnLoading;
	private View mMenuView;
	private View mFontView;
	private View mJumpView;

	/** 章节跳转前的位置，供“跳回”用；-1 为没有 */
	private int mJumpBackChapter = -1;
	/**
	 * Offset inside mJumpBackChapter that jumpBack restores.
	 */
	private int mJumpBackOffset = 0;
	/** 菜单的打赏入口：1 显示，2 隐藏 */
	private int mRewardType = 2;
	/**
	 * Keeps onDestroy from unregistering a receiver that was never registered.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * Created on the main thread, so everything posted here (deferred fetches, catalogue reloads,
	 * the screen-off timer) runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Clearing the keep-on flag hands the timeout back to the system after the chosen idle time.
	 */
	private Runnable screenOffRunnable = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.turn_page_layout);
		readerSetting = getSharedPreferences("ReaderSetting", Context.MODE_PRIVATE);
		initViews();
		initSettings();
		computeScreenSize();

		// Needs screenW and screenH, so computeScreenSize must run first.
		pageFactory = new BookPageFactory(this, screenW, screenH);
		ReadSettingUtil.setFontSize(pageFactory, getFontSize());
		pageFactory.setBgType(mBgType, isNightMode);
		pageFactory.setTypeface(getTypeface(mFontTypeId));

		// Must come before initSwitchFrame and showChapter, which both read readerRecord.
		openBook(getIntent());
		initSwitchFrame();
		initPopWindows();
		registerReceivers();
		// Opens the chapter and offset saved in the record, which openBook has already clamped to
		// the known chapter count.
		showChapter(readerRecord.getChapterIndex(), readerRecord.getProgress());
	}

	private void initViews() {
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		mySwitchFrame = (MySwitchFrame) findViewById(R.id.mySwitchFrame);
		llPageText = (LinearLayout) findViewById(R.id.llPageText);
		rlOnlineButton = findViewById(R.id.rlOnlineButton);
		rlBookCover = findViewById(R.id.rlBookCover);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		btnGetChapter = (Button) findViewById(R.id.btnGetChapter);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnLoading = (Button) findViewById(R.id.btnLoading);
		// The activity is the listener for these buttons, and onClick dispatches on the view id.
		btnGetChapter.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}

	/**
	 * 读出 "ReaderSetting" 中的阅读设置
	 */
	private void initSettings() {
		pageTurnModel = readerSetting.getInt("pageTurnModel", DEFAULT_PAGE_TURN_MODEL);
		mBgType = readerSetting.getInt("bg", 0);
		// The key is spelled "isNigthMode"; every write in this class uses the same spelling, and
		// they must stay the same.
		isNightMode = readerSetting.getBoolean("isNigthMode", false);
		mFontIndex = DEFAULT_FONT_INDEX;
		// The stored value is a size, not an index, so it is turned back into an index by matching
		// it against fontArr: if it equals fontArr[i], mFontIndex becomes i, and a size missing
		// from the array keeps index 3.
		String size = String.valueOf(readerSetting.getInt("textSize",
				Integer.parseInt(Constant.ReaderSettingConstatns.fontArr[DEFAULT_FONT_INDEX])));
		for (int i = 0; i < Constant.ReaderSettingConstatns.fontArr.length; i++) {
			if (Constant.ReaderSettingConstatns.fontArr[i].equals(size)) {
				mFontIndex = i;
			}
		}
		mFontTypeId = readerSetting.getString("fontTypeId", "-1");
		isSysBrightness = readerSetting.getBoolean("isSysbrightNess", true);
		// Fallback used as the default brightness when ScreenBrightnessTool.Builder returns null.
		int sysBrightness = 128;
		ScreenBrightnessTool tool = ScreenBrightnessTool.Builder(this);
		if (tool != null) {
			sysBrightness = tool.getSystemBrightness();
		}
		mBrightness = readerSetting.getInt("brightness", sysBrightness);
		isPortrait = readerSetting.getBoolean("screenPortrait", true);
		audioKeyEnable = readerSetting.getBoolean("audioKeyEnable", true);
		touchPageDown = readerSetting.getBoolean("touchPageDown", false);
		screenOffType = readerSetting.getInt("screenOffType", DEFAULT_SCREEN_OFF_TYPE);

		// The saved brightness is applied only when the reader does not follow the system
		// brightness.
		if (!isSysBrightness) {
			LightnessUtil.SetLightness(this, mBrightness);
		}
		if (!isPortrait) {
			ReadSettingUtil.setScreenHorL(this, false);
		}
	}

	private int getFontSize() {
		return Integer.parseInt(Constant.ReaderSettingConstatns.fontArr[mFontIndex]);
	}

	private Typeface getTypeface(String fontTypeId) {
		// null asks for the default typeface, and it is also returned when the font file has not
		// been downloaded.
		if (TextUtils.isEmpty(fontTypeId) || "-1".equals(fontTypeId)) {
			return null;
		}
		File file = new File(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
		if (!file.exists()) {
			return null;
		}
		return Typeface.createFromFile(file);
	}

	private void computeScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	/**
	 * 翻页控件：活动、监听、书名作者须在包装翻页容器之前给出；容器在这里按翻页方式建一次，attach 时按屏幕大小再建一次。
	 */
	private void initSwitchFrame() {
		mySwitchFrame.setActivity(this);
		mySwitchFrame.setSwitchFrameListener(this);
		mySwitchFrame.setBookNameAuthor(readerRecord.getBookName(), readerRecord.getAuthor());
		mySwitchFrame.setSlop(ViewConfiguration.get(this).getScaledTouchSlop());
		mySwitchFrame.setAny2Right(touchPageDown);
		mySwitchFrame.setPageType(pageTurnModel);
		mySwitchFrame.setScreenWH(screenW, screenH);
	}

	/**
	 * 三个弹出菜单，并接上它们里面由阅读页处理的点击
	 */
	private void initPopWindows() {
		// The menus show the status bar, so their content is padded down by its height.
		int topPadding = CommonUtil.getSysStatusBarHeight(this);
		// The three popup helpers are singletons; the content views are kept so that
		// isOwnPopWindows can tell whether this activity still owns them.
		mMenuView = ReadPopWindowNew.getInstance().createPopWindow(this, topPadding).getContentView();
		int[] menuIds = { R.id.readpage_top_back, R.id.readpage_top_mark, R.id.readpage_top_download,
				R.id.popupMenuItemRewards, R.id.popupMenuItemFeedback, R.id.rlCenter, R.id.llBottomCatalogue,
				R.id.llBottomFontBg, R.id.llBottomJump, R.id.llBottomNight, R.id.llBottomSetting };
		for (int id : menuIds) {
			mMenuView.findViewById(id).setOnClickListener(this);
		}

		mFontView = ReadPopWindowFontAndBg.getInstance().createPopWindow(this).getContentView();
		int[] fontIds = { R.id.ivDes, R.id.ivAsc, R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5,
				R.id.btnLightSys, R.id.btnHorL };
		for (int id : fontIds) {
			mFontView.findViewById(id).setOnClickListener(this);
		}
		// A clickable bottom panel takes its own taps, so they do not reach the outer view, whose
		// click dismisses the popup.
		mFontView.findViewById(R.id.llBottom).setClickable(true);
		mFontView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadPopWindowFontAndBg.getInstance().dimss(true);
			}
		});

		mJumpView = ReadPopWindowJump.getInstance().createPopWindow(this).getContentView();
		mJumpView.findViewById(R.id.llBottom).setClickable(true);
		mJumpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadPopWindowJump.getInstance().dimss(true);
			}
		});
	}

	// ------------------------------------------------------------------ 打开书

	/**
	 * 读出 Intent 所带的书、阅读记录与目录。没有阅读记录时（本地书、旧阅读器的入口）新建一条。
	 */
	private void openBook(Intent intent) {
		// openBook is also used by onNewIntent, so every field that belongs to the previous book
		// is set again here.
		bookId = intent.getStringExtra("bookId");
		DaoColumn columnDao = new DaoColumn(this, BookColumn.class);
		// Without a bookId there is no shelf entry to look up, and column stays null.
		BookColumn column = TextUtils.isEmpty(bookId) ? null : columnDao.queryById(bookId);
		// The book is local if the Intent says so through fileType "1" or if its shelf entry has
		// column_bk_01 "1".
		isLocal = "1".equals(intent.getStringExtra("fileType"))
				|| (column != null && "1".equals(column.getColumn_bk_01()));
		if (isLocal) {
			// 本地 txt 第一次打开时按章节切分到 LOCAL_FILE_ROOT/<文件路径>/
			FileUtils.cutFile(this, bookId);
		}
		// Must come after isLocal is set, because getBookDir picks the local or online root from
		// it.
		loadCatalogue();

		DaoColumn recordDao = new DaoColumn(this, ReaderRecord.class);
		readerRecord = recordDao.queryReaderRecord(bookId);
		// No stored record: a new one starts at chapter 1, offset 0, and takes its details from
		// the shelf entry when there is one.
		if (readerRecord == null) {
			readerRecord = new ReaderRecord();
			readerRecord.setBookId(bookId);
			readerRecord.setChapterIndex(1);
			readerRecord.setProgress(0);
			readerRecord.setProgressStr("0.0%");
			if (column != null) {
				readerRecord.setBookName(column.getName());
				readerRecord.setAuthor(column.getAuthor());
				readerRecord.setBookCoverUrl(column.getImgurl());
				readerRecord.setDes(column.getDes());
				// Only an all-digit value is parsed, so a missing or non-numeric chapter count is
				// skipped instead of throwing.
				if (!TextUtils.isEmpty(column.getColumn_bk_05()) && column.getColumn_bk_05().matches("[0-9]+")) {
					readerRecord.setMaxChapterIndex(Integer.parseInt(column.getColumn_bk_05()));
				}
			}
			readerRecord.setLocal(isLocal);
			readerRecord.setReadTime(System.currentTimeMillis());
			recordDao.insert(readerRecord);
		}
		// Missing names become "" so that the page header and the switch frame always get a
		// string.
		if (readerRecord.getBookName() == null) {
			readerRecord.setBookName(column != null ? column.getName() : "");
		}
		if (readerRecord.getAuthor() == null) {
			readerRecord.setAuthor(column != null ? column.getAuthor() : "");
		}
		// The charset is taken from the Intent first, then from the shelf entry's column_bk_02;
		// when both are empty, the record keeps the charset it already has.
		if (isLocal) {
			readerRecord.setLocal(true);
			String charset = intent.getStringExtra("fileCharset");
			if (TextUtils.isEmpty(charset) && column != null) {
				charset = column.getColumn_bk_02();
			}
			if (!TextUtils.isEmpty(charset)) {
				readerRecord.setFileCharset(charset);
			}
		}
		// The old reader counts chapters from 0, so curPosition 4 opens chapter 5.
		if (intent.hasExtra("curPosition")) {
			// 旧阅读器的入口：从 0 计的章节与章内位置
			readerRecord.setChapterIndex(intent.getIntExtra("curPosition", 0) + 1);
			readerRecord.setProgress(intent.getIntExtra("curChapterPosition", 0));
		} else if (intent.hasExtra("curChapterPosition")) {
			readerRecord.setProgress(intent.getIntExtra("curChapterPosition", 0));
		}
		// 章节数已知时（目录在本机或阅读记录里有），章节号不超过它
		int knownMax = Math.max(mCatalogue.size(), readerRecord.getMaxChapterIndex());
		// Example: with a catalogue of 30 and a record maximum of 25, knownMax is 30, so chapter
		// 40 becomes 30 and chapter 0 becomes 1; when knownMax is 0, any chapter of 1 or more is
		// kept.
		if (readerRecord.getChapterIndex() < 1) {
			readerRecord.setChapterIndex(1);
		} else if (knownMax > 0 && readerRecord.getChapterIndex() > knownMax) {
			readerRecord.setChapterIndex(knownMax);
		}
		updateMaxChapter();
		// Reset so that loadChapter reopens the file even if the new book's chapter number equals
		// the one that was loaded for the previous book.
		mLoadedChapter = -1;
		mFetchingChapter = -1;
		mJumpBackChapter = -1;

		if (!isLocal) {
			// The catalogue is downloaded only when its file is missing and the network is up;
			// otherwise the existing file, or an empty catalogue, is used.
			if (!new File(getBookDir() + BusinessUtil.CHAPTER_ALL_INFO).exists()
					&& CommonUtil.isConnectingToInternet(this)) {
				// 目录不在本机：下载 downloadbookinfo，解压后 totalChpaterload.over 广播
				BookFreeRead bookFreeRead = new BookFreeRead();
				bookFreeRead.init(this, bookId);
				bookFreeRead.mkBookdir();
				bookFreeRead.actionDownLoadChapter(DOWNLOAD_BOOKINFO_URL + bookId);
			}
			// The reward entry stays hidden until CheckRewardHandler reports that the book allows
			// rewards.
			mRewardType = 2;
			RequestHttpClient.getInstance().checkBookIsReward(new CheckRewardHandler(this), getLoginUserId(), bookId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored Intent so that later getIntent calls see the new book.
		setIntent(intent);
		dismissPopWindows();
		// Saves the current book before openBook replaces bookId and readerRecord.
		saveReadRecord();
		openBook(intent);
		// 换书后书名作者要进新的翻页容器
		mySwitchFrame.setBookNameAuthor(readerRecord.getBookName(), readerRecord.getAuthor());
		mySwitchFrame.setPageType(pageTurnModel);
		showChapter(readerRecord.getChapterIndex(), readerRecord.getProgress());
	}

	private String getBookDir() {
		// Example: online book 123 lives in ONLINE_FILE_ROOT + "123/", and a local book lives
		// under LOCAL_FILE_ROOT followed by its file path.
		return (isLocal ? StorageUtils.LOCAL_FILE_ROOT : StorageUtils.ONLINE_FILE_ROOT) + bookId + "/";
	}

	private String getChapterPath(int chapterIndex) {
		// Chapter files are named by their number counted from 1, e.g. chapter 3 is the book
		// directory + "3" + book_down_suffix.
		return getBookDir() + chapterIndex + BusinessUtil.book_down_suffix;
	}

	/**
	 * 读目录 bookinfoall.txt：第 i 项是第 i+1 章（末尾的 null 项丢掉）
	 */
	private void loadCatalogue() {
		List<BookDir> list = new ArrayList<BookDir>();
		File file = new File(getBookDir() + BusinessUtil.CHAPTER_ALL_INFO);
		if (file.exists()) {
			try {
				List<BookDir> read = new Gson().fromJson(new String(FileUtils.getFileBytes(file), "UTF-8"),
						new TypeToken<List<BookDir>>() {
						}.getType());
				if (read != null) {
					list.addAll(read);
				}
			} catch (IOException e) {
				// An unreadable or malformed file leaves the list empty, so chapters fall back to
				// numbered names and count as free.
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Trailing null entries are dropped so that the list size equals the number of
			// chapters.
			while (!list.isEmpty() && list.get(list.size() - 1) == null) {
				list.remove(list.size() - 1);
			}
		}
		mCatalogue = list;
	}

	private void updateMaxChapter() {
		readerRecord.setMaxChapterIndex(getMaxChapter());
	}

	/**
	 * 章节数：目录的与阅读记录的较大者；都不知道时（目录还没到）至少是正在读的这一章
	 */
	private int getMaxChapter() {
		// Example: with no catalogue, no stored maximum and chapter 7 open, the result is 7; with
		// a catalogue of 12, a stored maximum of 10 and chapter 3, it is 12.
		int max = Math.max(mCatalogue.size(), readerRecord.getMaxChapterIndex());
		return Math.max(Math.max(1, readerRecord.getChapterIndex()), max);
	}

	/**
	 * 章节名（从 1 计），目录里没有时为“第 n 章”
	 */
	public String getChapterName(int chapterIndex) {
		// Chapters outside the catalogue, or entries without a name, get a name built from the
		// chapter number.
		if (chapterIndex >= 1 && chapterIndex <= mCatalogue.size()) {
			BookDir dir = mCatalogue.get(chapterIndex - 1);
			if (dir != null && !TextUtils.isEmpty(dir.getName())) {
				return dir.getName();
			}
		}
		return "第" + chapterIndex + "章";
	}

	private boolean isChapterPaid(int chapterIndex) {
		if (chapterIndex >= 1 && chapterIndex <= mCatalogue.size()) {
			BookDir dir = mCatalogue.get(chapterIndex - 1);
			// A chapter counts as paid only if its catalogue entry has a price above 0; chapters
			// not in the catalogue count as free.
			return dir != null && dir.getPrice() > 0;
		}
		return false;
	}

	private boolean isChapterLoaded() {
		// True only when the factory holds exactly the chapter the record points at; -1 never
		// matches, because chapter numbers start at 1.
		return mLoadedChapter > 0 && mLoadedChapter == readerRecord.getChapterIndex();
	}

	/**
	 * 把第 chapterIndex 章读进排版器；章节文件不在本机时返回 false
	 */
	private boolean loadChapter(int chapterIndex) {
		// The factory already holds this chapter, so the file is not read again and the page
		// position is kept.
		if (mLoadedChapter == chapterIndex) {
			return true;
		}
		File file = new File(getChapterPath(chapterIndex));
		if (!file.exists()) {
			// Reset on a missing file or a read error, so that isChapterLoaded reports false for
			// the current chapter.
			mLoadedChapter = -1;
			return false;
		}
		try {
			// Local and online chapter files are read with different charset constants.
			pageFactory.openBook(file.getPath(),
					isLocal ? Constant.LOCAL_CHAPTER_CHARSET : Constant.ONLINE_CHAPTER_CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			mLoadedChapter = -1;
			return false;
		}
		mLoadedChapter = chapterIndex;
		return true;
	}

	// ------------------------------------------------------------------ 显示

	/**
	 * 打开第 chapterIndex 章，停在 offset 所在的页；章节不在本机时显示“未下载”页并去获取
	 */
	private void showChapter(int chapterIndex, long offset) {
		if (chapterIndex < 1) {
			chapterIndex = 1;
		}
		// Set before loading, so that updateMaxChapter and getMaxChapter count this chapter even
		// when no catalogue is present.
		readerRecord.setChapterIndex(chapterIndex);
		updateMaxChapter();
		mySwitchFrame.setBookCover(false);
		if (loadChapter(chapterIndex)) {
			pageFactory.setOffset(offset);
			showCurrentPage();
		} else {
			// The offset is dropped when the chapter is missing, so that chapter opens at its
			// start once it arrives.
			readerRecord.setProgress(0);
			showInfoPage(getChapterName(chapterIndex));
			fetchChapter(chapterIndex);
		}
		cpuChapterFirstOrLast();
	}

	/**
	 * 把当前页画进一张屏幕大小的位图（两张轮换），并记下阅读位置
	 */
	private Bitmap drawCurrentPage() {
		int chapterIndex = readerRecord.getChapterIndex();
		String percent = pageFactory.getPercentStr(chapterIndex, getMaxChapter());
		pageFactory.setChapterName(getChapterName(chapterIndex));
		pageFactory.setPercentStr(percent);
		// Flips to the other bitmap, so the one shown until now stays intact during the page-turn
		// animation.
		mBitmapIndex = 1 - mBitmapIndex;
		mPageBitmaps[mBitmapIndex] = pageFactory.drawPage(mPageBitmaps[mBitmapIndex]);
		// The record follows every drawn page, so saveReadRecord and getPercentStr see the page on
		// screen.
		readerRecord.setProgress(pageFactory.getCurOffset());
		readerRecord.setProgressStr(percent);
		cpuChapterFirstOrLast();
		return mPageBitmaps[mBitmapIndex];
	}

	private void showCurrentPage() {
		Bitmap bitmap = drawCurrentPage();
		rlOnlineButton.setVisibility(View.GONE);
		rlBookCover.setVisibility(View.GONE);
		llPageText.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	/**
	 * “未下载”页：章节名与获取（或购买）按钮，颜色随背景
	 */
	private void showInfoPage(String chapterName) {
		mBitmapIndex = 1 - mBitmapIndex;
		Bitmap bitmap = mPageBitmaps[mBitmapIndex];
		// A bitmap is created again when none exists, it was recycled, or its size no longer
		// matches the screen, e.g. after a rotation.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != screenW || bitmap.getHeight() != screenH) {
			bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
			mPageBitmaps[mBitmapIndex] = bitmap;
		}
		// Only the background goes into the bitmap; the chapter name and buttons are the TextViews
		// and Buttons of rlOnlineButton, coloured to match the background.
		pageFactory.drawBackground(new Canvas(bitmap));
		llPageText.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		int color = pageFactory.getTextColor();
		tvInfo.setTextColor(color);
		tvBookName.setTextColor(color);
		tvAuthor.setTextColor(color);
		tvInfo.setText(chapterName);
		rlBookCover.setVisibility(View.GONE);
		rlOnlineButton.setVisibility(View.VISIBLE);
		updateInfoButtons();
	}

	/**
	 * 提示页的按钮：获取中显示“正在加载”，收费章节显示“购买”，其他显示“获取”；本地书没有可获取的
	 */
	private void updateInfoButtons() {
		int chapterIndex = readerRecord.getChapterIndex();
		// INVISIBLE rather than GONE, so the hidden buttons keep their space in the layout.
		btnGetChapter.setVisibility(View.INVISIBLE);
		btnBuy.setVisibility(View.INVISIBLE);
		btnLoading.setVisibility(View.INVISIBLE);
		if (isLocal) {
			return;
		}
		// A fetch in progress takes priority over the buy and get buttons.
		if (mFetchingChapter == chapterIndex) {
			btnLoading.setVisibility(View.VISIBLE);
		} else if (isChapterPaid(chapterIndex)) {
			btnBuy.setVisibility(View.VISIBLE);
		} else {
			btnGetChapter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重画当前所见（改了字号、背景、夜间、字体之后）
	 */
	private void refreshPage() {
		// Set first, so that both branches draw with the new background or night colours.
		pageFactory.setBgType(mBgType, isNightMode);
		if (isChapterLoaded()) {
			showCurrentPage();
		} else {
			showInfoPage(getChapterName(readerRecord.getChapterIndex()));
		}
	}

	/**
	 * 章节已到本机（下载完成、目录更新后）：正显示它的提示页时换成正文
	 */
	private void onChapterArrived() {
		int chapterIndex = readerRecord.getChapterIndex();
		// The fetch marker is cleared only when it belongs to the chapter now being shown.
		if (mFetchingChapter == chapterIndex) {
			mFetchingChapter = -1;
		}
		if (!isChapterLoaded()) {
			// A broadcast may concern another chapter, so the page switches to text only if the
			// current chapter's file now exists; otherwise only the buttons are updated.
			if (new File(getChapterPath(chapterIndex)).exists()) {
				showChapter(chapterIndex, readerRecord.getProgress());
			} else {
				updateInfoButtons();
			}
		}
	}

	// ------------------------------------------------------------------ MySwitchFrame 的回调

	/**
	 * 每次按下时算出当前页是否为本章首页、末页
	 */
	public void cpuChapterFirstOrLast() {
		if (isChapterLoaded()) {
			isChapterFirstPage = pageFactory.isFirstPage();
			isChapterLastPage = pageFactory.isLastPage();
		} else {
			// With no text loaded, the page counts as both first and last, so a turn in either
			// direction goes through the chapter-change path.
			isChapterFirstPage = true;
			isChapterLastPage = true;
		}
	}

	/**
	 * 下一页的位图。isShowCover 时正显示封面，下一页就是第一章第一页（不前进）。本章已到末页时进入下一章：
	 * 章节不在本机时返回 null（章节号已经改成下一章，翻页控件据此显示提示页），全书最后一页时不动并返回 null。
	 */
	public Bitmap getNextBitmap(boolean isShowCover) {
		int chapterIndex = readerRecord.getChapterIndex();
		if (isShowCover) {
			// Leaving the cover goes to the first page of the current chapter without moving to
			// another chapter.
			if (isChapterLoaded()) {
				pageFactory.firstPage();
				return drawCurrentPage();
			}
			return null;
		}
		if (isChapterLoaded() && !pageFactory.isLastPage()) {
			pageFactory.nextPage();
			return drawCurrentPage();
		}
		// Example: at the last page of chapter 5 of 5 this returns null and nothing moves; of 8
		// chapters, it opens chapter 6 at its first page.
		if (chapterIndex >= getMaxChapter()) {
			return null;
		}
		return turnToChapter(chapterIndex + 1, true);
	}

	/**
	 * 上一页的位图。本章已在首页时进入上一章的最后一页；第一章首页返回 null 且不动（翻页控件显示封面）。
	 */
	public Bitmap getPreBitmap() {
		int chapterIndex = readerRecord.getChapterIndex();
		if (isChapterLoaded() && !pageFactory.isFirstPage()) {
			pageFactory.prePage();
			return drawCurrentPage();
		}
		// On chapter 1 the record is left unchanged and null is returned.
		if (chapterIndex <= 1) {
			return null;
		}
		return turnToChapter(chapterIndex - 1, false);
	}

	private Bitmap turnToChapter(final int chapterIndex, boolean isFirstPage) {
		// The record moves to the new chapter even when its file is missing, so the info page that
		// follows names the right chapter.
		readerRecord.setChapterIndex(chapterIndex);
		readerRecord.setProgress(0);
		if (loadChapter(chapterIndex)) {
			if (isFirstPage) {
				pageFactory.firstPage();
			} else {
				pageFactory.lastPage();
			}
			return drawCurrentPage();
		}
		cpuChapterFirstOrLast();
		// 翻页控件画完提示页之后再去获取
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (readerRecord.getChapterIndex() == chapterIndex && !isChapterLoaded()) {
					fetchChapter(chapterIndex);
					updateInfoButtons();
				}
			}
		});
		return null;
	}

	/**
	 * 全书最后一页再往后翻：留在最后一页
	 */
	public void showLastPage() {
		// Does nothing while the info page is showing, because there is no text to position.
		if (isChapterLoaded()) {
			pageFactory.lastPage();
			showCurrentPage();
		}
	}

	@Override
	public void onAnimationEnd(int direction) {
		cpuChapterFirstOrLast();
	}

	@Override
	public void onTapMiddleArea() {
		showBaseMenu();
	}

	/**
	 * 上下翻页模式（没有翻页容器）：直接换页
	 */
	public void turnPageUpDown(boolean isNext) {
		// Read before the call, because getNextBitmap and getPreBitmap may move the record to
		// another chapter.
		int chapterIndex = readerRecord.getChapterIndex();
		Bitmap bitmap = isNext ? getNextBitmap(false) : getPreBitmap();
		if (bitmap != null) {
			rlOnlineButton.setVisibility(View.GONE);
			rlBookCover.setVisibility(View.GONE);
			llPageText.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		} else if (isNext && isChapterLastPage && chapterIndex == readerRecord.getMaxChapterIndex()) {
			showLastPage();
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
		} else if (!isNext && isChapterFirstPage && chapterIndex == 1) {
			Toast.makeText(this, "已经是第一页", Toast.LENGTH_SHORT).show();
		} else {
			showInfoPage(getChapterName(readerRecord.getChapterIndex()));
		}
		cpuChapterFirstOrLast();
	}

	/**
	 * 音量键翻页：在屏幕一侧点一下
	 */
	private void turnPageByKey(boolean isNext) {
		// Switched off for the two synthetic events and then set back to the stored touchPageDown
		// value.
		mySwitchFrame.setAny2Right(false);
		// The tap lands at 90% of the width to go forward or 10% to go back, e.g. x 972 or 108 on
		// a 1080-pixel-wide screen, halfway down.
		float x = isNext ? screenW * 0.9f : screenW * 0.1f;
		float y = screenH / 2f;
		long time = SystemClock.uptimeMillis();
		// The down and up events share a start time and are 50 ms apart, and each is recycled once
		// the frame has handled it.
		MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
		mySwitchFrame.onTouchEvent(down);
		down.recycle();
		MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
		mySwitchFrame.onTouchEvent(up);
		up.recycle();
		mySwitchFrame.setAny2Right(touchPageDown);
	}

	// ------------------------------------------------------------------ 获取章节

	/**
	 * 章节不在本机：经 bookcharge.jsp 获取（免费的下载、解压、改名后 down.over 广播；收费的走购买；未登录的先登录）
	 */
	private void fetchChapter(int chapterIndex) {
		// Local books have nothing to fetch, and a second request for the chapter already being
		// fetched is dropped.
		if (isLocal || mFetchingChapter == chapterIndex) {
			return;
		}
		if (!CommonUtil.isConnectingToInternet(this)) {
			Toast.makeText(this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
			updateInfoButtons();
			return;
		}
		// Marked before updateInfoButtons, so the loading button appears at once.
		mFetchingChapter = chapterIndex;
		updateInfoButtons();
		String userPhoneNumber = StorageUtils.getUserLoginInfo(this, "user_phoneNumber");
		// A user who is not logged in is sent with an empty phone number.
		if (userPhoneNumber == null) {
			userPhoneNumber = "";
		}
		// The chapter id is the chapter number counted from 1, as a string.
		String chapId = String.valueOf(chapterIndex);
		BookFreeRead bookFreeRead = new BookFreeRead();
		bookFreeRead.init(this, bookId);
		bookFreeRead.mkBookdir();
		bookFreeRead.setChapId(chapId);
		bookFreeRead.setJump2Activity(false);
		bookFreeRead.preDownLoad(userPhoneNumber, bookId, chapId, "1", BusinessUtil.read_book_downloadtype[0]);
	}

	private BroadcastReceiver readerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.e(TAG, "onReceive:" + action);
			// The chapter file was written, after either a free download or a purchase.
			if ("com.kongzhong.reader.down.over".equals(action)
					|| "com.kongzhong.reader.buyAndDown.success".equals(action)) {
				onChapterArrived();
			} else if ("com.kongzhong.reader.down.faile".equals(action)
					|| "com.kongzhong.reader.buyAndDown.faile".equals(action)) {
				// The failure toast appears only when a fetch was pending and the info page is
				// still up.
				if (mFetchingChapter > 0 && !isChapterLoaded()) {
					Toast.makeText(TurnPageActivity.this, "章节下载失败", Toast.LENGTH_SHORT).show();
				}
				mFetchingChapter = -1;
				if (!isChapterLoaded()) {
					updateInfoButtons();
				}
			} else if ("com.kongzhong.reader.load.over".equals(action)
					|| "com.kongzhong.reader.buyAndDown.cancle".equals(action)
					|| "com.kongzhong.reader.buyAndDown.money.faile".equals(action)
					|| "com.kongzhong.reader.login.cancle".equals(action)) {
				// 转去购买或登录了，或者放弃了，或余额不足：提示页回到“购买”“获取”按钮
				mFetchingChapter = -1;
				if (!isChapterLoaded()) {
					updateInfoButtons();
				}
				if ("com.kongzhong.reader.buyAndDown.money.faile".equals(action)) {
					CommonUtil.showMoneyNotEnough(TurnPageActivity.this);
				}
			} else if ("com.kongzhong.reader.login.success".equals(action)) {
				// After a login the same chapter is requested again, unless it has arrived in the
				// meantime.
				mFetchingChapter = -1;
				if (!isChapterLoaded()) {
					fetchChapter(readerRecord.getChapterIndex());
				}
			} else if ("com.kongzhong.reader.totalChpaterload.over".equals(action)) {
				// The new catalogue may rename the info page's chapter and may have brought the
				// chapter file along, so both are checked after the reload.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadCatalogue();
						updateMaxChapter();
						if (!isChapterLoaded()) {
							tvInfo.setText(getChapterName(readerRecord.getChapterIndex()));
						}
						onChapterArrived();
					}
				});
			}
		}
	};

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		// Every action checked in readerReceiver is listed; the receiver is unregistered in
		// onDestroy.
		filter.addAction("com.kongzhong.reader.down.over");
		filter.addAction("com.kongzhong.reader.down.faile");
		filter.addAction("com.kongzhong.reader.load.over");
		filter.addAction("com.kongzhong.reader.login.success");
		filter.addAction("com.kongzhong.reader.login.cancle");
		filter.addAction("com.kongzhong.reader.buyAndDown.success");
		filter.addAction("com.kongzhong.reader.buyAndDown.faile");
		filter.addAction("com.kongzhong.reader.buyAndDown.cancle");
		filter.addAction("com.kongzhong.reader.buyAndDown.money.faile");
		filter.addAction("com.kongzhong.reader.totalChpaterload.over");
		registerReceiver(readerReceiver, filter);
		isReceiverRegistered = true;
	}

	private String getLoginUserId() {
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		// An empty string stands for a user who is not logged in.
		return userId == null ? "" : userId;
	}

	/**
	 * 能否打赏（getBookIsPermitReward.jsp）：data 为 "true" 时菜单显示打赏入口
	 */
	class CheckRewardHandler extends CommonResponseHandler {
		public CheckRewardHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			BaseType type = null;
			try {
				type = new Gson().fromJson(content, BaseType.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Rewards are shown (1) only for ret "0000" with data "true"; a parse failure or any
			// other reply hides them (2).
			mRewardType = (type != null && "0000".equals(type.ret) && "true".equals(type.data)) ? 1 : 2;
			// The menu is updated only once it has been created.
			if (mMenuView != null) {
				ReadPopWindowNew.getInstance().updateContentView(mRewardType);
			}
		}
	}

	// ------------------------------------------------------------------ 菜单

	private void showStatusBar() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// A negative top margin equal to the status bar height moves the page up by the same
		// amount, so it stays in place while the status bar shows; dismissPopWindows sets it back
		// to 0.
		layoutParams.topMargin = -CommonUtil.getSysStatusBarHeight(this);
		rlContainer.setLayoutParams(layoutParams);
	}

	private void showBaseMenu() {
		showStatusBar();
		// The download-related items apply to online books only, so !isLocal is passed along with
		// the bookmark, night, loaded and reward state.
		ReadPopWindowNew.getInstance().getpop(rlContainer, isCurPageMarked(), isNightMode, !isLocal,
				isChapterLoaded(), mRewardType);
		updateNightView();
	}

	private void showFontMenu() {
		showStatusBar();
		// Orientation is passed as 0 for portrait and 1 for landscape.
		ReadPopWindowFontAndBg.getInstance().getpop(rlContainer, isFontAsc(), isFontDes(), isSysBrightness,
				mBrightness, mBgType, isPortrait ? 0 : 1);
	}

	private void showJumpMenu() {
		showStatusBar();
		int chapterIndex = readerRecord.getChapterIndex();
		ReadPopWindowJump.getInstance().getpop(rlContainer, getChapterName(chapterIndex), chapterIndex,
				getMaxChapter(), getPercentStr());
	}

	private void refreshFontMenu() {
		ReadPopWindowFontAndBg.getInstance().changeViewContent(isFontAsc(), isFontDes(), isSysBrightness,
				mBrightness, mBgType, isPortrait ? 0 : 1);
	}

	private boolean isFontAsc() {
		// With fontArr of length N, index N - 1 disables the larger-font button and index 0
		// disables the smaller one.
		return mFontIndex < Constant.ReaderSettingConstatns.fontArr.length - 1;
	}

	private boolean isFontDes() {
		return mFontIndex > 0;
	}

	private String getPercentStr() {
		if (isChapterLoaded()) {
			return pageFactory.getPercentStr(readerRecord.getChapterIndex(), getMaxChapter());
		}
		// While the info page is showing, the last stored percent is used, and "0.0%" when there
		// is none.
		return readerRecord.getProgressStr() == null ? "0.0%" : readerRecord.getProgressStr();
	}

	private void updateNightView() {
		ImageView ivBottomNight = (ImageView) mMenuView.findViewById(R.id.ivBottomNight);
		TextView tvBottomNight = (TextView) mMenuView.findViewById(R.id.tvBottomNight);
		ivBottomNight.setBackgroundResource(isNightMode ? R.drawable.readpage_night_p : R.drawable.readpage_night_d);
		tvBottomNight.setText(isNightMode ? "日间" : "夜间");
	}

	private boolean isPopShowing(PopupWindow pop) {
		return pop != null && pop.isShowing();
	}

	/**
	 * 三个弹出菜单是单例：另一个阅读页（例如从书籍详情再次打开）会把它们换成自己的
	 */
	private boolean isOwnPopWindows() {
		// Compares content views: another reader screen that created the singletons later owns
		// them, and this screen then must not dismiss or reuse them.
		return ReadPopWindowNew.getInstance().getCurPop() != null
				&& ReadPopWindowNew.getInstance().getCurPop().getContentView() == mMenuView
				&& ReadPopWindowFontAndBg.getInstance().getCurPop().getContentView() == mFontView
				&& ReadPopWindowJump.getInstance().getCurPop().getContentView() == mJumpView;
	}

	/**
	 * Returns true when at least one popup was closed, so the back, menu and volume keys use that
	 * press only to close it.
	 */
	private boolean dismissPopWindows() {
		if (!isOwnPopWindows()) {
			return false;
		}
		boolean isShowing = false;
		if (isPopShowing(ReadPopWindowNew.getInstance().getCurPop())) {
			ReadPopWindowNew.getInstance().de();
			isShowing = true;
		}
		if (isPopShowing(ReadPopWindowFontAndBg.getInstance().getCurPop())) {
			ReadPopWindowFontAndBg.getInstance().de();
			isShowing = true;
		}
		if (isPopShowing(ReadPopWindowJump.getInstance().getCurPop())) {
			ReadPopWindowJump.getInstance().de();
			isShowing = true;
		}
		if (isShowing) {
			// Fullscreen comes back only if a popup was really closed, which undoes showStatusBar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 0;
			rlContainer.setLayoutParams(layoutParams);
		}
		return isShowing;
	}

	// ------------------------------------------------------------------ 书签

	private boolean isCurPageMarked() {
		if (!isChapterLoaded()) {
			return false;
		}
		DaoColumn dao = new DaoColumn(this, BookMarks.class);
		// A bookmark is identified by book, chapter and offset, so only a mark at the exact start
		// offset of this page counts.
		return dao.isBookMarkExist(bookId, readerRecord.getChapterIndex(), pageFactory.getCurOffset());
	}

	/**
	 * 当前页加书签，已有时删掉
	 */
	private void toggleBookMark() {
		if (!isChapterLoaded()) {
			return;
		}
		int chapterIndex = readerRecord.getChapterIndex();
		long offset = pageFactory.getCurOffset();
		DaoColumn dao = new DaoColumn(this, BookMarks.class);
		boolean isMarked = dao.isBookMarkExist(bookId, chapterIndex, offset);
		if (isMarked) {
			dao.delete(bookId, chapterIndex, offset);
			Toast.makeText(this, "书签已删除", Toast.LENGTH_SHORT).show();
		} else {
			String summary = pageFactory.getCurPageText().trim();
			// The summary is the first 50 characters of the trimmed page text.
			if (summary.length() > 50) {
				summary = summary.substring(0, 50);
			}
			BookMarks bookMarks = new BookMarks();
			bookMarks.setBookId(bookId);
			bookMarks.setChapterIndex(chapterIndex);
			bookMarks.setChapter(getChapterName(chapterIndex));
			bookMarks.setSummary(summary);
			bookMarks.setProgressPosition(offset);
			bookMarks.setCreateTime(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			dao.insert(bookMarks);
			Toast.makeText(this, "书签已添加", Toast.LENGTH_SHORT).show();
		}
		ImageButton mark = (ImageButton) mMenuView.findViewById(R.id.readpage_top_mark);
		// isMarked is the state before the toggle, so a deleted mark shows the unmarked icon and a
		// new one the marked icon.
		mark.setImageResource(isMarked ? R.drawable.readpage_mark_n : R.drawable.readpage_mark_p);
	}

	// ------------------------------------------------------------------ 点击

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Get and buy both go through fetchChapter; the request it sends leads to a download
			// or a purchase.
			case R.id.btnGetChapter:
			case R.id.btnBuy:
				fetchChapter(readerRecord.getChapterIndex());
				break;
			case R.id.readpage_top_back:
				ReadPopWindowNew.getInstance().de();
				finish();
				break;
			case R.id.readpage_top_mark:
				toggleBookMark();
				break;
			case R.id.readpage_top_download:
				// 批量下载页；从那里选章节回来时读 isDownBack/position
				ReadPopWindowNew.getInstance().dimss(true);
				new BusinessUtil(this).bookDownloadChapter(this, bookId, true);
				break;
			case R.id.popupMenuItemRewards: {
				ReadPopWindowNew.getInstance().dimss(true);
				Intent intent = new Intent(this, BookInfoActivity.class);
				intent.putExtra("bookId", bookId);
				startActivity(intent);
				break;
			}
			case R.id.popupMenuItemFeedback:
				ReadPopWindowNew.getInstance().dimss(true);
				startActivityForResult(new Intent(this, ChapterFeedBackActivity.class), REQUEST_FEEDBACK);
				break;
			case R.id.rlCenter:
				ReadPopWindowNew.getInstance().dimss(true);
				break;
			case R.id.llBottomCatalogue:
				ReadPopWindowNew.getInstance().dimss(true);
				openCatalogue();
				break;
			case R.id.llBottomFontBg:
				ReadPopWindowNew.getInstance().de();
				showFontMenu();
				break;
			case R.id.llBottomJump:
				ReadPopWindowNew.getInstance().de();
				showJumpMenu();
				break;
			case R.id.llBottomNight:
				// The night toggle is saved at once and the page is redrawn in the new colours.
				isNightMode = !isNightMode;
				readerSetting.edit().putBoolean("isNigthMode", isNightMode).commit();
				updateNightView();
				refreshPage();
				break;
			case R.id.llBottomSetting:
				ReadPopWindowNew.getInstance().dimss(true);
				startActivity(new Intent(this, ReaderPageSettingActivity.class));
				overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
				break;
			case R.id.ivDes:
				changeFontSize(mFontIndex - 1);
				break;
			case R.id.ivAsc:
				changeFontSize(mFontIndex + 1);
				break;
			case R.id.iv1:
				changeBg(0);
				break;
			case R.id.iv2:
				changeBg(1);
				break;
			case R.id.iv3:
				changeBg(2);
				break;
			case R.id.iv4:
				changeBg(3);
				break;
			case R.id.iv5:
				changeBg(4);
				break;
			case R.id.btnLightSys:
				isSysBrightness = !isSysBrightness;
				readerSetting.edit().putBoolean("isSysbrightNess", isSysBrightness).commit();
				// Going back to system brightness passes -1 to LightnessUtil; otherwise the stored
				// value is applied.
				if (isSysBrightness) {
					LightnessUtil.SetLightness(this, -1);
				} else {
					ReadSettingUtil.setBrightNess(this, mBrightness);
				}
				refreshFontMenu();
				break;
			case R.id.btnHorL:
				isPortrait = !isPortrait;
				// The orientation is saved and applied, and the popup is closed first.
				readerSetting.edit().putBoolean("screenPortrait", isPortrait).commit();
				ReadPopWindowFontAndBg.getInstance().dimss(true);
				ReadSettingUtil.setScreenHorL(this, isPortrait);
				break;
			case R.id.ivJumpBack:
				jumpBack();
				break;
			default:
				break;
		}
	}

	private void changeFontSize(int fontIndex) {
		// Out-of-range steps are ignored, so the buttons cannot move past either end of fontArr.
		if (fontIndex < 0 || fontIndex >= Constant.ReaderSettingConstatns.fontArr.length) {
			return;
		}
		mFontIndex = fontIndex;
		// The size value is stored rather than the index, and initSettings maps it back to an
		// index.
		readerSetting.edit().putInt("textSize", getFontSize()).commit();
		ReadSettingUtil.setFontSize(pageFactory, getFontSize());
		refreshPage();
		refreshFontMenu();
	}

	private void changeBg(int bgType) {
		mBgType = bgType;
		// Choosing a background also turns night mode off, and both are saved together.
		isNightMode = false;
		readerSetting.edit().putInt("bg", mBgType).putBoolean("isNigthMode", false).commit();
		refreshPage();
		refreshFontMenu();
	}

	private void openCatalogue() {
		Intent intent = new Intent(this, BookCatalogueAndMarksNew.class);
		// "booName" is the key the catalogue screen reads for the book name.
		intent.putExtra("booName", readerRecord.getBookName());
		intent.putExtra("bookId", bookId);
		intent.putExtra("horl", isPortrait ? 0 : 1);
		intent.putExtra("isLocal", isLocal);
		intent.putExtra("chapterIndex", readerRecord.getChapterIndex());
		intent.putExtra("maxChapterCount", getMaxChapter());
		startActivityForResult(intent, REQUEST_CATALOGUE);
		overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
	}

	// ------------------------------------------------------------------ 跳转

	@Override
	public void seekBarStop(int chapter) {
		int chapterIndex = readerRecord.getChapterIndex();
		// Releasing the bar on the current chapter neither moves nor records a jump-back point.
		if (chapter == chapterIndex) {
			return;
		}
		mJumpBackChapter = chapterIndex;
		// The offset is saved only when text is loaded; otherwise the jump back returns to the
		// chapter's start.
		mJumpBackOffset = isChapterLoaded() ? pageFactory.getCurOffset() : 0;
		showChapter(chapter, 0);
		ImageView ivJumpBack = (ImageView) mJumpView.findViewById(R.id.ivJumpBack);
		ivJumpBack.setEnabled(true);
		// The button's tag holds the image resource that is set to show it as enabled.
		ivJumpBack.setImageResource((Integer) ivJumpBack.getTag());
		ivJumpBack.setBackgroundResource(R.drawable.btn_jump_n);
		((TextView) mJumpView.findViewById(R.id.tvChapterTitle)).setText(getChapterName(chapter));
	}

	@Override
	public void seekBarUpdate(int chapter) {
		((TextView) mJumpView.findViewById(R.id.tvChapterTitle)).setText(getChapterName(chapter));
	}

	/**
	 * 回到跳转之前的位置
	 */
	private void jumpBack() {
		// Without a saved position, pressing the button does nothing.
		if (mJumpBackChapter < 1) {
			return;
		}
		int chapterIndex = mJumpBackChapter;
		// Cleared before showing, so each jump can be undone only once.
		mJumpBackChapter = -1;
		showChapter(chapterIndex, mJumpBackOffset);
		ReadPopWindowJump.getInstance().changeViewContent(getChapterName(chapterIndex), chapterIndex,
				getMaxChapter(), getPercentStr());
	}

	// ------------------------------------------------------------------ 亮度

	@Override
	public void fontSeekBarStop(int progress) {
		mBrightness = progress;
		// The value is always saved, but it is applied only when the reader is not following
		// system brightness.
		readerSetting.edit().putInt("brightness", mBrightness).commit();
		if (!isSysBrightness) {
			ReadSettingUtil.setBrightNess(this, mBrightness);
		}
	}

	@Override
	public void fontSeekBarUpdate(int progress) {
		// 打开面板时 setProgress 也会到这里：用系统亮度时不动
		if (!isSysBrightness) {
			ScreenBrightnessTool.brightnessPreview(this, progress / 255f);
		}
	}

	// ------------------------------------------------------------------ 结果与生命周期

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CATALOGUE) {
			// The current chapter is the default; the catalogue screen may also report a larger
			// chapter count, which only ever raises the record's maximum.
			int chapterIndex = data.getIntExtra("chapterIndex", readerRecord.getChapterIndex());
			long progress = data.getLongExtra("chapterProgress", 0L);
			int maxChapterCount = data.getIntExtra("maxChapterCount", 0);
			// Read again because chapters or the catalogue may have been downloaded while the
			// catalogue screen was open.
			loadCatalogue();
			if (maxChapterCount > readerRecord.getMaxChapterIndex()) {
				readerRecord.setMaxChapterIndex(maxChapterCount);
			}
			updateMaxChapter();
			showChapter(chapterIndex, progress);
		} else if (requestCode == REQUEST_FEEDBACK) {
			sendChapterFeedback(data.getStringExtra("type"));
		}
	}

	/**
	 * 章节报错：经意见反馈接口（addfeedback.jsp）发给服务器
	 */
	private void sendChapterFeedback(String type) {
		String[] types = { "错别字", "章节内容缺失", "章节乱码或排版错误", "章节顺序错误" };
		int index = 0;
		try {
			// type "1" to "4" selects entries 0 to 3, e.g. "3" gives index 2; non-numeric or
			// out-of-range values fall back to the first entry.
			index = Integer.parseInt(type) - 1;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (index < 0 || index >= types.length) {
			index = 0;
		}
		int chapterIndex = readerRecord.getChapterIndex();
		String content = "章节报错：" + types[index] + "；书籍：" + readerRecord.getBookName() + "（" + bookId + "）；章节："
				+ chapterIndex + " " + getChapterName(chapterIndex);
		RequestHttpClient.getInstance().myfeedback(new ChapterFeedbackHandler(this), getLoginUserId(), content,
				CommonUtil.getInstance().getVersionNameInfo(), "android|" + CommonUtil.getPhoneTypeInfo(),
				CommonUtil.getImeiInfo(this));
	}

	class ChapterFeedbackHandler extends CommonResponseHandler {
		public ChapterFeedbackHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			Resp resp = parserGson(content, Resp.class);
			// Only infocode "0000" counts as accepted; any other reply, or one that cannot be
			// parsed, shows the retry message.
			if (resp != null && "0000".equals(resp.getInfocode())) {
				Toast.makeText(TurnPageActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TurnPageActivity.this, "反馈提交失败，请重新提交", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Toast.makeText(TurnPageActivity.this, "反馈提交失败，请重新提交", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another reader screen may have taken over the singleton popups while this one was in the
		// background, so they are rebuilt here.
		if (!isOwnPopWindows()) {
			initPopWindows();
		}
		// 更多设置、字体页可能改了设置
		int newPageTurnModel = readerSetting.getInt("pageTurnModel", DEFAULT_PAGE_TURN_MODEL);
		if (newPageTurnModel != pageTurnModel) {
			pageTurnModel = newPageTurnModel;
			mySwitchFrame.setPageType(pageTurnModel);
		}
		touchPageDown = readerSetting.getBoolean("touchPageDown", false);
		mySwitchFrame.setAny2Right(touchPageDown);
		audioKeyEnable = readerSetting.getBoolean("audioKeyEnable", true);
		screenOffType = readerSetting.getInt("screenOffType", DEFAULT_SCREEN_OFF_TYPE);
		applyScreenOff();
		String fontTypeId = readerSetting.getString("fontTypeId", "-1");
		// A new typeface changes the layout, so the page is drawn again.
		if (!fontTypeId.equals(mFontTypeId)) {
			mFontTypeId = fontTypeId;
			pageFactory.setTypeface(getTypeface(mFontTypeId));
			refreshPage();
		}
		// 批量下载页（从阅读页进去的）交回的章节，从 0 计
		if (Constant.ReaderSettingConstatns.isDownBack) {
			// The batch download screen passes back a chapter counted from 0 through static
			// fields, e.g. position 9 opens chapter 10; the fields are reset so the hand-back is
			// used only once.
			int position = Constant.ReaderSettingConstatns.position;
			Constant.ReaderSettingConstatns.isDownBack = false;
			Constant.ReaderSettingConstatns.position = -1;
			loadCatalogue();
			updateMaxChapter();
			if (position >= 0) {
				// Forces the chapter file to be read again even if the same chapter number is
				// already loaded.
				mLoadedChapter = -1;
				showChapter(position + 1, 0);
			}
		}
	}

	/**
	 * 自动关屏：0 跟随系统；5、30 分钟无操作后交还系统；“永不”一直亮着
	 */
	private void applyScreenOff() {
		// Any pending timer is removed first, so only one countdown is ever waiting.
		mHandler.removeCallbacks(screenOffRunnable);
		if (screenOffType == 0) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (screenOffType != SCREEN_OFF_FOREVER) {
				// Example: type 5 waits 300000 ms and type 30 waits 1800000 ms before the keep-on
				// flag is cleared.
				mHandler.postDelayed(screenOffRunnable, screenOffType * 60 * 1000L);
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch or key press restarts a timed countdown; the 0 and forever settings need no
		// timer.
		if (screenOffType != 0 && screenOffType != SCREEN_OFF_FOREVER) {
			applyScreenOff();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveReadRecord();
		// The screen-off timer is not left running while the screen is paused.
		mHandler.removeCallbacks(screenOffRunnable);
	}

	/**
	 * 写回阅读记录（章节、章内位置、进度、时间）和书架上这本书的阅读位置
	 */
	private void saveReadRecord() {
		if (readerRecord == null || TextUtils.isEmpty(bookId)) {
			return;
		}
		int chapterIndex = readerRecord.getChapterIndex();
		if (isChapterLoaded()) {
			// The exact offset and percent are taken from the factory only when text is loaded;
			// otherwise the record keeps its stored values.
			readerRecord.setProgress(pageFactory.getCurOffset());
			readerRecord.setProgressStr(pageFactory.getPercentStr(chapterIndex, getMaxChapter()));
		}
		long now = System.currentTimeMillis();
		readerRecord.setReadTime(now);
		readerRecord.setModifyTime(now);
		// Marked as not sent, so the changed record counts as pending again.
		readerRecord.setSend(false);
		DaoColumn recordDao = new DaoColumn(this, ReaderRecord.class);
		// An id of 0 is treated as not yet stored, so the record is inserted; otherwise it is
		// updated.
		if (readerRecord.getId() == 0) {
			recordDao.insert(readerRecord);
		} else {
			recordDao.updateReaderRecord(readerRecord);
		}
		DaoColumn columnDao = new DaoColumn(this, BookColumn.class);
		BookColumn column = columnDao.queryById(bookId);
		if (column != null) {
			// The shelf counts chapters from 0, so chapter 6 is stored as 5.
			column.setChapterPosition(chapterIndex - 1);
			column.setProgressPosition(readerRecord.getProgress());
			column.setProgress(readerRecord.getProgressStr());
			column.setChapter(getChapterName(chapterIndex));
			column.setLastReadTime(now);
			columnDao.update(column);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissPopWindows();
		computeScreenSize();
		// The factory and the frame get the new size before setPageType rebuilds the containers
		// and refreshPage draws again.
		pageFactory.setSize(screenW, screenH);
		mySwitchFrame.setScreenWH(screenW, screenH);
		// 新建翻页容器，让它们拿到新的屏幕大小
		mySwitchFrame.setPageType(pageTurnModel);
		refreshPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes any open popup; only a press with nothing to close leaves the
				// screen.
				if (dismissPopWindows()) {
					return true;
				}
				finish();
				return true;
			case KeyEvent.KEYCODE_MENU:
				if (!dismissPopWindows()) {
					showBaseMenu();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys turn pages only when that setting is on and no popup had to be
				// closed; otherwise they keep their normal volume behaviour.
				if (audioKeyEnable && !dismissPopWindows()) {
					turnPageByKey(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The matching key-up is consumed too, so the system does not act on the release of a key
		// that turned a page.
		if (audioKeyEnable && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Popups are closed and the receiver removed before the handler is cleared, which drops
		// any pending fetch, catalogue or screen-off runnables.
		dismissPopWindows();
		if (isReceiverRegistered) {
			unregisterReceiver(readerReceiver);
			isReceiverRegistered = false;
		}
		mHandler.removeCallbacksAndMessages(null);
		mySwitchFrame.destory();
		pageFactory.destory();
		// The singletons are released with this activity passed in, so they stop holding views
		// from a destroyed screen.
		ReadPopWindowNew.release(this);
		ReadPopWindowFontAndBg.release(this);
		ReadPopWindowJump.release(this);
		super.onDestroy();
	}
}
