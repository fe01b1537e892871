/*
 * Fetches the signed-in user's cloud book list, shows it five books at a time in a pull-to-refresh
 * list, and lets the user download each book through a download service. The sync request runs on
 * a worker thread; its response handler stores the full list in mList and posts to
 * mLoadingDialogHandler, which pages the first slice into _synList and binds the adapter in
 * initData. Per-row download state is shared through three maps keyed by list position or download
 * URL: statue, childViewList and map. Broadcasts from the download service move a row through
 * waiting, progress and finished states, then unzip the archive under the online root and fetch
 * book details to place the book on the shelf. Both receivers are live only between onStart and
 * onStop.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookInfoHomeItemResp;
import com.renroro.app.reader.response.beans.BookInfoHomeResp;
import com.renroro.app.reader.response.beans.SynBookListInfoResp;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutHeadListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CloudSynBookActivity extends SwipeBackActivity {

	private SingleLayoutHeadListView mListView;

	private CloudListAdapter mAdapter;
	private Context mContext;
	/**
	 * Last parsed sync response; written by SynCloudBookResponseHandler and read right after
	 * parsing.
	 */
	private SynBookListInfoResp mSynBookListInfoResp;
	private BookInfoHomeResp mBookInfoHomeResp;
	/**
	 * Entries of the last book-detail response; their type field decides how each one feeds
	 * mBookInfo.
	 */
	List<BookInfoHomeItemResp> mbookInfoList;
	private BookCollectRead mBookCollectRead;
	/**
	 * Book assembled from a detail response: the type 1 entry supplies the object and a type 2
	 * entry patches its catalogNum.
	 */
	private BookInfo mBookInfo;
	private SwipeBackLayout mSwipeBackLayout;
	private TextView ver_name;
	/**
	 * Set in onCreate so the first onRefresh callback only closes the refresh indicator instead of
	 * syncing again.
	 */
	private boolean isFirstRefresh;

	/**
	 * Created as a field, so it posts to the thread that builds the activity. Message 1 means the
	 * sync succeeded and 0 means no usable data; both close the loading dialog.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Resetting index makes setMoreData clear _synList and start again from the first
				// page before initData binds it.
				index = 0;
				setMoreData();
				initData();
				CommonUtil.getInstance().dismissLoadingDialog();
				break;
			case 0:
				Toast.makeText(mContext, "无同步数据", Toast.LENGTH_SHORT).show();
				CommonUtil.getInstance().dismissLoadingDialog();

				break;
			}
		}
	};

	/**
	 * Visible slice of mList. The adapter reads only this list, so every row position is an index
	 * into it.
	 */
	List<BookInfo> _synList = new ArrayList<BookInfo>();

	/**
	 * Maps a position to the row view currently bound to it, so broadcasts can update a row
	 * directly. A position whose row is not bound has no entry, or a stale one is removed in
	 * getView.
	 */
	HashMap<Integer, View> childViewList = new HashMap<Integer, View>();
	/**
	 * Local book table; a non-null queryById result marks a book as already downloaded.
	 */
	DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);

	/**
	 * Page size: each setMoreData call appends at most this many books.
	 */
	private int mCount = 5;
	/**
	 * Index in mList where the next page starts.
	 */
	private int index = 0;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Full book list from the last successful sync.
	 */
	private List<BookInfo> mList = new ArrayList<BookInfo>();
	String[] urls = {
			"http://apk.r1.market.hiapk.com/data/upload/apkres/2014/5_22/18/com.findsdk.lunarcalendar_3943.apk",
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.tencent.qqpinyin_104738.apk",
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.estrongs.android.pop_102601.apk",
			"http://cdn.market.hiapk.com/data/upload//2014/03_04/15/com.ohnineline.sas.kids_155257.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_25/17/com.cat.simulation_174012.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_27/17/com.cleevio.spendee_171849.apk" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		isFirstRefresh = true;

		setContentView(R.layout.cloud_layout);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initDateActivity();
	}

	@Override
	protected void onStart() {
		// Receivers are registered here and removed in onStop, so download broadcasts sent while
		// the activity is stopped are not seen by it.
		super.onStart();
		regitsterBroadCast();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws when a receiver is not registered; any such exception is
		// swallowed here.
		try {
			unregisterReceiver(messageBroadcast);
			unregisterReceiver(downReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the loading dialog on the calling thread, then sends the sync request from a worker
	 * thread. The dialog is closed by mLoadingDialogHandler once the response arrives.
	 */
	private void buildAppData() {
		CommonUtil.getInstance().showLoadingDialog("云书架同步中", CloudSynBookActivity.this, null);
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				onClick_synCloud_Event();
			}
		}).start();
	}

	class SynCloudBookResponseHandler extends CommonResponseHandler {

		public SynCloudBookResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onFailure(Throwable e, String content) {
			super.onFailure(e, content);
			runOnUiThread(new Runnable() {
				public void run() {
			Toast.makeText(mContext, "服务器请求超时", Toast.LENGTH_SHORT).show();
				}
			});
			// Message 0 also shows the no-data toast, so a failure shows two toasts.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			try {
				// On a parse error the dialog is closed and mSynBookListInfoResp keeps its
				// previous value; on the first sync that value is null, so the check below posts
				// message 0.
				mSynBookListInfoResp = (SynBookListInfoResp) parserGson(content, RequestManager.beansList.get(8));
			} catch (Exception e) {
				CommonUtil.getInstance().dismissLoadingDialog();
			}

			// Only an infocode of "0000" counts as success. The list is handed to the handler so
			// paging and binding run on the activity's thread.
			if (mSynBookListInfoResp != null && !TextUtils.isEmpty(mSynBookListInfoResp.getInfocode()) && "0000".equals(mSynBookListInfoResp.getInfocode())) {
				mList = mSynBookListInfoResp.bookInfoList;
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * With an empty or null list it shows a toast and returns without creating the adapter or list
	 * listeners.
	 */
	private void initData() {
		if (mList == null || mList.size() == 0) {
			Toast.makeText(mContext, "没有可用同步书籍", Toast.LENGTH_SHORT).show();
			return;
		}
		// States are seeded only when the map is empty, so a later sync keeps existing row states.
		// For example, 12 books give keys 0 to 11, all "0". Positions with no entry match no state
		// branch in getView and show the plain download button.
		if (statue.size() == 0) {
			for (int i = 0; i < mList.size(); i++) {
				statue.put(i, "0");
			}

		}
		// Books already in the local table are flagged, and getView then shows them as downloaded
		// whatever their statue value.
		for (BookInfo mbookInfo : mList) {
			BookColumn item = mDaoColumn.queryById(mbookInfo.bookId);
			if (item != null) {
				mbookInfo.isbookSynEx = true;
			}
		}
		mListView = (SingleLayoutHeadListView) findViewById(R.id.mcloudListView);
		// The adapter is created once and reused; the listeners below are set again on each call.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new CloudListAdapter(this);
			mListView.setAdapter(mAdapter);
		}
		// After the first callback, a pull runs loadData(0), which syncs again and rebuilds the
		// first page.
		mListView.setOnRefreshListener(new SingleLayoutHeadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isFirstRefresh) {
					loadData(0);
				} else {
					mListView.onRefreshComplete();
				}
				isFirstRefresh = false;

			}
		});

		// Reaching the end runs loadData(1), which appends the next page after a delay.
		mListView.setOnLoadListener(new SingleLayoutHeadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(true);
	}

	/**
	 * One filter listens for the book-collected notice and the other for progress broadcasts from
	 * the download service.
	 */
	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.bookcollected");
		registerReceiver(messageBroadcast, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filter2);
	}

	/**
	 * When a book is collected elsewhere, re-checks the local table for each visible book and
	 * redraws the rows that are now present.
	 */
	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.kongzhong.reader.bookcollected".equals(intent.getAction())) {
				if (mAdapter != null) {
					for (BookInfo info : _synList) {
						BookColumn item = mDaoColumn.queryById(info.bookId);
						if (item != null) {
							info.isbookSynEx = true;
						}

					}
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * Draws rows from the outer _synList and routes each download click to startDown.
	 */
	private class CloudListAdapter extends BaseAdapter {

		public List<BookInfo> mList;
		private LayoutInflater mInflater;

		public CloudListAdapter(Context context) {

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (getCount() == 0) {
				return null;
			}
			ViewHolder vh;
			if (convertView == null) {
				// 使用layout的xml文件来生成到View中。
				convertView = mInflater.inflate(R.layout.cloud_list_item, null);
				vh = new ViewHolder();
				vh.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
				vh.mName = (TextView) convertView.findViewById(R.id.tvName);
				vh.tvAu = (TextView) convertView.findViewById(R.id.tvAu);
				vh.btn_download = (Button) convertView.findViewById(R.id.btn_download);
				vh.pbDown = (ProgressBar) convertView.findViewById(R.id.pbDown);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A recycled view may still be mapped under its old position. Removing it first keeps
			// each view under one position only, so a broadcast for the old position cannot change
			// this row.
			childViewList.values().remove(convertView);
			childViewList.put(position, convertView);
			final BookInfo ai = _synList.get(position);
			new ImageLoaderLocal().loadDrawable(ai.bookCoverUrl, vh.mImage);
			vh.mName.setText(ai.bookName);
			vh.tvAu.setText("作者 : " + ai.bookAuthor);

			// Precedence: presence in the local table wins. Otherwise statue decides: "-1" shows
			// waiting, "1" shows the progress bar, "2" shows finished, and "0" shows the download
			// button.
			if (ai.isbookSynEx) {
				vh.btn_download.setVisibility(View.VISIBLE);
				vh.pbDown.setVisibility(View.GONE);
				vh.btn_download.setEnabled(false);
				vh.btn_download.setClickable(false);
				vh.btn_download.setText("已下载");
				vh.btn_download.setBackgroundColor(Color.parseColor("#D0D0D2"));
			} else {
				vh.btn_download.setEnabled(true);
				vh.btn_download.setClickable(true);
				vh.btn_download.setText("下载");
				vh.btn_download.setBackgroundColor(getResources().getColor(R.color.color800d1a));
				if ("1".equals(statue.get(position))) {
					vh.btn_download.setVisibility(View.GONE);
					vh.pbDown.setVisibility(View.VISIBLE);
				} else if ("2".equals(statue.get(position))) {
					vh.btn_download.setVisibility(View.VISIBLE);
					vh.pbDown.setVisibility(View.GONE);
					vh.btn_download.setEnabled(false);
					vh.btn_download.setClickable(false);
					vh.btn_download.setText("下载完成");
				} else if ("0".equals(statue.get(position))) {
					vh.btn_download.setVisibility(View.VISIBLE);
					vh.pbDown.setVisibility(View.GONE);
				} else if ("-1".equals(statue.get(position))) {
					vh.btn_download.setVisibility(View.VISIBLE);
					vh.pbDown.setVisibility(View.GONE);
					vh.btn_download.setEnabled(false);
					vh.btn_download.setClickable(false);
					vh.btn_download.setText("等待下载");
				}
			}
			// The listener looks the row up through childViewList at click time, so it changes
			// whichever view is bound to that position now.
			vh.btn_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View currentView = childViewList.get(position);
					if (currentView != null) {
						Button btn_download = (Button) currentView.findViewById(R.id.btn_download);
						btn_download.setEnabled(false);
						btn_download.setClickable(false);
						btn_download.setText("等待下载");
						// Marks the row as waiting so a redraw keeps the disabled state until the
						// first progress broadcast changes it to "1".
						statue.put(position, "-1");
						String userId = StorageUtils.getUserLoginInfo(mContext, "user_id");
						if (!TextUtils.isEmpty(userId)) {
							String downUrl = new BookFreeRead().getFreeBookAllDownloadUrl(userId, ai.bookId, "1", "1");
							// Download broadcasts carry only the URL, so this mapping routes them
							// back to the row position.
							map.put(downUrl, position);
							startDown(ai.bookId, userId, downUrl, position);
						}

					}
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		private TextView mName;
		private TextView tvAu;
		private ImageView mImage;
		private Button btn_download;
		private ProgressBar pbDown;
	}

	/**
	 * Builds pages from mList. Example with 12 books and mCount 5: index 0 clears the list and
	 * adds 0 to 4, giving index 5; the next call adds 5 to 9, giving index 10; the third adds 10
	 * and 11 and skips 12 to 14 through the bound check, giving index 15. Later calls add nothing
	 * while index keeps growing.
	 */
	private void setMoreData() {
		if (index == 0) {
			_synList.clear();
		}
		for (int i = index; i < index + mCount; i++) {
			if (i <= mList.size() - 1) {
				_synList.add(mList.get(i));
			}
		}
		index += mCount;
	}

	/**
	 * Runs on a worker thread. Type 0 waits 1.5 s and sends the sync request, whose success also
	 * reaches mLoadingDialogHandler on its own. Either type then posts a finish message with a
	 * further 1 s delay.
	 */
	public void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				switch (type) {
				case 0:
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					onClick_synCloud_Event();
					break;
				}

				if (type == 0) {
					Message mes = mHandler.obtainMessage(REFRESH_DATA_FINISH, null);
					mHandler.sendMessageDelayed(mes, 1000);
				} else if (type == 1) {
					Message mes = mHandler.obtainMessage(LOAD_DATA_FINISH, null);
					mHandler.sendMessageDelayed(mes, 1000);
				}
			}
		}.start();
	}

	/**
	 * Runs on the activity's thread. LOAD appends the next page and REFRESH rebuilds from the
	 * first page; each then tells the list to stop its indicator.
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
				mListView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				index = 0;
				setMoreData();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Row state by position: "0" idle, "-1" waiting after a click, "1" progress received, "2"
	 * download finished. Positions are the same in _synList and mList because paging keeps order
	 * from index 0.
	 */
	private HashMap<Integer, String> statue = new HashMap<Integer, String>();
	/**
	 * Download URL to row position, filled on click and read by downReceiver.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>();

	protected void startDown(String bookId, String userId, String downUrl, int position) {
		Intent service = new Intent("com.renroro.download.services.MyDownService.start");
		// setPackage limits the start intent to a service inside this app.
		service.setPackage(getPackageName());
		LogUtil.e("reader", "downUrl :" + downUrl);
		service.putExtra("url", downUrl);
		service.putExtra("path", StorageUtils.ONLINE_FILE_ROOT);
		// The saved file name joins the book id and user id; the completion broadcast returns this
		// name so the unzip task can find the archive under the online root.
		service.putExtra("fileName", bookId + "chapter_down" + userId + "_userId" + "---");
		startService(service);
	}

	/**
	 * Takes the archive path, book id and position as strings. It unzips into the book's folder
	 * under the online root, updates the row, and deletes the archive on both the success and
	 * IOException paths.
	 */
	public class AsyncUpzipFileTask extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			String filePath = params[0];
			String bookId = params[1];
			final int position = Integer.valueOf(params[2]);
			// Both the archive and the target folder must resolve inside the online root;
			// otherwise the task returns without unzipping or deleting anything.
			if (!isUnderOnlineRoot(filePath) || !isUnderOnlineRoot(StorageUtils.ONLINE_FILE_ROOT + bookId)) {
				return null;
			}
			BusinessUtil.creatBookdirs(bookId);
			try {
				LogUtil.e("reader", "asyncUpzipFileTask--" + bookId);
				CompressUtil.upzipFile(filePath, StorageUtils.ONLINE_FILE_ROOT + bookId);
				String userId = StorageUtils.getUserLoginInfo(mContext, "user_id");
				// A per-user info file, if the archive contained one, is read as UTF-8, passed to
				// changeFileName2Index, then deleted.
				File downInfoFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + userId + "downinfo.txt");
				if (downInfoFile.exists()) {
					byte[] contents = FileUtils.getFileBytes(downInfoFile);
					String downInfo = new String(contents, "UTF-8");
					CompressUtil.changeFileName2Index(bookId, downInfo);
					downInfoFile.delete();
				}
				// View changes must run on the activity's thread; if the row is no longer bound,
				// only statue and the local table decide its look later.
				runOnUiThread(new Runnable() {
					public void run() {
				View view = childViewList.get(position);
				if (view == null) {
					return;
				}
				Button btn_download = (Button) view.findViewById(R.id.btn_download);
				btn_download.setVisibility(View.VISIBLE);
				btn_download.setEnabled(false);
				btn_download.setClickable(false);
				btn_download.setText("已下载");
					}
				});

			} catch (IOException e) {
				// Resets the row to idle so the download button is offered again.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						statue.put(position, "0");
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			// 删除下载文件
			StorageUtils.delete(new File(filePath));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Returns false when any IOException occurs.
	 */
	private static boolean isUnderOnlineRoot(String path) {
		try {
			String base = new File(StorageUtils.ONLINE_FILE_ROOT).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve ".." and links, and the trailing separator rejects sibling
			// folders. Example: with root "/d/online" the prefix is "/d/online/"; "/d/online2/x"
			// fails, "/d/online/../x" becomes "/d/x" and fails, and the root itself fails.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Handles download-service broadcasts: type 0 is progress, 1 is completion, and 3 or 9 return
	 * the row to idle. Other types, and URLs not in map, are ignored.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent == null || !intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
				return;
			}
			String url;
			int position;
			switch (intent.getIntExtra("type", -1)) {
			case 0:
				url = intent.getStringExtra("url");
				String progress = intent.getStringExtra("process_progress");
				if (!TextUtils.isEmpty(url) && map.containsKey(url)) {
					position = map.get(url);
					LogUtil.e("CloudSynBookActivity", "333progress:" + progress + ";position" + position);
					if (mAdapter != null) {
						View view = childViewList.get(position);
						// statue is set before the view check, so a row that is not bound still
						// shows the progress bar when it is drawn later.
						statue.put(position, "1");
						if (view == null) {
							break;
						}
						ProgressBar pbDown = (ProgressBar) view.findViewById(R.id.pbDown);

						Button btn_download = (Button) view.findViewById(R.id.btn_download);
						btn_download.setVisibility(View.GONE);
						pbDown.setVisibility(View.VISIBLE);
						// The progress extra must be a decimal integer string; it is parsed and
						// set on the bar.
						pbDown.setProgress(Integer.parseInt(progress));
					}
				}

				break;
			case 1:
				url = intent.getStringExtra("url");
				String fileName = intent.getStringExtra("fileName");
				if (!TextUtils.isEmpty(url) && map.containsKey(url)) {
					position = map.get(url);
					if (mAdapter != null) {

						View view = childViewList.get(position);
						// Marks the download as finished, then shows the unzipping label if the
						// row is bound.
						statue.put(position, "2");
						if (view != null) {
						ProgressBar pbDown = (ProgressBar) view.findViewById(R.id.pbDown);
						Button btn_download = (Button) view.findViewById(R.id.btn_download);
						btn_download.setVisibility(View.VISIBLE);
						pbDown.setVisibility(View.GONE);
						btn_download.setEnabled(false);
						btn_download.setClickable(false);
						btn_download.setText("解压中");
						}
						BookInfo ai = _synList.get(position);
						// The archive path is rebuilt from the file name in the broadcast under
						// the online root.
						new AsyncUpzipFileTask().execute(StorageUtils.ONLINE_FILE_ROOT + fileName, ai.bookId,
								String.valueOf(position));
						// Runs alongside the unzip task; the detail response leads to
						// bookCollectRead for the same book.
						getBookInfoHome(ai.bookId);

					}
				}
				break;
			case 3:
			case 9:
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url) && map.containsKey(url)) {
					position = map.get(url);
					if (mAdapter != null) {
						View view = childViewList.get(position);
						// Any later redraw shows the active download button again.
						statue.put(position, "0");
						if (view == null) {
							break;
						}
						ProgressBar pbDown = (ProgressBar) view.findViewById(R.id.pbDown);
						Button btn_download = (Button) view.findViewById(R.id.btn_download);
						btn_download.setVisibility(View.VISIBLE);
						pbDown.setVisibility(View.GONE);
						btn_download.setEnabled(true);
						btn_download.setClickable(true);
						btn_download.setText("下载");
					}
				}
				break;
			}
		}
	};

	/**
	 * Receives the BookInfo built on the response thread and runs bookCollectRead on this
	 * handler's thread.
	 */
	private Handler mbookCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BookInfo mBookInfo = (BookInfo) msg.obj;
			bookCollectRead(mBookInfo);
		}

	};

	/**
	 * Prepares a synced shelf entry starting at chapter 1 with the catalog count as the maximum
	 * chapter index. The directory and first-chapter download are created only when the book is
	 * not already on the shelf.
	 */
	private void bookCollectRead(BookInfo mBookInfo) {
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, mBookInfo.bookId);
		mBookCollectRead.setChapId("1");
		mBookCollectRead.setHint(true);
		mBookCollectRead.setSyn(true);
		int maxChapterIndex = 0;
		try {
			// A missing or non-numeric catalogNum makes Integer.valueOf throw, leaving the value
			// at 0.
			maxChapterIndex = Integer.valueOf(mBookInfo.catalogNum);
		} catch (Exception e) {
		}
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		// Status "3" marks the whole book as not bought and "2" as bought; any other value leaves
		// the flag unset.
		if ("3".equalsIgnoreCase(mBookInfo.bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(false);
		} else if ("2".equalsIgnoreCase(mBookInfo.bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(true);
		}
		// A missing phone number becomes an empty string before it is passed to preDownLoad.
		String userNumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils
				.getUserLoginInfo(mContext, "user_phoneNumber");
		String downLoadType = BusinessUtil.read_book_downloadtype[0];// 用的第一个类型
		if (!mBookCollectRead.isBookShelfItemEx()) {// 书架没有书
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(userNumber, mBookInfo.bookId, "1", "1", downLoadType);
		}
	}

	/**
	 * Offline, nothing is sent and the book is not added to the shelf.
	 */
	public void getBookInfoHome(final String bookId) {
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookInfoHome(new BookInfoHomeResponseHandler(mContext), mContext, bookId);
				}
			}).start();
		}
	}

	/**
	 * Parses the detail response, builds mBookInfo from its entries, and posts it to
	 * mbookCollectHandler.
	 */
	class BookInfoHomeResponseHandler extends CommonResponseHandler {

		public BookInfoHomeResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onFailure(Throwable e, String content) {
			super.onFailure(e, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookInfoHomeResp = (BookInfoHomeResp) parserGson(content, BookInfoHomeResp.class);

			if (mBookInfoHomeResp != null && !TextUtils.isEmpty(mBookInfoHomeResp.getInfocode()) && "0000".equals(mBookInfoHomeResp.getInfocode())) {
				mbookInfoList = mBookInfoHomeResp.mbookInfoList;
				if (mbookInfoList != null && mbookInfoList.size() != 0) {
					for (int i = 0; i < mbookInfoList.size(); i++) {
						BookInfoHomeItemResp obj = mbookInfoList.get(i);
						// A type 2 entry writes into whatever mBookInfo holds at that point, so
						// the result depends on the type 1 entry coming first.
						switch (Integer.valueOf(obj.type)) {
						case 1:
							mBookInfo = obj.bookInfoData;

							break;
						case 2:
							mBookInfo.catalogNum = obj.mBookCataLogInfo.catalogNum;
							break;
						default:
							break;
						}
					}

					// Posted for any non-empty list that passes the "0000" check.
					Message msg = new Message();
					msg.obj = mBookInfo;
					mbookCollectHandler.sendMessage(msg);

				}
			}
		}
	}

	/**
	 * Called from onCreate to start the first sync behind the loading dialog.
	 */
	public void initDateActivity() {
		buildAppData();
	}

	/**
	 * Called only from worker threads; the response arrives through SynCloudBookResponseHandler.
	 */
	public void onClick_synCloud_Event() {
		RequestHttpClient.getInstance().synCloudBook(new SynCloudBookResponseHandler(mContext), mContext, null, "0");
	}

}
