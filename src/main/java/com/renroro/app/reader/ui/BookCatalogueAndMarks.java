/*
 * Lets the reader pick a chapter from a book's table of contents or jump to a saved bookmark, then
 * returns the choice to the calling Activity as an Intent result. onCreate reads the caller's
 * extras, wires two ListViews to adapters over shared lists, and checkUpdateCatalogue starts two
 * background threads whose results reach the UI thread through a local Handler that fills
 * catalogueList and marksList. For online books, BookUpdateReader may also check for new chapters
 * and report back through HandlerUpdateChapter, which unzips the update and reloads the lists.
 * Every exit path (item click, back icon, back key) calls isUpdateChapterList so the result
 * carries the chapter arrays once the catalogue has loaded.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dataAdapter.CatalogueAdapter;
import com.renroro.app.reader.dataAdapter.MarksAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.ReadSettingUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookCatalogueAndMarks extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,OnLoadingInterface{
	private List<BookMarks> marksList;
	private MarksAdapter marksAdapter;
	
	private List<BookDir> catalogueList;
	private CatalogueAdapter catalogueAdapter;
	
	public static final byte FLAG_CATALOGUE = 0x01;
	public static final byte FLAG_MARKS = 0x02;
	
	/**
	 * Current tab; onItemClick reads it to decide whether the clicked position is a catalogue row
	 * or a bookmark row.
	 */
	private byte flag = FLAG_CATALOGUE;
	private LinearLayout llCatalogue,llMarks;
	private ImageView ivBackCatalogulateMarks;

	private ListView lvCatalogue,lvMarks;
	private TextView  tvCatalogue,tvMarks,tvEmpty;
	
	private RelativeLayout rlContainer;
	private String passBookId;
	private int horl;
	private int bg;
	/**
	 * Chapter index supplied by the caller; the catalogue adapter receives it, and the list
	 * scrolls to it after the first load if it is within range.
	 */
	private int curPosition;
	private boolean isLoaclFile;
	/**
	 * Stays null until the catalogue message has been handled, and isUpdateChapterList adds
	 * nothing to the result while it is null.
	 */
	private String[] chapterNameList=null;
	
	/**
	 * Set once a chapter update has been unzipped, and sent back to the caller so it knows the
	 * chapter list changed.
	 */
	private boolean isUpdateCatalogulates=false;
	
	private final int FULL_SCREEN = 1;
	
	// Switches to full screen once the lists have been loaded
	Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case FULL_SCREEN:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				// Undoes the negative top margin set in initWindow, now that the status bar is
				// hidden.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin=0;
				rlContainer.setLayoutParams(lp);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_catalogue_marks);
	
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

		// rlContainer must be found first because initWindow sets its layout params, and initViews
		// must run before initData so the lists exist when adapters are attached.
		initWindow();
		passData();
		initViews();
		initData();
		
	}
	
	private void initWindow(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);   
	    // Shifts the container up by the status bar height while the status bar is forced visible;
	    // the FULL_SCREEN message later reverses both the flags and the margin.
	    lp.topMargin=-CommonUtil.getSysStatusBarHeight(this);
	    rlContainer.setLayoutParams(lp);
		
	}
	
	private void passData(){
		passBookId=this.getIntent().getStringExtra("bookId");
		horl=this.getIntent().getIntExtra("horl", 0);
		bg=this.getIntent().getIntExtra("bg", 0);
		curPosition=this.getIntent().getIntExtra("curPosition", 0);
		isLoaclFile=this.getIntent().getBooleanExtra("isLoaclFile", false);
		
		// A missing "horl" extra defaults to 0 and so takes the first branch.
		if(horl==0){
			ReadSettingUtil.setScreenHorL(BookCatalogueAndMarks.this, true);
		}else {
			ReadSettingUtil.setScreenHorL(BookCatalogueAndMarks.this, false);

		}
	}
	
	private void initViews(){
		llCatalogue=(LinearLayout) findViewById(R.id.llCatalogue);
		llMarks=(LinearLayout) findViewById(R.id.llMarks);
		
		tvEmpty=(TextView) findViewById(R.id.tvEmpty);
		tvMarks=(TextView) findViewById(R.id.tvMarks);
		tvCatalogue=(TextView) findViewById(R.id.tvCatalogue);
		lvCatalogue=(ListView) findViewById(R.id.lvCatalogue);
		lvMarks=(ListView) findViewById(R.id.lvMarks);
		ivBackCatalogulateMarks=(ImageView) findViewById(R.id.ivBackCatalogulateMarks);
	
		
		tvMarks.setOnClickListener(this);
		tvCatalogue.setOnClickListener(this);
		ivBackCatalogulateMarks.setOnClickListener(this);
		
		lvCatalogue.setOnItemClickListener(this);
		lvMarks.setOnItemClickListener(this);
		
		
	}
	
	private void initData(){
		catalogueList = new ArrayList<BookDir>();
		marksList=new ArrayList<BookMarks>();

		// Both adapters wrap the same list objects that the loading handler later clears and
		// refills, so notifyDataSetChanged is enough to refresh them.
		catalogueAdapter = new CatalogueAdapter(BookCatalogueAndMarks.this,catalogueList,R.layout.catalogue_item,curPosition,passBookId);
		marksAdapter = new MarksAdapter(BookCatalogueAndMarks.this,marksList,R.layout.marks_item);
		
		lvCatalogue.setAdapter(catalogueAdapter);
		lvMarks.setAdapter(marksAdapter);
		
		// Loads the lists asynchronously; they stay empty until the background threads post their
		// messages.
		checkUpdateCatalogue();
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvCatalogue:
			setTab(FLAG_CATALOGUE);
			break;
		case R.id.tvMarks:
			setTab(FLAG_MARKS);
			break;
		case R.id.ivBackCatalogulateMarks:
			Intent intent = new Intent();
			isUpdateChapterList(intent);
			// RESULT_CANCELED still carries the chapter arrays from isUpdateChapterList, so the
			// caller can pick up an updated catalogue without a chapter being chosen.
			setResult(RESULT_CANCELED, intent);
			BookCatalogueAndMarks.this.finish();
			BookCatalogueAndMarks.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}
	}
	
	private void setTab(byte FLAG) {
		if(FLAG==FLAG_CATALOGUE){
			flag=FLAG_CATALOGUE;
			llCatalogue.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_catalogue_p));
			llMarks.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
			// On an empty list both ListViews are hidden and only the placeholder text shows.
			if(catalogueList==null||catalogueList.size()==0){
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无目录");
			}else{
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.VISIBLE);
				lvMarks.setVisibility(View.GONE);
			}
			
		}else if(FLAG==FLAG_MARKS){
			flag=FLAG_MARKS;
			llMarks.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_marks_p));
			llCatalogue.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(marksList==null||marksList.size()==0){
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无书签");
			}else{
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();// 创建Intent对象
		int curChapterPositons=0;
		int marksPos=position;
		// From the catalogue tab the row index is the chapter index and the in-chapter offset
		// stays 0.
		if(flag==FLAG_CATALOGUE){
			marksPos=0;
		}else if(flag==FLAG_MARKS){
			// From the marks tab the row is mapped to the bookmark's chapter index and saved
			// progress, e.g. tapping bookmark row 2 whose chapter index is 7 returns curPosition
			// 7.
			position=marksList.get(position).getChapterIndex();
			curChapterPositons=(int) marksList.get(marksPos).getProgressPosition();
		}else{
			position=0;
		}
		// For local files the reader is positioned by the chapter's p value from catalogueList, so
		// curPosition is sent as 0.
		if(isLoaclFile){
		intent.putExtra("curPosition", 0);
		intent.putExtra("curChapterPosition", (int)catalogueList.get(position).p);

		}else {
			intent.putExtra("curPosition", position);
			intent.putExtra("curChapterPosition", curChapterPositons);
		}
		isUpdateChapterList(intent);
		setResult(RESULT_OK, intent);// 设置返回数据
		BookCatalogueAndMarks.this.finish();// 关闭Activity
		BookCatalogueAndMarks.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	/**
	 * Adds the chapter arrays to the result only when the catalogue has loaded and is non-empty;
	 * otherwise the intent is left unchanged.
	 */
	private void isUpdateChapterList(Intent intent){
		List<BookDir> listDatas=null;
		if(chapterNameList!=null&&catalogueList.size()>0){
			if(isLoaclFile){
				listDatas=catalogueList;
			}else{
				// Online books re-read the full chapter list from disk rather than using
				// catalogueList, which omits entries without a name.
				File file = new File(StorageUtils.ONLINE_FILE_ROOT +passBookId + "/bookinfoall.txt");
				byte[] bytes;
				String bookdirjson="";
				try {
					bytes = FileUtils.getFileBytes(file);
					bookdirjson = new String(bytes, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				listDatas = new Gson().fromJson(bookdirjson,
				        new TypeToken<List<BookDir>>() {
				        }.getType());
				// Drops a null last element so the arrays below and bookLenght come from a real
				// chapter.
				if (null == listDatas.get(listDatas.size() - 1)) {
					listDatas.remove(listDatas.size() - 1);
				}
			}
			
			// Builds parallel arrays indexed by chapter, e.g. three chapters at positions 0, 1200
			// and 5000 give positionList {0, 1200, 5000}.
			long[] positionList=new long[listDatas.size()];
			String[] chapterIdList=new String[listDatas.size()];
			double[] priceList=new double[listDatas.size()];
			int it=0;
			for(BookDir l:listDatas){
				 positionList[it]=l.getPosition();
				 priceList[it]=l.getPrice();
				 chapterIdList[it]=l.getChapterid();
				 it++;
			}
			// The last chapter's position is reported as the book length, 5000 in the example
			// above.
			intent.putExtra("bookLenght", listDatas.get(listDatas.size() - 1)
					.getPosition());
			intent.putExtra("chapterIdList", chapterIdList);
			intent.putExtra("positionList", positionList);
			intent.putExtra("priceList", priceList);
			
			intent.putExtra("chapterNameList", chapterNameList);
			intent.putExtra("isUpdateCatalogulates", isUpdateCatalogulates);
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			isUpdateChapterList(intent);
			setResult(RESULT_CANCELED, intent);
			BookCatalogueAndMarks.this.finish();
			BookCatalogueAndMarks.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDismiss() {
		
	}

	@Override
	public void onCancle() {
		
	}
	
	/**
	 * Initial load: shows the loading dialog and scrolls to curPosition.
	 */
	private void getCatalogueAndMarks() {
		getCatalogueAndMarks(true);
	}
	
	/**
	 * 获取目录和书签
	 */
	private void getCatalogueAndMarks(final boolean isSetSelection) {
		LogUtil.e("BookCatalogueAndMarks", "Start----");
		// Created on the calling UI thread, so both worker threads' messages are handled there and
		// may touch the lists and views.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Every message, including the what = -1 failure case, dismisses the loading
				// dialog and schedules full screen 500 ms later.
				CommonUtil.getInstance().dismissLoadingDialog();
				mainHandler.sendEmptyMessageDelayed(FULL_SCREEN, 500);
				switch (msg.what) {
				case 1:
					// 获取目录
					catalogueList.clear();
					List<BookDir> bookDirList = (List<BookDir>) msg.obj;
					// Sized to the full incoming list, so skipped entries leave null slots and
					// indices match the source list rather than catalogueList.
					chapterNameList=new String[bookDirList.size()];
						for (int i=0;i<bookDirList.size();i++) {
							// Entries that are null or have no name are left out of the visible
							// catalogue.
							if(bookDirList.get(i)!=null&&bookDirList.get(i).n!=null){
							BookDir dir = bookDirList.get(i);
							chapterNameList[i]=dir.n;
							// A chapter counts as downloaded when its .kz file exists in the
							// book's online folder.
							if(new File(StorageUtils.ONLINE_FILE_ROOT+passBookId+"/"+dir.getChapterid()+".kz").exists()){
								dir.setExit(true);
							}
							catalogueList.add(bookDirList.get(i));
						}
						}
						catalogueAdapter.notifyDataSetChanged();
						// Reloads after an update pass false, so the list keeps its scroll
						// position.
						if(isSetSelection){
							if (curPosition < catalogueList.size()) {
								lvCatalogue.setSelection(curPosition);
							}
						}
						setTab(FLAG_CATALOGUE);
					break;
				case 2:
					// 获取书签
					List<BookMarks> dbBookMarksList = (List<BookMarks>) msg.obj;
					marksList.clear();
					for (BookMarks bookMarks : dbBookMarksList) {
						marksList.add(bookMarks);
					}
					marksAdapter.notifyDataSetChanged();
					// Redraws the catalogue tab, not the marks tab, after bookmarks arrive.
					setTab(FLAG_CATALOGUE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The dialog is shown only on the first load; update reloads run without it.
		if(isSetSelection){
			CommonUtil.getInstance().showLoadingDialog("正在加载", this,null);
		}
		// 获取本地目录 
		new Thread(){
			public void run() {
				Message msg=handler.obtainMessage();
				msg.what = 1;
				// Local books get their catalogue from FileUtils.cutFile; online books parse
				// bookinfoall.txt as JSON.
				if(isLoaclFile){
					msg.obj =FileUtils.cutFile(BookCatalogueAndMarks.this,passBookId);
				}else{
				
				File file = new File(StorageUtils.ONLINE_FILE_ROOT +"/"+ passBookId + "/bookinfoall.txt");
				// Without the file no catalogue message is sent; the bookmark thread's message
				// still reaches the handler.
				if(!file.exists())
					return;
				String bookdirjson="";
				byte[] bytes;
				try {
					bytes = FileUtils.getFileBytes(file);
					bookdirjson = new String(bytes, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				try{
				List<BookDir>	catalogueList = new Gson().fromJson(bookdirjson,
						new TypeToken<List<BookDir>>() {
					}.getType());
				// Checks for null and empty before touching the last element, since parsing can
				// yield either.
				if (catalogueList != null && !catalogueList.isEmpty()
						&& null == catalogueList.get(catalogueList.size() - 1)) {
					catalogueList.remove(catalogueList.size() - 1);
				}
				if(catalogueList!=null){
				msg.obj=catalogueList;
				}else{
					// A null parse result or a JSON syntax error is sent as what = -1, which the
					// handler does not treat as a catalogue.
					msg.what=-1;
				}
				}catch(JsonSyntaxException e){
					e.printStackTrace();
					msg.what=-1;
				}
				}
				handler.sendMessage(msg);
			}
			
		}.start();
		// 获取本地书签
		new Thread(){
			public void run() {
				Message msg=handler.obtainMessage();
				msg.what = 2;
				// Bookmarks are read from the local database for this book id on the worker
				// thread.
				msg.obj = new DaoColumn(BookCatalogueAndMarks.this, BookMarks.class).queryAllBookMarks(passBookId);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void checkUpdateCatalogue() {
		// Lists load first from local data regardless of any online update check below.
		getCatalogueAndMarks();
		if (!isLoaclFile) {
			BookUpdateReader update = new BookUpdateReader();
			update.init(this, passBookId);
			update.setmHandler(new HandlerUpdateChapter(update));
			// Needs both a network connection and a book state reported by BookUpdateReader; with
			// neither condition met, nothing further happens.
			if (update.isBookOnlineNull(passBookId)
					&& CommonUtil.getInstance().isConnectingToInternet(this)) {
				LogUtil.e("BookCatalogueAndMarks", "内置的书获取书籍的信息，下次再去check");
				// 查看内置的书获取书籍的信息
				 BookDownLoadRead downloadBook = new BookDownLoadRead();
				 downloadBook.init(BookCatalogueAndMarks.this, passBookId);
				// An absent stored phone number is sent as an empty string.
				String phoneNumber = "";
				if (StorageUtils.getUserLoginInfo(this,"user_phoneNumber") != null) {
					phoneNumber = StorageUtils.getUserLoginInfo(this,"user_phoneNumber");
				}
				String downloadTypeVaule = BusinessUtil.read_book_downloadtype[0];
				downloadBook.getBookInfo(phoneNumber,	passBookId, "1", "1", downloadTypeVaule);
			} else if (update.isBookOnlineType(passBookId)
					&& CommonUtil.getInstance().isConnectingToInternet(this)
					) {
				LogUtil.e("BookCatalogueAndMarks", "该书需要做check");
				update.checkOnlineChapterUpdate(passBookId);
			}

		} 
	}
	
	
	/**
	 * Receives the outcome of BookUpdateReader's update check on the UI thread; the reader
	 * instance is kept to act on the same book.
	 */
	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			this.mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 更新章节
				isUpdateCatalogulates=true;
				String fullUpDir = (String) msg.obj;
				try {
					CompressUtil.upzipFile(fullUpDir,
							StorageUtils.ONLINE_FILE_ROOT
									+ mBookUpdateReader.getBookId());
				} catch (IOException e1) {
					e1.printStackTrace();
					// On unzip failure the archive is kept and the lists are not reloaded.
					break;
				}
				StorageUtils.delete(new File(fullUpDir));
				mBookUpdateReader.updateOnlineBookShelfItems();
				BookCatalogueAndMarks.this
						.getCatalogueAndMarks(false);
				LogUtil.e("BookCatalogueAndMarks", "更新章节完成");
				break;
			case 1:
				// 下载章节
				mBookUpdateReader.actionDownLoadChapter();
				break;
			case 2:
				// 不需要更新
				LogUtil.e("BookCatalogueAndMarks", "不需要更新");
				break;
			// A failed check only logs; the catalogue already loaded from disk stays in use.
			case 22:
				// 取原目录
				LogUtil.e("BookCatalogueAndMarks",
						" 检查失败，取原目录");
				break;
			default:
				break;
			}
		}
	}
}
