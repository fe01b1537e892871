/*
 * Shows one book's table of contents and its bookmarks in two switchable tabs, and returns the
 * picked chapter and progress to the calling screen through setResult. onCreate reads login info
 * and intent extras, builds the views, then loads bookmarks from the database and the catalogue
 * from a JSON file on disk. For online books it either asks a download service for the catalogue
 * or, when the file exists, checks for an update; two handlers chain that check, download, unzip
 * and reload. A receiver, live between onStart and onStop, turns download-service broadcasts into
 * progress, toasts and catalogue refreshes. The batch-download button first checks a promotion
 * flag, then starts a download of chapters 1 to maxChapterCount.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dataAdapter.CatalogueAdapter;
import com.renroro.app.reader.dataAdapter.MarksAdapter;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookCatalogueAndMarksNew extends BaseReadActivity implements View.OnClickListener {
	
	final String TAG = "Catalogue";
	private final int FULL_SCREEN = 1;
	/**
	 * Values of flag naming the visible tab; setTab compares against them so re-selecting the
	 * shown tab does nothing.
	 */
	public static final byte FLAG_CATALOGUE = 1;
	public static final byte FLAG_MARKS = 2;
	public PocketreadingApplication application;
	private byte flag = FLAG_CATALOGUE;
	private String passBookName;//传递进来的书名
	private String passBookId;//传递进来的书id
	private int horl;//传递进来的横竖屏
	private int chapterIndex;//传递进来的章节index
	/**
	 * Starts from the intent and is refreshed from the database when a row is picked; it is the
	 * upper bound of the batch-download range and the fallback in getMaxChapterCount.
	 */
	private int maxChapterCount;
	private boolean isLocal;//是否为本地书籍
	private TextView tvBookName;
	private TextView tvCatalogue;
	private TextView tvMark;
	private TextView tvEmpty;
	private TextView tvDownEnableChapter;
	private ImageView ivBackReadPage;
	private ListView lvCatalogue;
	private ListView lvMarks;
	private List<BookMarks> marksList;
	private List<BookDir> catalogueList;
	/**
	 * Kept parallel to catalogueList, holding the 1-based position each kept entry had in the
	 * catalogue file; because invalid entries are skipped, file entries [A, null, C] give rows [A,
	 * C] with numbers [1, 3].
	 */
	private List<Integer> chapterNumbers = new ArrayList<Integer>();
	private CatalogueAdapter catalogueAdapter;
	private MarksAdapter marksAdapter;
	/**
	 * %1$s is replaced by the book id in downChapterFile.
	 */
	final String url = "http://reader.example/android/book/downloadbookinfo.jsp?bookId=%1$s";
	/**
	 * Six positional slots, filled in order by startEnableChapter: book id, type, download type,
	 * user key, chapter range and user id.
	 */
	final String downloadfee="http://reader.example/android/book/downloadfeenew.jsp?bookId=%1$s&type=%2$s&downloadtype=%3$s&user_key=%4$s&chapId=%5$s&mobilenumber=%6$s";
	/**
	 * Empty until onCreate reads the stored login values.
	 */
	private String userId="";
	private String userKey="";	
	private ProgressBar pbDown;
	private LinearLayout llDownEnableChapter;
	private View viewLine1;
	private View viewLine2;
	private RelativeLayout rlContainer;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise Android throws when a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_catalogue_marks_new);
		userId = StorageUtils.getUserLoginInfo(BookCatalogueAndMarksNew.this, "user_id");
		userKey = StorageUtils.getUserLoginInfo(BookCatalogueAndMarksNew.this, "user_key");
		application=(PocketreadingApplication) getApplication();
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		
		// Order matters: initViews reads isLocal set by getPassData, and initDatas needs the list
		// views built by initViews.
		initWindows();
		getPassData();//获取传递过来的数据
		initViews();//初始化界面
		initDatas();//初始化数据
	}

	private void initWindows() {
	}

	/**
	 * On FULL_SCREEN it hides the status bar and pins rlContainer to the top with a zero margin
	 * and full width.
	 */
	Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FULL_SCREEN:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.topMargin = 0;
				rlContainer.setLayoutParams(rlp);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取传递过来的数据
	 */
	private void getPassData() {
		// Absent extras fall back to null for strings, 0 for ints and false for isLocal.
		passBookName = getIntent().getStringExtra("booName");
		passBookId = getIntent().getStringExtra("bookId");
		horl = getIntent().getIntExtra("horl", 0);
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
		maxChapterCount = getIntent().getIntExtra("maxChapterCount", 0);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvCatalogue = (TextView) findViewById(R.id.tvCatalogue);
		tvMark = (TextView) findViewById(R.id.tvMark);
		tvDownEnableChapter = (TextView) findViewById(R.id.tvDownEnableChapter);
		tvDownEnableChapter.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ivBackReadPage = (ImageView) findViewById(R.id.ivBackReadPage);
		ivBackReadPage.setOnClickListener(this);
		lvCatalogue = (ListView) findViewById(R.id.lvCatalogue);
		lvMarks = (ListView) findViewById(R.id.lvMarks);
		// The divider image is tiled horizontally so it repeats across the full width of both
		// lists.
		Bitmap bwlinebg = BitmapFactory.decodeResource(BookCatalogueAndMarksNew.this.getResources(), R.drawable.catalogue_item_driver);
		BitmapDrawable bdwlinedrivebg = new BitmapDrawable(bwlinebg);
		bdwlinedrivebg.setTileModeX(Shader.TileMode.REPEAT);
		lvCatalogue.setDivider(bdwlinedrivebg);
		lvMarks.setDivider(bdwlinedrivebg);
		lvCatalogue.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置点击目录item时的事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Maps the row to its real chapter number, so with skipped entries row 1
						// can return chapter 3.
						intent.putExtra("chapterIndex", chapterNumbers.get(position).intValue());
						// Zero progress makes the reader open the chapter at its start.
						intent.putExtra("chapterProgress", 0L);
						maxChapterCount = getMaxChapterCount(passBookId);
						// Reports at least as many chapters as the catalogue lists, e.g. 50 in the
						// database and 60 rows returns 60.
						intent.putExtra("maxChapterCount", Math.max(catalogueList.size(), maxChapterCount));
						setResult(Activity.RESULT_OK, intent);
						BookCatalogueAndMarksNew.this.finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});
		lvMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// A bookmark returns its stored chapter and position, and its count comes only
				// from getMaxChapterCount.
				intent.putExtra("chapterIndex", marksList.get(position)
						.getChapterIndex());
				intent.putExtra("chapterProgress", marksList.get(position)
						.getProgressPosition());
				maxChapterCount = getMaxChapterCount(passBookId);			
				intent.putExtra("maxChapterCount", maxChapterCount);			
				setResult(Activity.RESULT_OK, intent);
				BookCatalogueAndMarksNew.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		tvCatalogue.setOnClickListener(this);
		tvMark.setOnClickListener(this);
		pbDown = (ProgressBar) findViewById(R.id.pbDown);
		llDownEnableChapter = (LinearLayout) findViewById(R.id.llDownEnableChapter);
		viewLine1 = findViewById(R.id.viewLine1);
		viewLine2 = findViewById(R.id.viewLine2);		
		// Local books cannot be batch-downloaded, so the button row and its separators are hidden.
		if(isLocal){
			llDownEnableChapter.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
			viewLine2.setVisibility(View.GONE);			
		}
	}

	private void initDatas() {
		tvBookName.setText(passBookName);
		// The adapters keep these same list objects; later code clears and refills them and calls
		// notifyDataSetChanged, so they must not be replaced by new lists.
		catalogueList = new ArrayList<BookDir>();
		marksList = new ArrayList<BookMarks>();
		catalogueAdapter = new CatalogueAdapter(BookCatalogueAndMarksNew.this, catalogueList, R.layout.catalogue_item,chapterIndex,passBookId);
		marksAdapter = new MarksAdapter(BookCatalogueAndMarksNew.this,marksList, R.layout.marks_item);
		lvCatalogue.setAdapter(catalogueAdapter);
		lvMarks.setAdapter(marksAdapter);
		// Bookmarks load from the database whether or not a catalogue file exists.
		getMarksList();
		// With a catalogue file it is shown at once and, for online books, an update check runs
		// afterwards; without one an online book downloads it, while a local book gets no
		// catalogue loaded.
		if(checkChapterListExit()){//如果章节列表已经下载
			getChapterList();
			if(!isLocal){//章节列表检查更新
				checkChpaterFileUpdate();	
			}		
		}else{
			if(!isLocal){
				// The dialog is closed by downReceiver when the download service reports back.
				CommonUtil.getInstance().showLoadingDialog("正在加载", this,null);
				downChapterFile();
			}			
		}
	}

	private void checkChpaterFileUpdate() {
	    // A fresh reader per check, handed to its handler so the result can be tied to it.
	    BookUpdateReader mBookUpdateReaderCheckUpdate = new BookUpdateReader();
        mBookUpdateReaderCheckUpdate.init(BookCatalogueAndMarksNew.this, passBookId);
        mBookUpdateReaderCheckUpdate.setmHandler(new HandlerUpdateChapter(mBookUpdateReaderCheckUpdate));
        mBookUpdateReaderCheckUpdate.setUpdateTime(true);
        mBookUpdateReaderCheckUpdate.checkChapterUpdate(passBookId);
    }
	
	class HandlerUpdateChapter extends Handler{
        private BookUpdateReader mBookUpdateReader ;
        public HandlerUpdateChapter(BookUpdateReader mBookUpdateReader) {
            this.mBookUpdateReader = mBookUpdateReader;                 
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			switch (msg.what) {
			// what 1 means an update is needed and starts a second reader whose finished download
			// goes to HandlerChapter; 2 and 22 are only logged and the current catalogue stays.
			case 1:
			{
				LogUtil.e("BookCatalogueAndMarks", "需要更新");
				// 章节内容更新
				mBookUpdateReaderDownLoad = new BookUpdateReader();
				mBookUpdateReaderDownLoad.init(BookCatalogueAndMarksNew.this, BookCatalogueAndMarksNew.this.passBookId);
				mBookUpdateReaderDownLoad.setmHandler(HandlerChapter);
				mBookUpdateReaderDownLoad.setUpdateTime(true);
				mBookUpdateReaderDownLoad.actionDownLoadChapter();
			}
				break;
			case 2:
			{
				LogUtil.e("BookCatalogueAndMarks", "不需要更新");				
			}
				break;
			case 22:
			{
				LogUtil.e("BookCatalogueAndMarks", " 检查失败，取原目录");
			}
				break;
			default:
				break;
			}
        }
        
    }

	BookUpdateReader mBookUpdateReaderDownLoad;
	Handler HandlerChapter = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is taken as the path of the downloaded zip, which is unpacked into the
			// book's online folder; on an IOException the method returns and the zip and list stay
			// as they were.
			String localFile = (String) msg.obj;
			try {
				CompressUtil.upzipFile(localFile, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReaderDownLoad.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			File mFile = new File(localFile);
			// The zip is deleted only after a successful unpack.
			StorageUtils.delete(mFile);
			mBookUpdateReaderDownLoad.updateBookShelfItems();
			Intent intent = new Intent();
			// Notifies other receivers that the full chapter set has been loaded.
			intent.setAction("com.kongzhong.reader.totalChpaterload.over");
			sendBroadcast(intent);
			LogUtil.e("BookCatalogueAndMarks", "更新章节完成");
			// The list is emptied before rereading so reloaded rows are not appended to old ones.
			if(catalogueList!=null){
				catalogueList.clear();
			}		
			getChapterList();
		}
	};

		/**
		 * Both branches test the catalogue file from getChapterAllPath, whose root already depends
		 * on isLocal.
		 */
		private boolean checkChapterListExit() {
			if (isLocal) {
				return new File(getChapterAllPath()).exists();
			}
			return new File(getChapterAllPath()).exists();
		}
		
		/**
		 * Looks only under the online root for chapter index.kz.
		 */
		private boolean checkChapterExits(int index){
			return new File(getChapterFilePath(index)).exists();
		}

	private void getChapterList() {
		File chapterAll = new File(getChapterAllPath());
		/**
		 * 获取目录文件，本地书籍与在线书籍的存放路径不一样
		 */
		if(chapterAll.exists()) {
			// If reading fails temp stays empty and is handled like an empty file.
			String temp = "";
			try {
				byte[] fileContents = FileUtils.getFileBytes(chapterAll);
				temp = new String(fileContents, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<BookDir> tempList = new ArrayList<BookDir>();
			Gson gson = new Gson();
			try {
				// Expects a JSON array of BookDir; on a syntax error tempList keeps the empty list
				// created above.
				tempList = gson.fromJson(temp, new TypeToken<List<BookDir>>(){}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// 空文件解析结果为 null，按空目录处理
			if(tempList==null) {
				tempList = new ArrayList<BookDir>();
			}
			catalogueList.clear();
			chapterNumbers.clear();
			// Entries that are null or have a null n are dropped; each kept one records its
			// 1-based file position and whether its chapter file is on disk.
			for (int i = 0; i < tempList.size(); i++) {
				BookDir dirTemp = tempList.get(i);
				if(dirTemp != null && dirTemp.n != null) {
					dirTemp.setExit(isChapterExit(i+1));
					catalogueList.add(dirTemp);
					chapterNumbers.add(i+1);
				}
			}
			LogUtil.e("catalogue", "count:"+catalogueList.size());
			catalogueAdapter.notifyDataSetChanged();
			// chapterIndex is 1-based, so chapter 5 in a list of 10 rows selects row 4.
			if((chapterIndex-1)<catalogueList.size()){
				lvCatalogue.setSelection(chapterIndex-1);
			}
			// Every reload switches back to the catalogue tab, even if bookmarks were showing.
			flag = FLAG_CATALOGUE;
			tvCatalogue.setTextColor(getResources().getColor(R.color.color74605B));
			tvCatalogue.setBackgroundColor(getResources().getColor(R.color.colorE3DACB));
			tvMark.setTextColor(getResources().getColor(R.color.color7E7E7E));
			tvMark.setBackgroundColor(getResources().getColor(R.color.colorEBE6DD));
			if (catalogueList != null && catalogueList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.VISIBLE);
				lvMarks.setVisibility(View.GONE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无目录");
			}

		}
	}
	
	/**
	 * Reused by each isChapterExit call rather than created locally.
	 */
	File file=null;
	/**
	 * Chapter i is stored as i.kz in the book's folder under the local or online root, depending
	 * on isLocal.
	 */
	private boolean isChapterExit(int i){
		if(isLocal){
			file = new File(StorageUtils.LOCAL_FILE_ROOT+passBookId+"/"+i+".kz");
		}else{
			file = new File(StorageUtils.ONLINE_FILE_ROOT+passBookId+"/"+i+".kz");
		}
		return file.exists();
	}

	private String getChapterFilePath(int index) {
		return StorageUtils.ONLINE_FILE_ROOT + passBookId + "/"+ index + ".kz";
	}

	/**
	 * Local and online books keep bookinfoall.txt in their book folder under different roots.
	 */
	private String getChapterAllPath() {
		return isLocal ? (StorageUtils.LOCAL_FILE_ROOT
				+ passBookId + "/bookinfoall.txt") : (StorageUtils.ONLINE_FILE_ROOT
				+ passBookId + "/bookinfoall.txt");
	}
	
	/***
	 * 获取书签列表
	 */
	private void getMarksList() {
		// Queries every bookmark stored for this book id.
		DaoColumn dc = new DaoColumn(BookCatalogueAndMarksNew.this, BookMarks.class);
		List<BookMarks> list = dc.queryAllBookMarks(passBookId);
		// marksList is null until initDatas creates it, so a call before that does nothing.
		if(marksList!=null){
			marksList.clear();
			marksList.addAll(list);
			marksAdapter.notifyDataSetChanged();
		}	
	}

	/**
	 * Does nothing when the requested tab is already current; otherwise it swaps the tab colours
	 * and shows the list, or the empty text when that list has no items.
	 */
	private void setTab(byte flag) {
		if (flag == FLAG_CATALOGUE && this.flag != flag) {
			this.flag = flag;
			tvCatalogue
					.setTextColor(getResources().getColor(R.color.color74605B));
			tvCatalogue.setBackgroundColor(getResources().getColor(
					R.color.colorE3DACB));

			tvMark.setTextColor(getResources().getColor(R.color.color7E7E7E));
			tvMark.setBackgroundColor(getResources().getColor(
					R.color.colorEBE6DD));

			

			if (catalogueList != null && catalogueList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.VISIBLE);
				lvMarks.setVisibility(View.GONE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无目录");
			}
		} else if (flag == FLAG_MARKS && this.flag != flag) {
			this.flag = flag;
			tvMark.setTextColor(getResources().getColor(R.color.color74605B));
			tvMark.setBackgroundColor(getResources().getColor(
					R.color.colorE3DACB));

			tvCatalogue
					.setTextColor(getResources().getColor(R.color.color7E7E7E));
			tvCatalogue.setBackgroundColor(getResources().getColor(
					R.color.colorEBE6DD));

			if (marksList != null && marksList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.VISIBLE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无书签");
			}
		}

	}
	
	/**
	 * 点击返回按钮时跳转
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 按返回键时触发
		// Back returns RESULT_CANCELED with no extras, so the caller keeps its position; it uses
		// the same exit animation as a row pick.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			BookCatalogueAndMarksNew.this.finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBackReadPage:
			// 回到阅读界面
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.tvCatalogue:
			// 显示目录
			setTab(FLAG_CATALOGUE);
			break;
		case R.id.tvMark:
			// 显示书签
			setTab(FLAG_MARKS);
			break;
		case R.id.tvDownEnableChapter:{
			// A batch download starts with the promotion check, which decides whether to download.
			checkBookIsPromotion();
		}
		break;
		default:
			break;
		}
	}
	
	public void checkBookIsPromotion(){
		// The dialog is closed by either callback of CheckBookIsPromtionHandler.
		CommonUtil.getInstance().showLoadingDialog("正在加载", this,null,false);
		RequestHttpClient.getInstance().checkBookIsPromotion(new CheckBookIsPromtionHandler(this),userId,passBookId);
	}
	
	class CheckBookIsPromtionHandler extends CommonResponseHandler{
		public CheckBookIsPromtionHandler( Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String message)
		{
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error,message);
		}
			
		@Override
		public void onSuccess(String content){
			// The dialog is closed before parsing so it disappears even if the response is
			// unusable.
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:"+content);
			BaseType type = null;
			try {
				type = new Gson().fromJson(content, BaseType.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Only data equal to "true" blocks the download; a failed parse, null content or any
			// other value goes on to startEnableChapter.
			if(type!=null && "true".equals(type.data)){
				Toast.makeText(application, "该书不能批量下载", Toast.LENGTH_SHORT).show();
			}else{
				startEnableChapter();
			}
			super.onSuccess(content);
		}
	}
	
	
	@Override
    protected void onStart() {
		// Registered here and removed in onStop, so download broadcasts are handled only while the
		// screen is visible; the action must match what the download service sends.
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, downFilter);           
        super.onStart();
    }
	
	@Override
	public void onStop() {
		try{
			// unregisterReceiver throws when the receiver is not registered; the catch lets onStop
			// still reach super.onStop.
			unregisterReceiver(downReceiver);
			// Cancels pending requests tagged "checkCatalogueUpdate".
			RequestManager.cancelAll("checkCatalogueUpdate");
		}catch(Exception e){}
		super.onStop();
	}
	
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
	    private void handleIntent(Intent intent){
	        if (intent == null || !intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
	            return;
	        }
	        // Type 3 or 9 is handled as a failure, 0 as progress and 1 as completion; -1 and
	        // others fall to default.
	        int type = intent.getIntExtra("type", -1);
	        // The loading dialog is closed for any matching broadcast, whichever download it
	        // reports.
	        CommonUtil.getInstance().dismissLoadingDialog();
	        switch(type){
	        case 3:
            case 9:
               Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
               String url = intent.getStringExtra("url");
               // Only a failed batch download brings back the button and hides the progress bar.
               if(url.startsWith("http://reader.example/android/book/downloadfeenew.jsp?")){
            	   tvDownEnableChapter.setVisibility(View.VISIBLE);
               	   pbDown.setVisibility(View.GONE);
               }
               break;
            case 0:
            	String fileName = intent.getStringExtra("fileName");
            	// Only progress for the name startEnableChapter used is shown, so other downloads
            	// leave the bar alone.
            	if(!TextUtils.isEmpty(fileName) && fileName.equals(passBookId+"chapter_down"+userId+"_userId---FreeDown")){
            		String urltem = intent.getStringExtra("url");
            		String progress = intent.getStringExtra("process_progress");
            		if(urltem.startsWith("http://reader.example/android/book/downloadfeenew.jsp?")){
                    	if(tvDownEnableChapter.getVisibility()==View.VISIBLE){
                    		tvDownEnableChapter.setVisibility(View.GONE);
                    	}
                    	if(pbDown.getVisibility()!=View.VISIBLE){
                    		pbDown.setVisibility(View.VISIBLE);
                    	}
                    	// The progress extra is a decimal string parsed to an int for the bar.
                    	pbDown.setProgress(Integer.parseInt(progress));
                    }
            	}	           	
                break;
            case 1:
            	String fileName1 = intent.getStringExtra("fileName");
            	if(TextUtils.isEmpty(fileName1)){
            		break;
            	}    
            	// For the batch download each row is marked downloaded when its chapter file now
            	// exists, using chapterNumbers to find the file; any other finished download
            	// reloads the catalogue from disk.
            	if(fileName1.equals(passBookId+"chapter_down"+userId+"_userId---FreeDown")){
            		tvDownEnableChapter.setVisibility(View.VISIBLE);
                	pbDown.setVisibility(View.GONE);
                	Toast.makeText(getApplicationContext(), "全部可用章节下载完成", Toast.LENGTH_SHORT).show();
					for (int i = 0; i < catalogueList.size(); i++) {
						if (catalogueList.get(i) != null
								&& catalogueList.get(i).n != null) {
							File file = new File(StorageUtils.ONLINE_FILE_ROOT
									+ passBookId + "/" + chapterNumbers.get(i) + ".kz");
							if (file.exists()) {
								catalogueList.get(i).setExit(true);
							}
						}
					}
					catalogueAdapter.notifyDataSetChanged();
            	}else{
            		getChapterList();
            	}		
                break;
            default:
                break;
	        }
	    }
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        handleIntent(intent);
	    }
	};
			
	private void downChapterFile() {
		// The book id fills the single slot of url.
		String downUrl = String.format(url, passBookId);
		// Saved in the book's online folder under a fixed file name.
		startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT+passBookId, "111"+"chapter.zip");
	}
	
	 protected void startDown(String url,String path,String fileName){
	        // The package is set so the start request can reach only a service in this app.
	        Intent intent= new Intent("com.renroro.download.services.MyDownService.start");
	        intent.putExtra("url",url);
	        intent.putExtra("path", path); 
	        intent.putExtra("fileName", fileName);
	        intent.setPackage(getPackageName());
	        startService(intent);
	    }
	 
	 /**
	  * Reads the count stored as text in column_bk_05, e.g. "120" gives 120; a missing row or
	  * non-numeric text keeps the current maxChapterCount.
	  */
	 protected int getMaxChapterCount(String bookId){	
			int chapterCount = 0;
			BookColumn bookColumn = new DaoColumn(this, BookColumn.class).queryById(bookId);
			if(bookColumn!=null){
				try {
					chapterCount = Integer.parseInt(bookColumn.getColumn_bk_05());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					chapterCount = maxChapterCount;
				}
			}else {
				chapterCount = maxChapterCount;
			}
			return chapterCount;
		}
	 
	 public String getUnDownChapters() {
	        // Builds the range "1-N" from maxChapterCount, e.g. 80 gives "1-80".
	        return new StringBuffer().append(1 + "-" + maxChapterCount).toString();
	 }
	 
	 private void startEnableChapter(){
	        String chapters = getUnDownChapters();	       
	        // The arguments fill the downloadfee slots in order: type 3, download type 1, the key,
	        // the range, then the user id.
	        String downUrl = String.format(downloadfee, passBookId,3,1,userKey,chapters,userId);  
	        Log.e(TAG, "getAllChapters--chapters:"+chapters);
	        // This file name is what downReceiver compares against to recognise batch-download
	        // broadcasts.
	        startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT, passBookId+"chapter_down"+userId+"_userId---FreeDown"); 
	        // The button is swapped for a bar reset to zero until progress broadcasts arrive.
	        tvDownEnableChapter.setVisibility(View.GONE);
	        pbDown.setProgress(0);
	        pbDown.setVisibility(View.VISIBLE);
	        
	    }	 
}
