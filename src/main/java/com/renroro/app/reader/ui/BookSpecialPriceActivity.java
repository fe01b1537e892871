/*
 * Builds a screen of discounted books from one server response, showing a cached copy first and
 * then replacing it with fresh data. onCreate hashes the request address into a cache key and
 * shows the loading overlay. getBookSpricHome then posts any cached response to
 * mLoadingDialogHandler and always starts a network fetch. BookSpriceResponseHandler saves a
 * successful reply under the same key and posts message 1, or posts message 0 on failure. Message
 * 1 makes setBookInfo rebuild the container with a featured countdown book, discount grids and a
 * free-book list. The featured book's read and claim buttons depend on the static
 * CustomDigitalClock.distanceTime and on the shelf state from BookCollectRead, which onResume
 * checks again.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookSpriceDItemResp;
import com.renroro.app.reader.response.beans.BookSpriceFItemResp;
import com.renroro.app.reader.response.beans.BookSpriceHomeResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.view.CustomDigitalClock;

import java.lang.reflect.Field;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 
 * 特价书籍页面
 * 
 */
public class BookSpecialPriceActivity extends SwipeBackActivity {

	/**
	 * Item id of the single "refresh" menu entry; onOptionsItemSelected matches on it to call
	 * reflush.
	 */
	private static final int menu1 = Menu.FIRST;
	
	private SwipeBackLayout mSwipeBackLayout;
	/** 当前特价书籍的id */
	private String bookId = "35448137";
	/** 上下文 */
	private Context mContext;

	/** 返回的特价相关结果 */
	private BookSpriceHomeResp mBookSpriceHomeResp;
	
	/** 书籍收藏与下载 */
	private BookCollectRead mBookCollectRead;
	
	private TextView title_edit ;

	/** 父视图线性布局 */
	LinearLayout mLinearLayout;

	/** 加载数据的handler */
	private Handler mLoadingDialogHandler = new Handler() {
		// The Handler is created as a field initializer while the activity is constructed on the
		// main thread, so these messages run there. That lets the network callback trigger view
		// changes safely. what 0 means loading failed; what 1 means mBookSpriceHomeResp holds data
		// to render.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载失败
			case 0:
				// A failure only shows the error page when nothing is cached. With a cached copy,
				// the content already drawn from the cache stays visible and only the dialog below
				// is dismissed.
				if (TextUtils.isEmpty(key)
						|| !PocketreadingApplication.mApp
								.isExistDataCache(key)) {
					showError();
				}
				break;
			case 1:
				setBookInfo();
				dismissLoadingAndError();
				// After a refresh the rebuilt content starts at the top instead of at the old
				// scroll offset.
				s_base.scrollTo(0, 0);
				break;
			default:
				break;
			}
			// Runs for both outcomes, so the dialog opened by reflush always closes. This includes
			// the early message 1 sent for cached data.
			CommonUtil.getInstance().dismissLoadingDialog();

		}
	};
	/** 特价bookInfo */
	BookInfo specialPriceBook;
	
	/**
	 * Featured-book view kept so onResume can update its claim button. It stays null until a
	 * response with a featured book has been rendered.
	 */
	View mBookInfoDataModule;
	
	/** scrollView */
	private ScrollView s_base;;
	
	/**
	 * Pixel height taken from a dimension resource in initGridViewParams; the float is truncated
	 * by the int cast.
	 */
	private int specialGridViewItemheight;
	
	/**
	 * Only its MD5 hash is used, as the cache key. The request itself is issued by
	 * RequestHttpClient.getBookSpriceHome, which is not passed this string.
	 */
	private String key_url = "http://books.example/android2/book/getSpecialPriceBook.jsp";
	
	/**
	 * Set in onCreate. Every cache read and check first tests that it is non-empty, so no lookup
	 * happens before the key exists.
	 */
	private String key = "";
	
	/**
	 * Featured book currently shown. The read and claim handlers, bookCollectRead and toRead all
	 * read this field, and a refresh replaces it.
	 */
	BookInfo bookInfoData;
	
	CustomDigitalClock timeClock;
	
	/**
	 * Absolute deadline in epoch milliseconds passed to the countdown clock. If remainingNum is
	 * empty it keeps its previous value, which starts at 0.
	 */
	long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		try {
			// The window flag is looked up by name through reflection. If the field is absent or
			// not accessible, both exceptions are swallowed and the window simply goes without the
			// flag.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			int needsMenuKey = field.getInt(null);
			getWindow().addFlags(needsMenuKey);
		} catch (NoSuchFieldException e) {
			// Ignore: the field may not exist on this platform
		} catch (IllegalAccessException e) {
		}
		// Must be assigned before initGridViewParams, which reads resources through mContext.
		mContext = this;
		// 初始化布局参数
		initGridViewParams();
		// Cache entries for this screen are stored and read under this hash, both in
		// getBookSpricHome and in the response handler.
		key = Md5Util.getMD5Str(key_url);
		// Every findViewById below, and in showLoading and setOnRetry, depends on this layout
		// being set first.
		setContentView(R.layout.bookspecialprice_layout);
		mLinearLayout = (LinearLayout) findViewById(R.id.bookstore_main_id);
		s_base = (ScrollView) findViewById(R.id.s_base);
		
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_edit = (TextView) findViewById(R.id.title_edit);
		title_edit.setText("特价");
		ImageView more_btn = (ImageView) findViewById(R.id.more_btn);
		more_btn.setImageResource(R.drawable.icon_search);
		more_btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		more_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchPageActivity.class);
				startActivity(intent);
			}
		});
		// 显示读取页面
		showLoading();
		// Starts the cache-then-network load while the loading overlay is visible; the retry
		// button reruns the same path.
		initDateActivity();
		setOnRetry();
		setOnGoBookShelf();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, menu1, 0, "刷新特价");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu1:
			reflush();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//刷新特价列表
	private void reflush(){
		// Online, it shows a blocking dialog and fetches; the handler closes the dialog on either
		// result. Offline, only a toast appears and the current content is left as it is.
		if(CommonUtil.isConnectingToInternet(mContext)){
			CommonUtil.getInstance().showLoadingDialog("加载数据中...", this, null);
			getNewData();
			return;
		}else{
		    Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The layout's go-to-bookshelf button is always hidden on this screen.
	 */
	private void setOnGoBookShelf() {
		Button btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
		btnGo2BookShelf.setVisibility(View.GONE);
	}

	public void initDateActivity() {
	    
		getBookSpricHome();
	}

	/** 获取特价的json数据，先展示缓存再请求新数据 */
	public void getBookSpricHome() {
		// The cached response is posted rather than rendered directly. Because the handler runs on
		// this same thread, setBookInfo runs after the current call returns. A cache hit therefore
		// draws the screen twice: once from the cache and again when fresh data arrives.
		if (!TextUtils.isEmpty(key)
				&& PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookSpriceHomeResp = (BookSpriceHomeResp) PocketreadingApplication.mApp
					.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
					
		}
		getNewData();
	}
	
	private void initGridViewParams(){
		specialGridViewItemheight = (int) mContext.getResources().getDimension(R.dimen.specialGridViewItemheight);
	}
	
	private void getNewData(){
		// The request runs on a new thread so the UI thread is not blocked, and results return
		// through mLoadingDialogHandler. Offline with a cache it only shows a toast; offline
		// without a cache it shows the error page.
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookSpriceHome(
							new BookSpriceResponseHandler(mContext), mContext);
				}
			}).start();
		} else {
			if (!TextUtils.isEmpty(key)
					&& PocketreadingApplication.mApp.isExistDataCache(key)) {
				Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
			} else {
				showError();
			}
		}
	}
	
	/** json解析的类 */
	class BookSpriceResponseHandler extends CommonResponseHandler {
		public BookSpriceResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// 加载失败
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtil.e("reader", t);
			// A reply is accepted only if it parses to a non-null object whose infocode equals
			// "0000". A parse failure or any other code posts message 0.
			BookSpriceHomeResp resp = (BookSpriceHomeResp) parserGson(t, BookSpriceHomeResp.class);
			if (resp != null
					&& !TextUtils.isEmpty(resp.getInfocode())
					&& "0000".equals(resp
							.getInfocode())) {
				mBookSpriceHomeResp = resp;
				// Saved before message 1 is posted, so the next launch can show this data while
				// offline.
				PocketreadingApplication.mApp.saveObject(mBookSpriceHomeResp,
						key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/***
     * 设置bookInfo
     * 
     */
    private void setBookInfo() {
        // Clears the container first so a refresh replaces the modules instead of adding more. The
        // order is fixed: the featured book, then each discount section in list order, then the
        // free-book module. For example, two sections plus a free block give four children.
        specialPriceBook = mBookSpriceHomeResp.specialPriceBook;
        mLinearLayout.removeAllViews();
        mLinearLayout.clearFocus();
        mLinearLayout.clearAnimation();
        if (specialPriceBook != null) {
            addBookInfoDataView(mLinearLayout, specialPriceBook);
        }
        List<BookSpriceDItemResp> specialPriceList = mBookSpriceHomeResp.specialPriceList;
        if(specialPriceList != null && specialPriceList.size() >0){
        	for(int i =0;i<specialPriceList.size();i++){
        		BookSpriceDItemResp bookSpriceDItemResp = specialPriceList.get(i);
        		addDicBookView(mLinearLayout,bookSpriceDItemResp);
        	}
        }
        BookSpriceFItemResp baoyueBook = mBookSpriceHomeResp.freePrice;
        if(baoyueBook != null){
        	addChannelView(mLinearLayout, baoyueBook);
        }
    }
    
	
    /****
     * 父视图栏目模块
     * 
     * @param mLinearLayout
     * @param bookInfoData
     */
	private void addBookInfoDataView(LinearLayout mLinearLayout, BookInfo bookInfoData) {
		// These fields outlive the method: the click listeners, onResume and bookCollectRead all
		// read them for the current featured book.
		this.bookInfoData = bookInfoData;
		this.bookId = this.bookInfoData.bookId;
		mBookInfoDataModule = getLayoutInflater().inflate(R.layout.book_sprice_data_layout,
				mLinearLayout, false);
		
		/** 书籍封面 */
		ImageView ivCover = (ImageView) mBookInfoDataModule.findViewById(R.id.ivCover);
		// Without a cover URL the image view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(bookInfoData.bookCoverUrl)) {
			ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
			mImageLoaderLocal.loadDrawable(bookInfoData.bookCoverUrl, ivCover);
		}
		
		/** 书籍名称 */
		TextView tvName = (TextView) mBookInfoDataModule
				.findViewById(R.id.tvName);
		/** 书籍作者 */
		TextView tvAuthor = (TextView) mBookInfoDataModule
				.findViewById(R.id.tvAuthor);
		/** 数量 */
		TextView tvNum = (TextView) mBookInfoDataModule
				.findViewById(R.id.tvNum);
		/**领取 **/
		TextView tvGet = (TextView) mBookInfoDataModule
				.findViewById(R.id.tvGet);
		/**时间 **/
		timeClock = (CustomDigitalClock) mBookInfoDataModule
				.findViewById(R.id.time);
		
		
		
		/** 书籍描述 */
		TextView tvDec = (TextView) mBookInfoDataModule
				.findViewById(R.id.tvDec);

		tvName.setText(bookInfoData.bookName);
		tvAuthor.setText(bookInfoData.bookAuthor);
		// The same raw string is shown here and parsed below as a remaining time in milliseconds.
		tvNum.setText(bookInfoData.remainingNum);
		
		// A value such as "3600000" gives an endTime one hour from now. A negative value marks the
		// claim label grey and "已过时" immediately. Text that does not parse as a long throws, and
		// endTime becomes 0.
		if (!TextUtils.isEmpty(bookInfoData.remainingNum)) {
			try {
				long millis = Long.valueOf(bookInfoData.remainingNum);
				if(millis<0){
					tvGet.setTextColor(Color.parseColor("#808080"));
					tvGet.setText("已过时");
				}
				endTime =millis+System.currentTimeMillis();
			} catch (Exception e) {
				endTime = 0;
			}
			
		}
		// The clock counts down to endTime. Its static distanceTime is what every read and claim
		// handler here checks to decide whether the offer has expired.
		timeClock.setEndTime(endTime);
		tvDec.setText(bookInfoData.bookDescription);
		
		TextView tvRead = (TextView) mBookInfoDataModule.findViewById(R.id.tvRead);
		tvRead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A remaining time of zero or less blocks reading, even when the book is already
				// on the shelf.
				if(CustomDigitalClock.distanceTime <= 0){
					Toast.makeText(mContext, "已经过时，无法阅读", Toast.LENGTH_SHORT)
				       .show();
					return;
				}
				// Adds the book to the shelf with progress 1 and not finished, then opens the
				// reader by bookId. bookType "1" marks it as monthly; "2", "3" or any other value
				// does not. toRead repeats this same sequence.
				if (bookInfoData != null) {
					PocketreadingApplication mPocketreadingApplication = (PocketreadingApplication) getApplication();
					String bookId = bookInfoData.bookId;
					String bookName = bookInfoData.bookName;
					String author = bookInfoData.bookAuthor;
					String cover = bookInfoData.bookCoverUrl;
					String des = StringUtils.changeDes(bookInfoData.bookDescription);
					boolean isFinish = false;
					int progress = 1;
					boolean isMonth = false;
					if ("2".equals(bookInfoData.bookType)
							|| "3".equals(bookInfoData.bookType)) {
						isMonth = false;
					} else if ("1".equals(bookInfoData.bookType)) {
						isMonth = true;
					}
					int totalCapter =0;
					if(!TextUtils.isEmpty(bookInfoData.catalogNum)){
						totalCapter = Integer.valueOf(bookInfoData.catalogNum);
					}
					mPocketreadingApplication
							.insertBook(bookId, bookName, author, progress,
									totalCapter, isMonth,cover, isFinish,
									des);
					Intent i = new Intent(getApplicationContext(),
							TurnPageActivity.class);
					i.putExtra("bookId", bookId);
					startActivity(i);
				}
			}
		});
		
		
		// Checks the shelf for the current bookId. An already collected book gets a grey "已收藏"
		// label whose click only shows a toast. Otherwise a click claims it through
		// bookCollectRead, unless it has expired.
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, bookId);
		
		if(mBookCollectRead.isBookShelfItemEx()){
			tvGet.setText("已收藏");
			tvGet.setTextColor(Color.parseColor("#808080"));
			tvGet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(CustomDigitalClock.distanceTime <= 0){
						Toast.makeText(mContext, "已经过时，无法领取", Toast.LENGTH_SHORT)
					       .show();
					}else{
						Toast.makeText(mContext, "已经领取,请到书架阅读", Toast.LENGTH_SHORT)
					       .show();
					}
				}
			});
		}else{
			tvGet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(CustomDigitalClock.distanceTime <= 0){
						Toast.makeText(mContext, "已经过时，无法领取", Toast.LENGTH_SHORT)
					       .show();
					}else{
						Toast.makeText(mContext, "已领取", Toast.LENGTH_SHORT)
						       .show();
						bookCollectRead();
					}
				}
			});
		}
		// Added while the container is still empty after removeAllViews, so it appears first.
		mLinearLayout.addView(mBookInfoDataModule);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onResume also runs before any data has arrived, when the module does not exist yet.
		if(mBookInfoDataModule != null){
			TextView tvGet = (TextView) mBookInfoDataModule
					.findViewById(R.id.tvGet);
			mBookCollectRead = new BookCollectRead();
			mBookCollectRead.init(mContext, bookId);
			// Runs again after returning from the reader or a claim. It can only switch the button
			// to the collected state, never back.
			if(mBookCollectRead.isBookShelfItemEx()){
				tvGet.setText("已收藏");
				tvGet.setTextColor(Color.parseColor("#808080"));
				tvGet.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CustomDigitalClock.distanceTime <= 0){
							Toast.makeText(mContext, "已经过时，无法领取", Toast.LENGTH_SHORT)
						       .show();
						}else{
							Toast.makeText(mContext, "已经领取,请到书架阅读", Toast.LENGTH_SHORT)
						       .show();
						}
					}
				});
			}
		}
	}
	
	 /** 打开终端开始从服务器下载图书 直接进入阅读 */
    private void bookCollectRead() {
        // A fresh BookCollectRead bound to the current bookId. The download starts at chapter "1",
        // with the catalog count as the highest chapter index.
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(mContext, bookId);
        String downloadchapid = "1";
        String userphone = "";
        String book_chaptername = "1";
        String book_chaptercount = String.valueOf(bookInfoData.catalogNum);
        mBookCollectRead.setChapId(downloadchapid);
        mBookCollectRead.setMaxChapterIndex(book_chaptercount);
        // The phone number stays empty when no login info is stored.
        if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") != null) {
            userphone = StorageUtils.getUserLoginInfo(mContext,
                    "user_phoneNumber");
        }
        String downloadtype = BusinessUtil.read_book_downloadtype[0];
        // Checked again at click time: if the book is already on the shelf, nothing is downloaded
        // and the reader is not opened.
        if (mBookCollectRead.isBookShelfItemEx()) {
            Toast.makeText(mContext, "已经领取,请到书架阅读", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The book directory is created before preDownLoad starts writing into it.
        mBookCollectRead.mkBookdir();
        mBookCollectRead.preDownLoad(userphone, bookId, downloadchapid,
                book_chaptername, downloadtype);
        
        // The reader opens right after the download is started, without waiting for it to finish.
        toRead();
    }
    
    private void toRead() {
		if (bookInfoData != null) {
			PocketreadingApplication mPocketreadingApplication = (PocketreadingApplication) getApplication();
			String bookId = bookInfoData.bookId;
			String bookName = bookInfoData.bookName;
			String author = bookInfoData.bookAuthor;
			String cover = bookInfoData.bookCoverUrl;
			String des = StringUtils.changeDes(bookInfoData.bookDescription);
			boolean isFinish = false;
			int progress = 1;
			boolean isMonth = false;
			if ("2".equals(bookInfoData.bookType)
					|| "3".equals(bookInfoData.bookType)) {
				isMonth = false;
			} else if ("1".equals(bookInfoData.bookType)) {
				isMonth = true;
			}
			int totalCapter =0;
			if(!TextUtils.isEmpty(bookInfoData.catalogNum)){
				totalCapter = Integer.valueOf(bookInfoData.catalogNum);
			}
			mPocketreadingApplication
					.insertBook(bookId, bookName, author, progress,
							totalCapter, isMonth,cover, isFinish,
							des);
			Intent i = new Intent(getApplicationContext(),
					TurnPageActivity.class);
			i.putExtra("bookId", bookId);
			startActivity(i);
		}
    }
	
	/**
	 * A section is added only when its discount list is non-empty; otherwise its title is not
	 * shown either.
	 */
	private void addDicBookView(LinearLayout mLinearLayout,BookSpriceDItemResp bookSpriceDItemResp){
		String specialPriceTitle = bookSpriceDItemResp.specialPriceTitle;
		
		View dicModule = getLayoutInflater().inflate(R.layout.book_sprice_dic_layout,
        		mLinearLayout, false);
		TextView tv = (TextView) dicModule.findViewById(R.id.editor_name);
		tv.setText(specialPriceTitle);
        final List<BookInfo> specialDiscountPriceList = bookSpriceDItemResp.specialDiscountPriceList;
        if(specialDiscountPriceList != null && specialDiscountPriceList.size() !=0){
        	int size = specialDiscountPriceList.size();
        	GridView gridView = (GridView) dicModule.findViewById(R.id.gridview);
            SpriceListAdapter spriceAdapter = new SpriceListAdapter(gridView,mContext,specialDiscountPriceList);
            gridView.setAdapter(spriceAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Before opening the detail page, the shared PocketreadingApplication.cc is
    				// set to the special-price value.
    				PocketreadingApplication.cc =Constant.CC_SPECIAL_PRICE;
    				BookInfo specialDiscountitem = specialDiscountPriceList.get(position);
    				//跳转到详情页
    				Intent intent = new Intent(mContext, BookInfoActivity.class);
    				intent.putExtra("bookId",  specialDiscountitem.bookId);
    				startActivity(intent);
    			}
    		});
            // The unconstrained measured height and the row count for three columns go only to the
            // log. For example, 7 books give hNum = 7/3 + 1 = 3.
            dicModule.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            Log.e("SpecialPrice", "gridview.getLayoutParams().mHeight:" +(dicModule.getMeasuredHeight()));
            int	hNum = (size % 3 == 0) ? (size / 3) : (size / 3) + 1;
            Log.e("SpecialPrice", "hNum:" + hNum);
            mLinearLayout.addView(dicModule);
        }
	
	}
	
	/**
	 * Holds the GridView so ViewHolder.update can reach neighbouring cells by child index.
	 */
	private class SpriceListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<BookInfo> mSpecialDiscountPriceList; 
        GridView gridView;
        public SpriceListAdapter(GridView gridView,Context context,List<BookInfo> specialDiscountPriceList) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
            this.gridView = gridView;
            this.mSpecialDiscountPriceList = specialDiscountPriceList;
        }

        @Override
        public int getCount() {
            return mSpecialDiscountPriceList.size();//return How many items are in the data set represented by this Adapter.
        }

        @Override
        public Object getItem(int position) {
            return mSpecialDiscountPriceList.get(position);//return Get the data item associated with the specified position in the data set.
        }

        @Override
        public long getItemId(int position) {
            return position;//Get the row id associated with the specified position in the list.
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(getCount() == 0)
                return null;
            //Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout file. When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters defined in the layout file.
            ViewHolder holder = null;
            
            // Standard view recycling: a new cell is inflated only when the GridView has none to
            // reuse. Otherwise the holder stored in its tag is reused, which saves repeated
            // findViewById calls.
            if(convertView == null){
            	convertView = mInflater.inflate(R.layout.sprice_girdview_item_layout, null);
                
            	holder = new ViewHolder();  
            	holder.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
            	holder.ItemText = (TextView)convertView.findViewById(R.id.ItemText);
            	holder.TvOprice = (TextView)convertView.findViewById(R.id.TvOprice);
            	holder.TvDprice = (TextView)convertView.findViewById(R.id.TvDprice);
            	 
            	//为view设置标签  
                convertView.setTag(holder);  
            }else{
            	//取出holder  
                holder = (ViewHolder) convertView.getTag();
            }
            
            BookInfo bookInfo = mSpecialDiscountPriceList.get(position);
            // An empty cover URL puts the loading placeholder as the background instead of
            // starting an image load.
            if(TextUtils.isEmpty(bookInfo.bookCoverUrl)){
            	holder.ItemImage.setBackgroundResource(R.drawable.cover_loading);
            }else{
            	ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
    			mImageLoaderLocal.loadDrawable(bookInfo.bookCoverUrl, holder.ItemImage);
            }
            
    		
    		if(!TextUtils.isEmpty(bookInfo.bookName)){
    			 holder.ItemText.setText(StringUtils.changeLajiBookname(bookInfo.bookName));
    		}
    		
    		if(!TextUtils.isEmpty(bookInfo.bookOriginalPirce)){
    			 holder.TvOprice.setText(bookInfo.bookOriginalPirce+"书豆");
    			 // The strike-through flag is set on the view's own Paint, so it stays on that
    			 // recycled cell.
    			 holder.TvOprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间线
    		}
    		
    		// Names shorter than 6 characters get a trailing newline after the discount price,
    		// which adds one line of height to that cell. Names of 6 or more characters get no
    		// newline.
    		if(!TextUtils.isEmpty(bookInfo.bookDiscountPirce)){
    			if(bookInfo.bookName != null && bookInfo.bookName.length()>=6){
    				holder.TvDprice.setText(bookInfo.bookDiscountPirce+"书豆");
   			     }else{
   			    	holder.TvDprice.setText(bookInfo.bookDiscountPirce+"书豆\n");
   			     }
    		}
    		// These tags carry the cell's position and the cell view itself to the layout listener
    		// in ViewHolder.update.
    		holder.TvOprice.setTag(position);
    		holder.TvDprice.setTag(convertView);
    		
    		
            return convertView;
        }
        private class ViewHolder{
            private ImageView ItemImage;//展示图片
            private TextView ItemText;//展示书名
            private TextView TvOprice;//展示原价
            private TextView TvDprice;//展示折扣价
            /**
             * On each global layout, a cell at an odd position (1, 3, 5…) compares its height with
             * the child at position − 1. Whichever of the pair is shorter gets new FILL_PARENT ×
             * WRAP_CONTENT params. getChildAt indexes visible children, so position 3 is paired
             * with child 2 only while the grid starts at position 0.
             */
            public void update(){
            	ItemText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						//设置两列价格布局，高度一致
						int position = (Integer) TvOprice.getTag();
						if( position > 0 && (position % 2 == 1) ){
							View view = (View) TvDprice.getTag();
							int h1 = view.getHeight();
							View view2 = gridView.getChildAt(position - 1);
							int h2 = view2.getHeight();
							
							if(h1 > h2){
								view2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
							}else if(h1 < h2){
								view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
							}
						}
					}
				});
            }
           
        }

    }
	
	/**
	 * Builds the free-book block with a title, a "更多" label and a vertical list of rows. The block
	 * is added even when its list is empty, but then it has no rows and its more button gets no
	 * listener.
	 */
	private void addChannelView(LinearLayout mLinearLayout,BookSpriceFItemResp book){
		if(book != null){
			String title = book.freePriceTitle;
			final String labelId = book.freePriceType;
			final List<BookInfo> channelList = book.freePriceList;
    		final View baoyueView = getLayoutInflater().inflate(R.layout.channel_module,
    				mLinearLayout, false);

    		TextView tvTitle = (TextView) baoyueView
    				.findViewById(R.id.title_id);
            tvTitle.setText(title);
            TextView tvMore = (TextView) baoyueView
    				.findViewById(R.id.promotion_content2_tv1);
            tvMore.setText("更多");
            /** 内部书籍列表 */
            if((channelList != null) && (channelList.size() >0)){
            	LinearLayout gridView = (LinearLayout) baoyueView
        				.findViewById(R.id.channel_content);
                // Null entries are skipped entirely, without a row or a separator.
                for (int j = 0; j < channelList.size(); j++) {
                    // 布局容器
					final BookInfo mBookInfo = channelList.get(j);
					final View newLayout = getLayoutInflater().inflate(
							R.layout.book_item_layout, mLinearLayout, false);

					if (mBookInfo != null) {
						/** 书籍封面 */
						ImageView ivCover = (ImageView) newLayout
								.findViewById(R.id.ivCover);
						if (!TextUtils.isEmpty(mBookInfo.bookCoverUrl)) {
							ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
							mImageLoaderLocal.loadDrawable(mBookInfo.bookCoverUrl,
									ivCover);
						}
						/** 书籍名称 */
						TextView tvName = (TextView) newLayout
								.findViewById(R.id.tvName);
						if (!TextUtils.isEmpty(mBookInfo.bookName)) {
							tvName.setText(mBookInfo.bookName);
						}
						/** 书籍作者 */
						TextView tvAuthor = (TextView) newLayout
								.findViewById(R.id.tvAuthor);
						if (!TextUtils.isEmpty(mBookInfo.bookAuthor)) {
							tvAuthor.setText(mBookInfo.bookAuthor);
						}
						/** 书籍描述 */
						TextView tvDec = (TextView) newLayout
								.findViewById(R.id.tvDes);
						if (!TextUtils.isEmpty(mBookInfo.bookDescription)) {
							tvDec.setText(mBookInfo.bookDescription);
						}
						newLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										BookInfoActivity.class);
								intent.putExtra("bookId", mBookInfo.bookId);
								startActivity(intent);
								// Detail pages open with a slide-in-from-right animation while
								// this screen stays in place.
								overridePendingTransition(R.anim.in_from_right,
										R.anim.keep);
							}
						});
						
						 gridView.addView(newLayout);
		       	         // A separator goes between rows but not after the last one. For 3 books
		       	         // that gives row, line, row, line, row.
		       	         if(j != channelList.size()-1){
		       	        	 gridView.addView(getLineView());
		       	         }
					}
				}
			       // The more button opens a paged list filtered by this module's freePriceType,
			       // passed as labelId.
			       LinearLayout more_btn = (LinearLayout) baoyueView.findViewById(R.id.channel_more_btn);
			       more_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, TestViewPagerActivity.class);
				    		intent.putExtra("labelId", labelId);
				    		startActivity(intent);
				    		overridePendingTransition(R.anim.in_from_right, R.anim.keep);
						}
					});
            }
				mLinearLayout.addView(baoyueView);
		}
	}
	
	/**
	 * Inflates a new separator on each call, because one View instance can only be attached to a
	 * single parent.
	 */
	private View getLineView() {
		View lineview = getLayoutInflater().inflate(R.layout.line_layout, null,
				false);
		return lineview;
	}

	/**
	 * 错误页面展示
	 * 
	 */
	private void showError() {
		// Hides the loading overlay and shows the error overlay that holds the retry button.
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);

		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示加载栏
	 */
	private void showLoading() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.VISIBLE);

		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);

	}

	/**
	 * 设置点击重试事件
	 */
	private void setOnRetry() {
		Button btnRetry = (Button) findViewById(R.id.btnRetry);
		// Retry shows the loading overlay again and reruns the full cache-then-network load, not
		// just the network request.
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				getBookSpricHome();
			}
		});
	}

	/**
	 * 隐藏加载栏和错误页面
	 */
	private void dismissLoadingAndError() {
		// Called after each successful render, so neither overlay covers the content.
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);

		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);

	}
}
