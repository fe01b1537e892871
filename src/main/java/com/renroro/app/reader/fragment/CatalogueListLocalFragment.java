/*
 * Shows a book's chapter catalogue from a JSON file cached on local storage, and fetches that file
 * through a download service when it is missing. After the activity is created, loadData either
 * parses the cached file into the shared data list or starts the download, and downReceiver reacts
 * to the service's broadcasts by reloading or showing the error panel. Once a list is shown, a
 * BookUpdateReader checks for newer chapters: HandlerUpdateChapter starts a second reader on a
 * "needs update" result, and HandlerChapter unzips what that reader delivers and rebuilds the
 * list. The sort field governs both the list order and how a tapped row maps back to a chapter
 * number.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dataAdapter.CatalogueWebListAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a CatalogueListActivity, because onCreate casts to it. The receiver
 * must be registered in onResume before download broadcasts can reach it.
 */
public class CatalogueListLocalFragment extends BaseFragment implements OnLoadingInterface, View.OnClickListener {
	final String TAG = CatalogueListLocalFragment.class.getSimpleName();

	final int LOAD_COUNT = 50;
	private int mPage = 1;
	public final String url = "http://books.example/android2/book/getItemlist.jsp?bookId=%1$s&catalogStart=%2$s&catalogNum=%3$s&sort=%4$s";

	LinearLayout llLoading;
	LinearLayout llError;
	FrameLayout flInfo, flInput;
	TextView tvTitleInfo;
	ImageButton ibSearch, ibBack;
	Button ibSort;
	TextView tvEmpty;
	ListView lv;
	EditText etInput;
	Button btnRetry, btnComment, btnGo2BookShelf;
	CatalogueListActivity mActivity;
	/**
	 * Backing list handed to the adapter in onActivityCreated. It is cleared and refilled in
	 * place, so the adapter keeps seeing the same list object.
	 */
	List<BookDir> data;
	LabelColumnData.ColumnChild oldData;
	CatalogueWebListAdapter adapter;
	LoadingFooter mLoadingFooter;
	/**
	 * Set only when an update check reports new chapters, and read later by HandlerChapter for the
	 * book id and the shelf update, so HandlerChapter depends on that earlier step.
	 */
	BookUpdateReader mBookUpdateReaderDownLoad;

	/**
	 * 排序
	 */
	String sort = "asc";
	/**
	 * getChapterList and the click handler compare sort against the literals "asc" and "des", so
	 * these values must stay equal to them.
	 */
	final String ASC = "asc";
	final String DES = "des";

	String columngName;
	String columnChildId;
	String commentId = "";
	String author;
	String bookId;
	String bookName;
	String bookCoverUrl;
	int chapterIndex;
	int maxChapterIndex;
	String temp_userid;
	boolean isChapTotalBuy;
	String bookDes;

	/**
	 * Reads the same keys that the other factory writes, then delegates to it. Keys missing from
	 * the bundle come through as null, 0 or false under Bundle's defaults.
	 */
	public static CatalogueListLocalFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("bookId")
				, bundle.getString("bookName"),
				bundle.getString("author")
				,
				bundle.getString("bookCoverUrl")
				,
				bundle.getInt("chapterIndex")
				, bundle.getInt("maxChapterIndex"), bundle.getBoolean("isChapTotalBuy"), bundle.getString("bookDes"));
	}

	/**
	 * The values go into the fragment arguments so they survive the fragment being recreated.
	 * onCreate reads them back into fields.
	 */
	public static CatalogueListLocalFragment newInstance(String bookId, String bookName, String author, String bookCoverUrl, int chapterIndex, int maxChapterIndex,
																boolean isChapTotalBuy, String bookDes) {
		CatalogueListLocalFragment fragment = new CatalogueListLocalFragment();

		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bundle.putString("bookName", bookName);
		bundle.putString("author", author);
		bundle.putString("bookDes", bookDes);
		bundle.putString("bookCoverUrl", bookCoverUrl);
		bundle.putInt("chapterIndex", chapterIndex);
		bundle.putInt("maxChapterIndex", maxChapterIndex);
		bundle.putBoolean("isChapTotalBuy", isChapTotalBuy);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the fragment is attached to any other activity type.
		mActivity = (CatalogueListActivity) getActivity();
		bookId = getArguments().getString("bookId");
		bookName = getArguments().getString("bookName");
		author = getArguments().getString("author");
		bookDes = getArguments().getString("bookDes");
		bookCoverUrl = getArguments().getString("bookCoverUrl");
		chapterIndex = getArguments().getInt("chapterIndex");
		maxChapterIndex = getArguments().getInt("maxChapterIndex");
		isChapTotalBuy = getArguments().getBoolean("isChapTotalBuy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// No container to attach to, so there is no view to build.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View v = inflater.inflate(R.layout.fragment_catalogue_list_page, container,
				false);
		llLoading = (LinearLayout) v.findViewById(R.id.llLoading);
		llError = (LinearLayout) v.findViewById(R.id.llError);
		flInfo = (FrameLayout) v.findViewById(R.id.flInfo);
		flInput = (FrameLayout) v.findViewById(R.id.flInput);
		tvTitleInfo = (TextView) v.findViewById(R.id.tvTitleInfo);
		ibSearch = (ImageButton) v.findViewById(R.id.ibSearch);
		ibSort = (Button) v.findViewById(R.id.ibSort);
		ibBack = (ImageButton) v.findViewById(R.id.ibBack);
		ibBack.setVisibility(View.VISIBLE);
		ibSearch.setVisibility(View.GONE);
		ibSort.setVisibility(View.VISIBLE);
		ibSearch.setImageResource(R.drawable.icon_catalogue_store_sort);

		tvTitleInfo.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		ibSort.setOnClickListener(this);

		tvTitleInfo.setText("目录");

		flInfo.setVisibility(View.VISIBLE);
		flInput.setVisibility(View.GONE);

		btnRetry = (Button) v.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) v.findViewById(R.id.btnGo2BookShelf);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		btnGo2BookShelf.setVisibility(View.INVISIBLE);

		llError.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		lv = (ListView) v.findViewById(R.id.lv);
		// The footer adds one extra row after the chapters, so positions equal to data.size()
		// belong to the footer. It starts in TheEnd, and nothing in this file changes that state.
		mLoadingFooter = new LoadingFooter(getActivity());
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		lv.addFooterView(mLoadingFooter.getView());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps on the footer row.
				if (position >= data.size())
					return;
				PocketreadingApplication app = (PocketreadingApplication) getActivity()
						.getApplication();
				// The row position is turned into a chapter number. With maxChapterIndex 100, row
				// 0 is chapter 100 in "des" order and chapter 1 in "asc" order; row 4 is chapter
				// 96 or chapter 5.
				int temp = "des".equals(sort) ? (maxChapterIndex - position)
						: (position + 1);
				String desc = StringUtils.changeDes(bookDes);
				// The chosen chapter is stored through insertBook, and the reader activity is
				// started with only the book id.
				app.insertBook(bookId, bookName, author, temp, maxChapterIndex,
						isChapTotalBuy, bookCoverUrl, false, desc);

				Intent intent = new Intent(getActivity(), TurnPageActivity.class);
				intent.putExtra("bookId",
						CatalogueListLocalFragment.this.bookId);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		// The adapter is built here rather than in onCreateView, and data must exist before
		// loadData runs, because getChapterList adds to it.
		data = new ArrayList<BookDir>();
		adapter = new CatalogueWebListAdapter(getActivity(), data,
				R.layout.catalogue_store_item);
		lv.setAdapter(adapter);
		showLoading();
		loadData();
	}

	/**
	 * Undoes the registration made in onResume. Exceptions are swallowed, for example the
	 * IllegalArgumentException raised when the receiver is not registered.
	 */
	@Override
	public void onStop() {
		try {
			mActivity.unregisterReceiver(downReceiver);
			RequestManager.cancelAll("checkCatalogueUpdate");
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Sends an intent to the app's own download service. Progress and results come back as
	 * broadcasts that downReceiver handles.
	 */
	protected void startDown(String downUrl, String downPath,
							 String downfileName) {
		LogUtil.e("down", "downUrl:" + downUrl);
		Intent intent = new Intent("com.renroro.download.services.MyDownService.start");
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra("url", downUrl);
		intent.putExtra("path", downPath);
		intent.putExtra("fileName", downfileName);
		mActivity.startService(intent);
	}

	/**
	 * Each call builds a fresh reader. Its result codes arrive in a HandlerUpdateChapter that
	 * keeps a reference to that reader.
	 */
	private void checkChpaterFileUpdate() {
		BookUpdateReader bookUpdater = new BookUpdateReader();
		bookUpdater.init(mActivity, bookId);
		bookUpdater.setmHandler(new HandlerUpdateChapter(bookUpdater));
		bookUpdater.setUpdateTime(true);
		bookUpdater.checkChapterUpdate(bookId);
	}

	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 means newer chapters exist and starts a download reader. Code 2 means the
			// catalogue is current. Code 22 means the check failed, and the list already built
			// from the cached file stays as it is.
			switch (msg.what) {
				case 1: {
					LogUtil.e("BookCatalogueAndMarks", "需要更新");
					mBookUpdateReaderDownLoad = new BookUpdateReader();
					mBookUpdateReaderDownLoad.init(mActivity, bookId);
					mBookUpdateReaderDownLoad.setmHandler(HandlerChapter);
					mBookUpdateReaderDownLoad.setUpdateTime(true);
					mBookUpdateReaderDownLoad.actionDownLoadChapter();
				}
				break;
				case 2: {
					LogUtil.e("BookCatalogueAndMarks", "不需要更新");
				}
				break;
				case 22: {
					LogUtil.e("BookCatalogueAndMarks", " 检查失败，取原目录");
				}
				break;
			}
		}

	}

	/**
	 * Expects msg.obj to hold the path of a downloaded zip. The zip is extracted into the book's
	 * folder; if extraction throws, the method returns before deleting the zip or touching the
	 * list. Otherwise the zip is deleted, the bookshelf entry is updated, a completion broadcast
	 * is sent and the catalogue is read again.
	 */
	Handler HandlerChapter = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String filePath = (String) msg.obj;
			String fileDir = StorageUtils.ONLINE_FILE_ROOT
					+ mBookUpdateReaderDownLoad.getBookId();
			try {
				CompressUtil.upzipFile(filePath, fileDir);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			StorageUtils.delete(new File(filePath));
			mBookUpdateReaderDownLoad.updateBookShelfItems();

			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.totalChpaterload.over");
			mActivity.sendBroadcast(intent);

			if (data != null)
				data.clear();
			getChapterList();

		}
	};

	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			// Only broadcasts carrying the download service's action are handled; any other action
			// returns early.
			if (intent == null
					|| !intent.getAction().equals(
					"com.yyxu.download.activities.DownloadListActivity"))
				return;
			int type = intent.getIntExtra("type", -1);
			// The loading dialog is dismissed for every broadcast with this action, before the
			// file name is checked.
			CommonUtil.getInstance().dismissLoadingDialog();
			switch (type) {
				case 1: {
					String fileName = intent.getStringExtra("fileName");
					// Only the catalogue archive started by downChapterFile counts. Downloads of
					// other files are ignored.
					if (!"111chapter.zip".equals(fileName))
						return;
					// On success loadData runs again. It shows the list if the catalogue file now
					// exists, and otherwise requests the download again.
					loadData();
				}
				break;
				// Types 9 and 3 show a failure toast and the error panel, but only while no
				// chapters are listed. A list that is already visible stays on screen.
				case 9:
				case 3: {
					String fileName = intent.getStringExtra("fileName");
					if (!"111chapter.zip".equals(fileName))
						return;
					if (data == null || data.size() == 0) {
						Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
						showError();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	private void loadNextPage() {
		// 开始loading
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData();
	}

	/**
	 * The existence of the catalogue file alone decides between showing it, followed by an update
	 * check, and downloading it.
	 */
	private void loadData() {
		if (checkChapterListExit()) {
			getChapterList();
			checkChpaterFileUpdate();
		} else {
			downChapterFile();
		}
	}

	private void downChapterFile() {
		// The book folder is created first so that the service has a target directory.
		File f = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
		if (!f.exists()) {
			f.mkdirs();
		}
		String downUrl = String.format(
				"http://books.example/android/book/downloadbookinfo.jsp?bookId=%1$s",
				bookId);
		startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT + bookId,
				"111chapter.zip");
	}

	/**
	 * Does nothing when the catalogue file is absent, so the loading panel stays visible.
	 */
	private void getChapterList() {
		String chapterAll = "";
		File f = new File(getChapterAllPath());
		if (f.exists()) {
			try {
				byte[] bs = FileUtils.getFileBytes(f);
				chapterAll = new String(bs, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<BookDir> dir = new ArrayList<BookDir>();
			try {
				dir = new Gson().fromJson(chapterAll,
						new TypeToken<List<BookDir>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Gson yields null for empty content
			if (dir == null)
				dir = new ArrayList<BookDir>();
			if (data != null)
				data.clear();
			// Ascending order walks the parsed array forward, descending order walks it backward.
			// The file check always uses the entry's own array index plus one. With three entries
			// in descending order, index 2 is added first and checks 3.kz, then 2.kz, then 1.kz.
			if (sort.equals("asc")) {
				for (int i = 0; i < dir.size(); i++) {
					BookDir chapterDir = dir.get(i);
					// Null entries and entries whose n is null are skipped and are not added to
					// the list.
					if (chapterDir == null || chapterDir.n == null)
						continue;
					String exitStr = StorageUtils.ONLINE_FILE_ROOT + bookId
							+ "/" + (i + 1) + ".kz";
					boolean isExit = new File(exitStr).exists();
					// An entry is marked as present when its chapter file already exists in the
					// book's folder.
					if (isExit) {
						chapterDir.setExit(true);
					}
					data.add(chapterDir);
				}
			} else {
				for (int i = dir.size() - 1; i >= 0; i--) {
					BookDir chapterDir = dir.get(i);
					if (chapterDir == null || chapterDir.n == null)
						continue;
					String exitStr = StorageUtils.ONLINE_FILE_ROOT + bookId
							+ "/" + (i + 1) + ".kz";
					boolean isExit = new File(exitStr).exists();
					if (isExit) {
						chapterDir.setExit(true);
					}
					data.add(chapterDir);
				}
			}

			// Refreshes the rows, scrolls back to the top and hides both the loading and the error
			// panels.
			adapter.notifyDataSetChanged();
			lv.setSelection(0);
			dismissLoadingAndError();
		}
	}

	private boolean checkChapterListExit() {
		File f = new File(getChapterAllPath());

		return f.exists();
	}

	private String getChapterAllPath() {
		return StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt";
	}

	@Override
	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Registration happens on every resume and is paired with the unregister call in onStop.
	 */
	@Override
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.yyxu.download.activities.DownloadListActivity");
		mActivity.registerReceiver(downReceiver, intentFilter);
		super.onResume();
	}

	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
			case R.id.tvTitleInfo:
				mActivity.exitActivity();
				break;
			// Toggles the order. The button label then names the other order, the one the next tap
			// switches to. The list is then cleared and rebuilt.
			case R.id.ibSort:
				if (ASC.equals(sort)) {
					sort = DES;
					ibSort.setText("正序");
				} else {
					sort = ASC;
					ibSort.setText("倒序");
				}
				data.clear();
				showLoading();
				loadData();
				break;
			// Clears the list and runs the whole load path again from the start.
			case R.id.btnRetry:
				data.clear();
				showLoading();
				loadData();
				break;
		}
	}

	/**
	 * Cancels requests tagged with this fragment. onStop separately cancels those tagged
	 * "checkCatalogueUpdate".
	 */
	@Override
	public void onDismiss() {
		RequestManager.cancelAll(this);
	}

}
