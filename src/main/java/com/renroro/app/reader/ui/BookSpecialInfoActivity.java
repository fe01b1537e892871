/*
 * Shows one book topic: a header with cover image and description, then a list of the topic's
 * books that fills in batches of ten as the user scrolls. onCreate hashes the request address plus
 * the topic id into a cache key. It shows any cached response first, then always requests a fresh
 * copy. The network callbacks post to mLoadingDialogHandler, which rebuilds the screen through
 * initData. Later batches come through loadData and mHandler, which copy the next slice of mList
 * into _synList, the list the adapter shows.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookSpecialInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.SingleLayoutSpinfoListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookSpecialInfoActivity extends SwipeBackActivity 
{
	private Context mContext;
	private SwipeBackLayout mSwipeBackLayout;
	LinearLayout mLinearLayout;
	private TextView title_edit;
	private String title = "";
	/**
	 * Overwritten in onCreate by the "specialId" intent extra before any request or cache lookup
	 * uses it.
	 */
	private String specialId = "1231231";
	/**
	 * Message 0 means the request or its parsing failed, and 1 means a response is ready in
	 * mBookSpecialInfoResp. Either way the loading dialog opened by reflush is dismissed
	 * afterwards.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// http发生错误或解析数据发生错误
				// A failure with a cached copy already on screen leaves that copy visible; the
				// error panel appears only when nothing is cached.
				if (TextUtils.isEmpty(key) || !PocketreadingApplication.mApp.isExistDataCache(key)) {
					showError();
				}
				break;
			case 1:// http请求成功
				setBookInfo();
				dismissLoadingAndError();
				// mListView stays null when the first response had no books, because initData
				// returns before looking it up.
				if (mListView != null) {
					mListView.scrollTo(0, 0);
				}
				break;
			default:
				break;
			}
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	};
	LinearLayout mHeadRootView;
	private BookSpecialInfoResp mBookSpecialInfoResp;
	private SingleLayoutSpinfoListView mListView;
	/**
	 * mList holds every book of the current response, while _synList is the growing prefix the
	 * adapter displays.
	 */
	private List<BookInfo> mList = new ArrayList<BookInfo>();
	List<BookInfo> _synList = new ArrayList<BookInfo>();
	private SpecialListAdapter mAdapter;
	/**
	 * Batch size; index is the position in mList where the next batch starts.
	 */
	private int mCount = 10;
    private int index = 0;
	private static final int LOAD_DATA_FINISH = 10;// 加载更多
	private static final int REFRESH_DATA_FINISH = 11;// 刷新数据
	private static final int REMOVE_FOOTERVIEW = 12;// 删除footerView
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:// 完成主界面更新,拿到数据
				setMoreData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Only the load-more listener sends LOAD_DATA_FINISH, and it is registered after
				// mListView is assigned, so mListView is set here.
				mListView.onLoadMoreComplete();
				break;
			case REMOVE_FOOTERVIEW:// 移除FooterView
				if (mListView != null) {
					// Sent once _synList holds all of mList; disabling load-more stops further
					// onLoadMore calls.
					mListView.setCanLoadMore(false);
					View view = mListView.getmEndRootView();
					if (view != null && view.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.GONE);
						mListView.removeFooterView(view);
					}

				}
				break;
			default:
				break;
			}

		};
	};
	private static final int menu1 = 1;
	private String key_url = "http://reader.example/android2/book/getSpecialBookList.jsp?";
	/**
	 * MD5 of key_url plus specialId, built in onCreate; it names both the cache entry read here
	 * and the one written on success.
	 */
	private String key = "";
	TextView ItemText;
	ImageView  img;
	
	/**
	 * Needs mBookSpecialInfoResp and mListView already set. It runs only when the adapter is first
	 * created, so the header is added once. Later responses update img and ItemText in place.
	 */
	private void addHeadView() {
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeadRootView = (LinearLayout) flater.inflate(R.layout.bookspecialinfo_headview, null);
		img = (ImageView) mHeadRootView.findViewById(R.id.img);
		
		if(TextUtils.isEmpty(mBookSpecialInfoResp.specialCoverUrl)){
			img.setBackgroundResource(R.drawable.banner_bg);
		}else{
			new ImageLoaderLocal().loadDrawable(mBookSpecialInfoResp.specialCoverUrl, img);
		}
		ItemText = (TextView) mHeadRootView.findViewById(R.id.ItemText);
		ItemText.setText(mBookSpecialInfoResp.specialDescription);
		mListView.addHeaderView(mHeadRootView);
	}
	/**
	 * Every outcome ends in a message to mLoadingDialogHandler, so screen updates happen on the
	 * main thread.
	 */
	class BookSpecialListHomeResponseHandler extends CommonResponseHandler {

		public BookSpecialListHomeResponseHandler(Context context) {
			super(context);
		}

		/**
		 * 获取专题信息失败回调方法
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(0);

		}

		/**
		 * 获取专题信息成功回调方法
		 */
		@Override
		public void onSuccess(String content) {

			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookSpecialInfoResp = (BookSpecialInfoResp) parserGson(content, BookSpecialInfoResp.class);
			if (mBookSpecialInfoResp != null) {
				// A parsed response with no infocode counts as a failure.
				if (TextUtils.isEmpty(mBookSpecialInfoResp.getInfocode())) {
					mLoadingDialogHandler.sendEmptyMessage(0);

				} else {
					// Only the infocode "0000" is treated as success, and only then is the
					// response cached under key before the screen is rebuilt.
					if ("0000".equals(mBookSpecialInfoResp.getInfocode())) {
						PocketreadingApplication.mApp.saveObject(mBookSpecialInfoResp, key);
						mLoadingDialogHandler.sendEmptyMessage(1);
					} else {
						mLoadingDialogHandler.sendEmptyMessage(0);
					}

				}
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		};
	}



	private class SpecialListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SpecialListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * Counts _synList rather than mList, so the list shows only the batches loaded so far.
		 */
		public int getCount() {
			return _synList.size();
		}

		public Object getItem(int position) {
			return _synList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}

			// Rows are recycled: a reused convertView keeps its ViewHolder in the tag, so
			// findViewById runs only for newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.book_item_layout, null);
				convertView.setClickable(false);
				holder = new ViewHolder();
				holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
				convertView.setTag(holder);
			} else {
				convertView.setClickable(false);
				holder = (ViewHolder) convertView.getTag();
			}

			BookInfo bookInfo = _synList.get(position);

			// A recycled row may still show the previous book's cover, so the drawable is cleared
			// before the placeholder background is set.
			if (TextUtils.isEmpty(bookInfo.bookCoverUrl)) {
				holder.ivCover.setImageDrawable(null);
				holder.ivCover.setBackgroundResource(R.drawable.cover_loading);
			} else {
				new ImageLoaderLocal().loadDrawable(bookInfo.bookCoverUrl, holder.ivCover);
			}
			if (!TextUtils.isEmpty(bookInfo.bookName)) {
				holder.tvName.setText(bookInfo.bookName);
			} else {
				holder.tvName.setText("");
			}
			if (!TextUtils.isEmpty(bookInfo.bookAuthor)) {
				holder.tvAuthor.setText(bookInfo.bookAuthor);
			} else {
				holder.tvAuthor.setText("");
			}
			if (!TextUtils.isEmpty(bookInfo.bookDescription)) {
				holder.tvDes.setText(bookInfo.bookDescription);
			} else {
				holder.tvDes.setText("");
			}

			return convertView;
		}

	}
	static private class ViewHolder {
		private ImageView ivCover;
		private TextView tvName;
		private TextView tvAuthor;
		private TextView tvDes;
	}

	private void dismissLoadingAndError() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);
	}

	private void showLoading() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.VISIBLE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);
	}

	private void showError() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.VISIBLE);
	}

	private void setOnRetry() {
		Button btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getBookSpecialInfo();
			}
		});
	}
	private void setOnGoBookShelf() {
		Button btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
		btnGo2BookShelf.setVisibility(View.GONE);

		btnGo2BookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * The request is started from a new thread. When offline, the error panel appears only if
	 * there is no cached copy; otherwise a toast is shown and the cached copy stays.
	 */
	private void getNewData() {
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookSpecialInfo(new BookSpecialListHomeResponseHandler(mContext), mContext, specialId);
				}
			}).start();
		} else {
			if (TextUtils.isEmpty(key) || !PocketreadingApplication.mApp.isExistDataCache(key)) {
				showError();
			}else{
				Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Cache first, then network: a cached response is shown at once through message 1. A fresh
	 * request always follows and, on success, redraws the screen a second time.
	 */
	public void getBookSpecialInfo() {

		if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookSpecialInfoResp = (BookSpecialInfoResp) PocketreadingApplication.mApp
					.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
			getNewData();

	}


	public void initDateActivity() {
			getBookSpecialInfo();
	}

	private void setBookInfo() {
		initData();
	}
	
	/**
	 * Runs for each response, cached or fresh. It resets the paging state and shows the first
	 * batch. It wires up the list view and header only on the first run that has books.
	 */
	private void initData(){
		((TextView)findViewById(R.id.title_edit)).setText(mBookSpecialInfoResp.specialTitle);
		index = 0;
	   	mList.clear();
	   	_synList.clear();
	   	mList = mBookSpecialInfoResp.specialChildList;
	   	if (mList == null) {
	   		mList = new ArrayList<BookInfo>();
	   	}
	   	
	   	
	   	// The first batch is copied before mListView is looked up. A REMOVE_FOOTERVIEW posted here
	   	// is handled only after initData returns, so it overrides the setCanLoadMore(true) further
	   	// down.
	   	setMoreData();
	       // An empty topic shows a toast and notifies any existing adapter so rows from a
	       // previous response disappear.
	       if(mList == null || mList.size()==0){
				Toast.makeText(mContext, "暂无专题内容", Toast.LENGTH_SHORT).show();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return;
			}
			mListView = (SingleLayoutSpinfoListView) findViewById(R.id.mSpecialListView);
			mListView.setSelector(getResources().getDrawable(R.drawable.btn_book_item_d));
			
			// The adapter is null on the first response with books. Later responses reuse it and
			// scroll back to the top.
			if(mAdapter == null){
				addHeadView();
				mAdapter = new SpecialListAdapter(this);
				mListView.setAdapter(mAdapter);
			}else{
				
				if(TextUtils.isEmpty(mBookSpecialInfoResp.specialCoverUrl)){
					if(img != null){
						img.setBackgroundResource(R.drawable.banner_bg);
					}
				}else{
					new ImageLoaderLocal().loadDrawable(mBookSpecialInfoResp.specialCoverUrl, img);
				}
				if(ItemText != null){
					ItemText.setText(mBookSpecialInfoResp.specialDescription);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 位置0为头部视图
					if(position!=0){
						PocketreadingApplication.cc = "";
						Intent it = new Intent(mContext, BookInfoActivity.class);
						it.putExtra("bookId", _synList.get(position-1).bookId);
						startActivity(it);
					}
					
				}
			});

		    // 自动加载更多；
		    mListView.setOnLoadListener(new SingleLayoutSpinfoListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					
					// Argument 1 selects LOAD_DATA_FINISH in loadData, which appends the next
					// batch.
					loadData(1);
				}
			});
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true); 
			// 当数据刷新完成后，将焦点移动到第一条
			mListView.setMoveToFirstItemAfterRefresh(true);
			mListView.setDoRefreshOnUIChanged(true);
			

	}
	
	/**
	 * 异步线程中发消息，由mHandler在主线程中刷新数据
	 * 
	 * @param what
	 */
	public void loadData(final int what) {
		// The batch is appended by mHandler on the main thread, just before the adapter is notified.
		new Thread() {
			public void run() {
				if (what == 0) {
					Message msg = mHandler.obtainMessage(REFRESH_DATA_FINISH,
							null);
					mHandler.sendMessage(msg);
				} else if (what == 1) {
					Message msg = mHandler.obtainMessage(
							LOAD_DATA_FINISH, null);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * 分批加载数据
	 * 
	 * */
	private void setMoreData() {
        // Copies up to mCount items starting at index. With 23 books and mCount 10, calls add
        // items 0–9, then 10–19, then 20–22. After the third call _synList holds 23, so
        // REMOVE_FOOTERVIEW is sent. An empty mList sends it on the first call.
        for ( int i = index; i < index + mCount; i++ ) {
            if ( i <= mList.size() - 1) {
                _synList.add( mList.get(i) );
            } else {
                break;
            }
        }
        // index advances by a full batch even when fewer items were left, which is harmless
        // because no later batch is loaded once all items are shown.
        index += mCount;
        if( _synList.size() >= mList.size()){
        	mHandler.sendEmptyMessage(REMOVE_FOOTERVIEW);
        }

    }
	
	
	/**
	 * Menu refresh: skips the cache and goes straight to the network. The dialog shown here is
	 * closed by mLoadingDialogHandler when the response or failure message arrives.
	 */
	private void reflush() {
		if (CommonUtil.isConnectingToInternet(mContext)) {
			CommonUtil.getInstance().showLoadingDialog("加载数据中...", this, null);
				getNewData();
		} else {
			Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// 通过反射设置隐藏标志，使菜单键可用
		try {Window window = getWindow();
        window .addFlags( WindowManager.LayoutParams. class
                .getField ( "FLAG_NEEDS_MENU_KEY" ).getInt( null )); }
        catch (NoSuchFieldException e){}
        catch(IllegalAccessException e){}
		mContext = this;
		specialId = getIntent().getStringExtra("specialId");
		// The key must be built before initDateActivity, since the cache lookup in
		// getBookSpecialInfo reads it.
		key = key_url + specialId;
		key = Md5Util.getMD5Str(key);
		setContentView(R.layout.bookspecialinfo_layout);
		mLinearLayout = (LinearLayout) findViewById(R.id.bookstore_main_id);
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText(title);
		findViewById(R.id.more_btn).setVisibility(View.GONE);
		// The loading panel stays up until message 1 hides it, or until showError replaces it.
		showLoading();
		initDateActivity();
		setOnRetry();
        setOnGoBookShelf();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, menu1, 0, "刷新专题");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Matches the single item added in onCreateOptionsMenu with id menu1.
		case menu1:
			reflush();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
