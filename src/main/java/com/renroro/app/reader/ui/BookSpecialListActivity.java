/*
 * Shows a paged list of book specials. onCreate shows the loading panel and calls
 * getBookSpecialListHome. When online, that runs the request on a worker thread; when offline, it
 * reads a cached copy stored under key, which is derived from key_url. Either way the outcome
 * reaches the main thread through mLoadingDialogHandler, where 0 shows the error panel and 1
 * builds the list. initData takes the full response list into mList, and setMoreData copies it
 * page by page into _synList, which the adapter and click listener read. Reaching the list end
 * calls loadData(1), which appends the next page.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookSpecialListHomeResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookSpecialListActivity extends SwipeBackActivity {

	private Context mContext;
	private SwipeBackLayout mSwipeBackLayout;
	private TextView title_edit;
	private String title = "专题";
	private SpecialListAdapter mAdapter;
	private SingleLayoutListView mListView;
	LinearLayout mLinearLayout;

	private BookSpecialListHomeResp mBookSpecialListHomeResp;
	/**
	 * Holds the full response list; initData replaces it, and it may become null when the response
	 * carries no list.
	 */
	private List<SpecialDataInfoResp> mList = new ArrayList<SpecialDataInfoResp>();
	/**
	 * The rows shown so far, always a prefix of mList; adapter positions and click positions index
	 * into this list, not mList.
	 */
	List<SpecialDataInfoResp> _synList = new ArrayList<SpecialDataInfoResp>();
	private static final int LOAD_DATA_FINISH = 10;

	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * Created with the activity on the main thread, so messages sent from the network thread are
	 * handled where views may be touched.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				showError();
				break;
			case 1:
				setBookInfo();
				dismissLoadingAndError();
				break;
			}
		};
	};

	private void dismissLoadingAndError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	private void initData() {
		// If this is null or empty, setMoreData adds nothing and the else branch shows a toast; no
		// adapter or listeners are set then.
		mList = mBookSpecialListHomeResp.specialDataList;
		setMoreData();
		if (mList != null && mList.size() != 0) {

			mAdapter = new SpecialListAdapter(this);
			mListView = (SingleLayoutListView) findViewById(R.id.mSpecialListView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, BookSpecialInfoActivity.class);
					// Reads _synList so the position matches the row the user tapped.
					intent.putExtra("specialId", _synList.get(position).specialId);
					startActivity(intent);
				}
			});
			mListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
				public void onLoadMore() {
					loadData(1);
				}
			});
			// Auto load-more makes reaching the last row trigger onLoadMore without a tap.
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true);
			mListView.setMoveToFirstItemAfterRefresh(true);
			mListView.setDoRefreshOnUIChanged(true);

		} else {
			Toast.makeText(mContext, "暂无专题", Toast.LENGTH_SHORT).show();
		}
	}

	private void setBookInfo() {
		initData();
	}

	/**
	 * Page size and the offset in mList where the next page starts.
	 */
	private int mCount = 10;
	private int index = 0;

	private void setMoreData() {
		if (mList == null) {
			return;
		}
		// 向数组中添加10条数据
		for (int i = index; i < index + mCount; i++) {
			// Stops at the end of mList. Example with 23 items: calls at index 0, 10 and 20 copy
			// 10, 10 and 3 items; a fourth call copies nothing.
			if (i > mList.size() - 1) {
				break;
			}
			_synList.add(mList.get(i));
		}

		// Advances by a full page even when fewer items were copied, so later calls stay past the
		// end.
		index += mCount;// 改变截取的下标
	}

	/**
	 * Finishes a load-more on the main thread: append the next page, refresh the adapter, then
	 * clear the list's loading state. Any other what, including REFRESH_DATA_FINISH, is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				setMoreData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Clears the list's loading state so it can ask for another page; mListView exists
				// here because the load-more listener is only set after it is assigned.
				mListView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	private void setOnGoBookShelf() {
		Button button = (Button) findViewById(R.id.btnGo2BookShelf);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setOnRetry() {
		Button button = (Button) findViewById(R.id.btnRetry);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the panels before the fetch so a new failure can show the error panel
				// again.
				showLoading();
				getBookSpecialListHome();
			}
		});
	}

	private void showError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	public void getBookSpecialListHome() {
		// The request runs off the main thread; the response handler reports back through
		// mLoadingDialogHandler.
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {
				public void run() {
					RequestHttpClient.getInstance().getBookSpecialListHome(new BookSpecialListHomeResponseHandler(mContext), mContext);
				}
			}).start();
		} else {
			// key is empty only before onCreate assigns it; without a key or a cached entry the
			// error panel shows at once.
			if (!TextUtils.isEmpty(key)) {
				if (PocketreadingApplication.mApp.isExistDataCache(key)) {
					String mTempKey = key;
					// Reads the cache on the calling thread, then takes the same path as a network
					// success.
					mBookSpecialListHomeResp = (BookSpecialListHomeResp) PocketreadingApplication.mApp.readObject(mTempKey);
					mLoadingDialogHandler.sendEmptyMessage(1);
				} else {
					showError();
				}
			} else {
				showError();
			}
		}
	}

	public void initDateActivity() {
		getBookSpecialListHome();
	}

	/**
	 * Type 1 posts LOAD_DATA_FINISH, whose handler appends the next page on the main thread. Type 0
	 * only posts REFRESH_DATA_FINISH. Other values post nothing.
	 */
	public void loadData(final int type) {
		// Only posts a message; mHandler does the work on the main thread, where the adapter and
		// list may be changed.
		new Thread() {
			public void run() {
				if (type == 0) {
					Message msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, null);
					mHandler.sendMessage(msg);
				} else if (type == 1) {
					Message msg = mHandler.obtainMessage(LOAD_DATA_FINISH, null);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(BookSpecialListActivity.this);
		mContext = this;

		// Must run before initDateActivity so the offline cache lookup and the later save use the
		// same key.
		key = Md5Util.getMD5Str(key_url);
		setContentView(R.layout.bookspeciallist_layout);
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText(title);

		ImageView searchview = (ImageView) findViewById(R.id.more_btn);
		searchview.setImageResource(R.drawable.icon_search);
		searchview.setBackgroundColor(getResources().getColor(R.color.transparent));
		searchview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iIntent = new Intent();
				iIntent.setClass(mContext, SearchPageActivity.class);
				startActivity(iIntent);

			}
		});

		// Loading state goes up first; the offline branch may replace it with the error panel
		// right away.
		showLoading();
		initDateActivity();
		setOnRetry();
		setOnGoBookShelf();

	}

	private class SpecialListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpecialListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return _synList.size();
		}

		@Override
		public Object getItem(int position) {
			return _synList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.special_list_item, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.mName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SpecialDataInfoResp mInfoResp = _synList.get(position);

			// A recycled row may still have a request for its previous item; cancelling it keeps a
			// late image off this row.
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			// 设置封面
			holder.mImage.setTag(mInfoResp.specialCoverUrl);
			// The placeholder shows until the image arrives, or for good when the URL is empty.
			holder.mImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.cover_loading));
			if (!TextUtils.isEmpty(mInfoResp.specialCoverUrl)) {
				holder.imageRequest = RequestManager.loadImage(mInfoResp.specialCoverUrl, RequestManager.getImageListener(holder.mImage, null, null));
			}
			// 设置专题名
			if (!TextUtils.isEmpty(mInfoResp.specialTitle)) {
				holder.mName.setText(mInfoResp.specialTitle);
			} else {
				// Cleared explicitly because a recycled row still holds the previous item's text.
				holder.mName.setText("");
			}

			if (!TextUtils.isEmpty(mInfoResp.specialDescription)) {
				holder.tvContent.setText(mInfoResp.specialDescription);
			} else {
				holder.tvContent.setText("");
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mName;
		private TextView tvContent;
		public ImageLoader.ImageContainer imageRequest;
	}

	class BookSpecialListHomeResponseHandler extends CommonResponseHandler {

		public BookSpecialListHomeResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookSpecialListHomeResp = (BookSpecialListHomeResp) parserGson(content, BookSpecialListHomeResp.class);
			// Anything other than a parsed response whose info code equals "0000" counts as a
			// failure.
			if (mBookSpecialListHomeResp == null || TextUtils.isEmpty(mBookSpecialListHomeResp.getInfocode()) || !"0000".equals(mBookSpecialListHomeResp.getInfocode())) {
				mLoadingDialogHandler.sendEmptyMessage(0);
				return;
			}
			// Only accepted responses are cached, so the offline path reads the last good list.
			PocketreadingApplication.mApp.saveObject(mBookSpecialListHomeResp, key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}

	}

	private String key_url = "http://reader.app.example/android2/book/getSpecialList.jsp";
	/**
	 * Empty until onCreate derives it from key_url.
	 */
	private String key = "";

}
