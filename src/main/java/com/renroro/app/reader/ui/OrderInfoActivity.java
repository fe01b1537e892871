/*
 * Confirms a book or chapter purchase in a dialog-style screen. It reads the purchase data from
 * the launching intent and shows the name, chapter label, word count and price. Confirm either
 * broadcasts an insufficient-balance action with the purchase data and closes, or starts a prepaid
 * download through BookFreeRead or BookDownLoadRead. Close, the back key and the bottom bar
 * broadcast a cancel action, and the bottom bar also opens the download page. onCreate fills the
 * views only after reading the extras, since setBookBuyInfoView depends on them. While started,
 * the screen also finishes itself when a batch-download-end broadcast arrives.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.response.beans.BookBuyInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * 购买确认页面
 */
public class OrderInfoActivity extends Activity{
	private TextView bookname_tv;
	private TextView booktype_tv;
	private TextView bookprice_tv;
	private TextView booknumber_tv;
	/** 自动购买的说明 */
	private CheckBox auto_buy_tv;
	private LinearLayout auto_buy_l;
	private Button confim;
	private ImageView close;
	private TextView tvPriceText;
	private String buy_type;
	private BookBuyInfo mBookBuyInfo;
	/**
	 * Starts at "1". The checkbox toggles it between "1" and "0", and toBuy passes it unchanged to
	 * prePayedDownLoad.
	 */
	private String isAutoBuy = "1";
	private String price;
	private LinearLayout bottom_l;
	private boolean isAutoVis;
	private boolean isChapterRead;
	private Activity mContext;
	private String chapId;
	private BookDownLoadRead mBookDownLoadRead;
	private String maxChapterIndex;
	/** 用于判断当前是否来自批量下载页面的 **/
	private boolean isFromBatch;
	/** 用于判断本次请求订购的个数 **/
	private String chapNum;
	private boolean isChapTotalBuy;
	private boolean isFromReaderView;
	private String account_overage;
	
	String phonenumber = "";
	
	/**
	 * Registered in onStart and unregistered in onStop, so it only closes this screen while the
	 * screen is started.
	 */
	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.kongzhong.reader.batchdownActEnd".equals(action)) {
				OrderInfoActivity.this.finish();
			}
		}
	};
	/**
	 * Builds a BookDownLoadRead for the current book with type "3" and the download-page flag,
	 * then opens that page.
	 */
	private void bookDownloadChapter() {
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(OrderInfoActivity.this, mBookBuyInfo.bookId);
		mBookDownLoadRead.setType("3");
		mBookDownLoadRead.setToDownloadPage(true);
		mBookDownLoadRead.toDownloadPage();
	}
	private void confim() {
		// Balance and price are compared as doubles, so both must be numeric strings. Balance "5"
		// with price "12" broadcasts the failure action; balance "12" with price "12" is not less,
		// so it goes on to toBuy.
		if(Double.valueOf(account_overage) < Double.valueOf(price) ){
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.buyAndDown.money.faile");
			intent.putExtra("bookBuyInfo", mBookBuyInfo);
			intent.putExtra("buy_type", buy_type);
			intent.putExtra("isAutoVis", isAutoVis);
			intent.putExtra("isChapterRead", isChapterRead);
			sendBroadcast(intent);
			finish();
		} else {
			toBuy();
		}
	}
	private void getBookBuyInfo(){
		// Missing boolean extras default to false and missing string extras are null.
		mBookBuyInfo = (BookBuyInfo) getIntent().getSerializableExtra("bookBuyInfo");
		buy_type = getIntent().getStringExtra("buy_type");
		chapId = getIntent().getStringExtra("chapId");
		maxChapterIndex = getIntent().getStringExtra("maxChapterIndex");
		isAutoVis = getIntent().getBooleanExtra("isAutoVis", false);
		isChapterRead = getIntent().getBooleanExtra("isChapterRead", false);
		isFromBatch = getIntent().getBooleanExtra("isFromBatch", false);
		chapNum = getIntent().getStringExtra("chapNum");
		isChapTotalBuy = getIntent().getBooleanExtra("isChapTotalBuy", false);
		isFromReaderView = getIntent().getBooleanExtra("isFromReaderView", false);
	}
	private void initview() {
		auto_buy_l = (LinearLayout) findViewById(R.id.auto_buy_l);
		bottom_l = (LinearLayout) findViewById(R.id.bottom_l);
		bookname_tv = (TextView) findViewById(R.id.bookname_tv);
		booktype_tv = (TextView) findViewById(R.id.booktype_tv);
		bookprice_tv = (TextView) findViewById(R.id.bookprice_tv);
		booknumber_tv = (TextView) findViewById(R.id.booknumber_tv);
		auto_buy_tv = (CheckBox) findViewById(R.id.auto_buy_tv);
		confim = (Button) findViewById(R.id.confim);
		close = (ImageView) findViewById(R.id.close);
	}
	private void regitsterBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.batchdownActEnd");
		registerReceiver(messageBroadcast, filter);
	}
	private void setBookBuyInfoView(){
		if(mBookBuyInfo != null){
			bookname_tv.setText(mBookBuyInfo.bookName);
			
			if("3".equalsIgnoreCase(buy_type)){
				/** 单章节订购是要判断 chapid 是一个章节的还是多个章节的 **/
				if(mBookBuyInfo.chapId.contains("-") || mBookBuyInfo.chapId.contains("_")){
					// A multi-chapter id shows the first chapter name plus the count. For example,
					// chapId "101-105" with chapNum "5" shows the chapter name followed by "等5章".
					booktype_tv.setText(mBookBuyInfo.chapName + " "+"等"+chapNum+"章");
				}else{
					booktype_tv.setText(mBookBuyInfo.chapName);
				}
			}else if("2".equalsIgnoreCase(buy_type)){
				booktype_tv.setText("全本购买");
				// A whole-book purchase hides both the auto-buy row and the bottom bar. The
				// isAutoVis check below can still show the auto-buy row again.
				auto_buy_l.setVisibility(View.GONE);
				bottom_l.setVisibility(View.GONE);
			}
			
			//设置价格
			price = mBookBuyInfo.price;
			
			if(!TextUtils.isEmpty(mBookBuyInfo.wordNumber)){
				booknumber_tv.setText(mBookBuyInfo.wordNumber  + "字");
			}else{
				booknumber_tv.setText("");
			}
			if(!TextUtils.isEmpty(price)){
				bookprice_tv.setText(price + "书豆");
			}else{
				bookprice_tv.setText("");
			}
			
			//账户余额
			account_overage = mBookBuyInfo.account_overage;
			if(isAutoVis){
				auto_buy_l.setVisibility(View.VISIBLE);
			}
			// Runs last, so coming from the batch page always hides the bottom bar, whatever the
			// buy type.
			if(isFromBatch){
				bottom_l.setVisibility(View.GONE);
			}
		}
	}
	private void setOnlistener() {
		auto_buy_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					// 自动购买选中的状态
					isAutoBuy = "1";// 自动购买
				} else {
					isAutoBuy = "0";// 非自动购买

				}
			}
		});
		confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confim();
			}
		});
		
		bottom_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts cancel and finishes, then still opens the download page for this
				// book.
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
				sendBroadcast(intent);
				OrderInfoActivity.this.finish();
				bookDownloadChapter();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
				sendBroadcast(intent);
				OrderInfoActivity.this.finish();
			}
		});
	}
	private void toBuy(){
		String phoneNumber = "";
		if(StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null){
			phoneNumber = "";
		}else{
			phoneNumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		}
		
		// Defaults to format index 0. Each branch below keeps index 0 when its download check
		// returns true, otherwise it switches to index 1.
		String downloadFormat = BusinessUtil.read_book_downloadtype[0];
		// The loading dialog is opened here, and nothing in this class closes it.
		CommonUtil.getInstance().showLoadingDialog("请求中", OrderInfoActivity.this, null);
		
		// Chapter reading uses BookFreeRead with the chapter from mBookBuyInfo. The chapter-total
		// branch gives the reader the intent's chapId and max index, but sends mBookBuyInfo.chapId
		// to prePayedDownLoad. The plain branch uses mBookBuyInfo.chapId for both.
		if(isChapterRead){
			BookFreeRead mBookFreeRead = new BookFreeRead();
			mBookFreeRead.init(mContext, mBookBuyInfo.bookId);
			mBookFreeRead.setChapId(mBookBuyInfo.chapId);
			mBookFreeRead.setJump2Activity(true);
			mBookFreeRead.setHandler(mBookFreeRead.handler);
			if(mBookFreeRead.checkDownLoad()){
				downloadFormat = BusinessUtil.read_book_downloadtype[0];
			}else{
				downloadFormat = BusinessUtil.read_book_downloadtype[1];
			}
			mBookFreeRead.prePayedDownLoad(phoneNumber, mBookBuyInfo.bookId,mBookBuyInfo.chapId, isAutoBuy, downloadFormat);
		}else{
			if (isChapTotalBuy) {
				BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
				mBookDownLoadRead.init(mContext, mBookBuyInfo.bookId);
				mBookDownLoadRead.setChapId(chapId);
				mBookDownLoadRead.setMaxChapterIndex(maxChapterIndex);
				mBookDownLoadRead.setChapTotalBuy(true);
				mBookDownLoadRead.setFromReaderView(isFromReaderView);
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				if(mBookDownLoadRead.checkChpaterDownLoad()){
					downloadFormat = BusinessUtil.read_book_downloadtype[0];
				}else{
					downloadFormat = BusinessUtil.read_book_downloadtype[1];
				}
				mBookDownLoadRead.prePayedDownLoad(phoneNumber, mBookBuyInfo.bookId,mBookBuyInfo.chapId, isAutoBuy, downloadFormat);
			}else{
				BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
				mBookDownLoadRead.init(mContext, mBookBuyInfo.bookId);
				if("2".equalsIgnoreCase(buy_type)){
					// For a whole-book purchase, the reader gets setHint(true) before the download
					// starts.
					mBookDownLoadRead.setHint(true);
					
				}
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				mBookDownLoadRead.setChapId(mBookBuyInfo.chapId);
				mBookDownLoadRead.setMaxChapterIndex(maxChapterIndex);
				if(mBookDownLoadRead.checkChpaterDownLoad()){
					downloadFormat = BusinessUtil.read_book_downloadtype[0];
				}else{
					downloadFormat = BusinessUtil.read_book_downloadtype[1];
				}
				mBookDownLoadRead.prePayedDownLoad(phoneNumber, mBookBuyInfo.bookId,mBookBuyInfo.chapId, isAutoBuy, downloadFormat);
			}
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with AppManager before the layout is set.
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// The no-title feature is requested before setContentView. CommonUtil.setWindowAttributes
		// is applied after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_info_layout);
		CommonUtil.setWindowAttributes(this);
		initview();
		getBookBuyInfo();
		setBookBuyInfoView();
		setOnlistener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key broadcasts cancel, and the default handling then runs as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
			sendBroadcast(intent);
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart() {
		// Registers on every start to pair with the unregister in onStop.
		regitsterBroadCast();
		super.onStart();
	}


	@Override
	public void onStop() {
		try {
			// An exception from unregistering is swallowed, so onStop still reaches super.onStop.
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}
}
