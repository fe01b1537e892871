/*
 * Hosts a JavaScript-enabled WebView store page and turns the page's script calls into local
 * reading, collecting and downloading of books. onCreate reads the start address from the intent,
 * sets up the WebView, its two clients and the JsListener bridge, then loads the address with user
 * and app parameters added by loadWebData. Links tapped inside the page are not followed in place;
 * they open in PersonalWebViewActivity. JsListener calls arrive on the WebView's script thread and
 * are posted to the handler h. They store the book, chapter and flag values in shared activity
 * fields and then drive the book model classes. Loading dialogs close when a page finishes, when a
 * broadcast arrives between onResume and onStop, or from the update handlers.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.BaseWebView;

import java.io.File;
import java.io.IOException;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity that owns the page WebView, a progress bar, an error panel and a bottom popup menu;
 * subclasses reach the WebView through web_content_data and can override regreshPage.
 */
public class BaseWebViewActivity extends SwipeBackActivity {
	protected WebView web_content_data;
	private View mLinearLayout;
	/**
	 * url comes from the "baseUrl" extra; notifyParam comes from the "notifyParam" extra and is
	 * appended to every address built by loadWebData when it is not empty.
	 */
	private String url, notifyParam;
	public TextView title_name;
	
	private ProgressBar pbLoadUrl;
	private Dialog pdLoadingDialog;
	private Context mContext;
	/**
	 * Last title reported by the page through onReceivedTitle; getWebTitleName passes it to the
	 * next activity.
	 */
	public String webTitle;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread; JsListener uses it to leave the script thread before touching views and
	 * fields.
	 */
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Book and chapter of the current script action; each JsListener call overwrites them and the
	 * update handlers read them later, so a newer call changes what a pending handler message
	 * works on.
	 */
	private String bookId, chapterId;
	/**
	 * Download type from on_downLoad, handed to BookDownLoadRead.setType.
	 */
	private String type;
	/**
	 * Reading position set by queryChapterId and passed to BookFreeRead; it stays 0 until a local
	 * record is found and otherwise keeps the last value found, even for a later book without a
	 * record.
	 */
	private long progressPosition;
	private PopupWindow mPopBookstoreMenu; // bookstore menu
	private BookFreeRead mBookFreeRead;
	private LinearLayout web_content_l;
	/**
	 * 获取书籍免费阅读状态
	 */
	private String mIsTotal = "0";
	/**
	 * "1" sends bookChapterFreeRead to the whole-book purchase path, but only when mIsTotal is
	 * also "1".
	 */
	private String mIsFreeChap = "0";
	
	

	 /**
	  * The load-over action closes the loading dialog and the purchase-failure action shows the
	  * not-enough-money notice; the receiver is registered in onResume and unregistered in onStop.
	  */
	 private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if ("com.kongzhong.reader.load.over"
	                    .equals(action)) {
	            	dismissLoadingDialog();
	            }else if ("com.kongzhong.reader.buyAndDown.money.faile".equals(action)){
	            	CommonUtil.showMoneyNotEnough(mContext);
	            }
	        }
	    };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.base_web_layout);
		web_content_l=(LinearLayout) findViewById(R.id.web_content_l);
		web_content_l.setVisibility(View.GONE);
		// The header bar and its back button appear only when the activity was opened from a
		// notification; otherwise the bar stays hidden.
		if(getIntent().getBooleanExtra("fromNotify", false)){
		  web_content_l.setVisibility(View.VISIBLE);
		  findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		}
		title_name=(TextView) findViewById(R.id.title_edit);

		pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		url = getIntent().getStringExtra("baseUrl");
		notifyParam = getIntent().getStringExtra("notifyParam");
		LogUtil.e("reader", "BaseWebViewActivity loadurl is " + url);
		// Settings, clients and the script bridge are set up before the first load, so the first
		// page already has them.
		initWebSettings();
	    initWebListener();	
		// With no "baseUrl" extra, nothing is loaded.
		if (!TextUtils.isEmpty(url))
			loadWebData(url, null);
		initPopBookStoreMenu();
	}

	private void initPopBookStoreMenu() {

		mLinearLayout = View.inflate(this, R.layout.bookstore_menu, null);
		mPopBookstoreMenu = new PopupWindow(mLinearLayout,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// The background drawable lets outside touches dismiss the popup, and focusable lets its
		// content view receive the key events handled below.
		mPopBookstoreMenu.setBackgroundDrawable(new BitmapDrawable());
		mPopBookstoreMenu.setFocusable(true);
		mPopBookstoreMenu.setOutsideTouchable(true);
		mPopBookstoreMenu.setAnimationStyle(R.style.menushow);
		mPopBookstoreMenu.update();

		// The focusable popup takes key events, so MENU and BACK are caught here to close it; any
		// other key returns false and passes on.
		mLinearLayout.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& mPopBookstoreMenu.isShowing()) {
					mPopBookstoreMenu.dismiss();
					return true;
				}
				return false;
			}
		});

		mLinearLayout.findViewById(R.id.llRefreshPage).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						regreshPage();
						mPopBookstoreMenu.dismiss();
					}
				});
	}

	/**
	 * refresh current page
	 */
	protected void regreshPage() {

		web_content_data.reload();
	}


	/**
	 * Maps screen density to the WebView default zoom: 120 dpi gives CLOSE and 240 gives FAR,
	 * while 160 or any other value, for example 320, gives MEDIUM.
	 */
	void setZoomDensity() {
		int zoomDensity = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity zoomDensityEnum = ZoomDensity.MEDIUM;
		switch (zoomDensity) {
		case 120:
			zoomDensityEnum = ZoomDensity.CLOSE;
			break;
		case 240:
			zoomDensityEnum = ZoomDensity.FAR;
			break;
		case 160:
		default:
			zoomDensityEnum = ZoomDensity.MEDIUM;
			break;
		}
		web_content_data.getSettings().setDefaultZoom(zoomDensityEnum);
	}

	void initWebSettings() {
		web_content_data.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		web_content_data.getSettings().setJavaScriptEnabled(true);
		web_content_data.setWebViewClient(new LoadWebViewClient());
		web_content_data.setWebChromeClient(new LoadWebChromeClient());
		WebSettings webSettings = web_content_data.getSettings();
		webSettings.setJavaScriptEnabled(true);
		web_content_data.getSettings().setUseWideViewPort(false);
		web_content_data.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		web_content_data.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NORMAL);
		web_content_data.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web_content_data.getSettings().setDefaultTextEncodingName("utf-8");
		web_content_data.getSettings().setAppCacheEnabled(true);
		web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		// Page cache and back history are cleared at each setup, so every instance starts with no
		// cached pages and an empty back list.
		web_content_data.clearCache(true);
		web_content_data.clearHistory();
		CookieManager.getInstance().setAcceptCookie(true);
	}

	void initWebListener() {
		// Exposed to page scripts under the name JsListener, so a page calls, for example,
		// JsListener.on_collect(bookId).
		web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
	}

	/**
	 * Builds the final address. With post empty, a url U without '?' becomes U?user_id=ID, and
	 * with '?' it becomes U&user_id=ID. With post set, post is appended directly when url has '?',
	 * otherwise "?" + post. Then &webPage_ver=2.0, &notifyParam=N when set, &gpid=K from the
	 * manifest meta value and &cver=C are added in that order.
	 */
	void loadWebData(String url, String post) {
		String getURL = TextUtils.isEmpty(post) ? (url.contains("?") ? url
				+ "&" : url + "?") + "user_id=" + getUserID() : url
				+ (url.contains("?") ? post : ("?" + post));
		// These parameters are joined with '&', which relies on the address already holding a '?'
		// from the step above.
		getURL = getURL + "&webPage_ver=2.0";
		getURL = TextUtils.isEmpty(notifyParam) ? getURL : getURL + "&notifyParam=" + notifyParam;
		getURL = getURL + "&gpid="+CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY");
		getURL = getURL + "&cver=" + CommonUtil
				.getCverInfo(mContext);
		LogUtil.e("reader", "B-url : " + getURL);
		web_content_data.loadUrl(getURL);
	}
	

	private String getUserID() {
		return StorageUtils.getUserLoginInfo(mContext,
				"user_id");
	}

	/**
	 * Returns the title last reported by the page; the url argument has no effect on the result.
	 */
	private String getWebTitleName(String url) {
		return webTitle;
	}

	/**
	 * load data in thread
	 */
	class LoadWebViewTask extends AsyncTask<String, String, Integer> {
		private Context context;

		LoadWebViewTask(Context ctx) {
			this.context = ctx;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			String getURL = arg0[0];
			if (!TextUtils.isEmpty(getURL))
				loadWebData(getURL, null);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

	}

	/**
	 * Routes taps on in-page links to a new activity and toggles the error panel and image
	 * blocking around each page load.
	 */
	class LoadWebViewClient extends WebViewClient {
		private boolean isUrlLoad;
		private boolean init;

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				String locUrl) {
			// When doubleClick returns false the tap is swallowed: returning true without opening
			// anything keeps this WebView on its page.
			if (!CommonUtil.doubleClick())
				return true;
			if (locUrl.startsWith("kong://")) {
				locUrl = locUrl.replaceAll(
						"kong://",
						"http://");
			}
			// Offline, the error panel is shown instead of opening a new screen.
			if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
				loadErrorPage();
			} else if (getRespStatus(locUrl) > 400) {
				loadErrorPage();
			} else {
				hidErrorPage();
				// Opens the link in PersonalWebViewActivity with the current title; returning true
				// stops this WebView from navigating itself.
				Intent intent = new Intent(mContext,
						PersonalWebViewActivity.class);
				intent.putExtra("url", locUrl);
				intent.putExtra("title_name", getWebTitleName(locUrl));
				startActivity(intent);
				isUrlLoad = true;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
				loadErrorPage();
			} else if (getRespStatus(url) > 400) {
				loadErrorPage();
			} else {
				hidErrorPage();
				// Network images stay blocked while the page loads and are unblocked in
				// onPageFinished, so text is laid out first.
				web_content_data.getSettings().setBlockNetworkImage(true);
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			loadErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isUrlLoad = false;
			web_content_data.getSettings().setBlockNetworkImage(false);
			// Finishing a page also closes any loading dialog that is still open.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Shows the error panel. Retry clears the drawn page and reloads it; the listener is set again
	 * on every call and replaces the previous one, and the bookshelf button is hidden here.
	 */
	void loadErrorPage() {
		findViewById(R.id.llError).setVisibility(View.VISIBLE);
		findViewById(R.id.llError).findViewById(R.id.btnRetry)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						web_content_data.clearView();
						web_content_data.reload();
					}
				});
		findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf)
				.setVisibility(View.GONE);
	}

	void hidErrorPage() {
		findViewById(R.id.llError).setVisibility(View.GONE);
	}

	private int getRespStatus(String locUrl) {
		int respStatus = -1;
		return respStatus;
	}

	/**
	 * Drives the progress bar and title from the page, and reports progress to the rest of the
	 * app.
	 */
	class LoadWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
            sendLoadProgressBroadcast(view.getUrl(),newProgress);
			// At 100 the bar is hidden; below 100 it is made visible if needed and set to the
			// value.
			if (newProgress == 100) {
				pbLoadUrl.setVisibility(View.GONE);
			} else {
				if (pbLoadUrl.getVisibility() == View.GONE) {
					pbLoadUrl.setVisibility(View.VISIBLE);
				}
				pbLoadUrl.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		

		@Override
		public void onReceivedTitle(WebView view, String title) {
			webTitle = title;
			// The page's own title becomes the header text.
			title_name.setText(webTitle);
			super.onReceivedTitle(view, title);
		}

      
        /**
         * setPackage limits delivery to receivers in this app; the intent carries the page address
         * and a progress value from 0 to 100.
         */
        private void sendLoadProgressBroadcast(String url , int process){
        	Intent progress_intent = new Intent(); 
        	progress_intent.setAction("com.kongzhong.reader.web.load.progress"); 
        	progress_intent.putExtra("progress", process);
        	progress_intent.putExtra("url", url);
        	progress_intent.setPackage(getPackageName());
        	sendBroadcast(progress_intent); 
        }

	}

	final class JsListener {
		private BookCollectRead mBookCollectRead;
		private BookDownLoadRead mBookDownLoadRead;
		@JavascriptInterface
		public void on_downLoad(final String _bookId, final String mType) {
			h.post(new Runnable() {
				@Override
				public void run() {
					bookId = _bookId;
					type = mType;
					if ("3".equalsIgnoreCase(mType)) {
						bookDownloadChapter();
					} else if ("2".equalsIgnoreCase(mType)) {
						bookDownloadTotalChapterPre();
					}
				}
			});
		}

		@JavascriptInterface
		public void on_collect(final String mbookId) {

			h.post(new Runnable() {
				@Override
				public void run() {
					bookId = mbookId;
					bookCollectRead();
				}
			});
		}

		@JavascriptInterface
		public void on_freeRead(final String mbookId,final String mIsTotal) {
			h.post(new Runnable() {
				@Override
				public void run() {
					bookId = mbookId;
					// The parameter hides the field of the same name, so the field is reached
					// through BaseWebViewActivity.this.
					BaseWebViewActivity.this.mIsTotal = mIsTotal;
					if (CommonUtil.doubleClick() ) {
						chapterId = queryChapterId(mbookId);
						bookFreeRead();
					}
				}
			});

		}

		@JavascriptInterface
		public void on_freeRead(final String mbookId, final String mchapterId,
				final String mIsTotal,final String mIsFreeChap) {
			
			h.post(new Runnable() {
				@Override
				public void run() {
					bookId = mbookId;
					chapterId = mchapterId;
					BaseWebViewActivity.this.mIsTotal = mIsTotal;
					BaseWebViewActivity.this.mIsFreeChap = mIsFreeChap;
					bookChapterFreeRead();
				}
			});

		}

		/**
		 * A book already on the shelf only gets a toast; otherwise its folder is made, chapter "1"
		 * is pre-downloaded and a loading dialog stays up until the load-over broadcast or a
		 * finished page closes it.
		 */
		private void bookCollectRead() {
			mBookCollectRead = new BookCollectRead();
			mBookCollectRead.init(BaseWebViewActivity.this, bookId);
			mBookCollectRead.setChapId("1");
			// A missing phone number is sent as an empty string.
			String phonenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
			String downloadtype = BusinessUtil.read_book_downloadtype[0];
			String type = "1";

			if (mBookCollectRead.isBookShelfItemEx()) {
				Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
			} else {
				mBookCollectRead.mkBookdir();
				mBookCollectRead.preDownLoad(phonenumber, bookId, "1",
						type, downloadtype);
				showLoadingDialog("正在加载");
			}

		}

		private void bookDownloadChapter() {
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			// This setType reads the field set by on_downLoad; the local type declared below is
			// "1" and only goes to getBookInfo.
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setToDownloadPage(true);
			String phonenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
			String downloadtype = BusinessUtil.read_book_downloadtype[0];
			String type = "1";
			// Users who are not logged in are sent to ShowDialogActivity and nothing is
			// downloaded.
			if (BusinessUtil.isLogin(mContext)) {
				// When the book is not yet downloaded, its info download starts at once.
				if (!mBookDownLoadRead.checkDownLoad()) {
					mBookDownLoadRead.mkBookdir();
					mBookDownLoadRead
							.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
									+ bookId);
					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
							type, downloadtype);
					showLoadingDialog("正在加载");
				} else {
					//检测更新
					
					BookUpdateReader mBookUpdateReader = new BookUpdateReader();
					mBookUpdateReader.init(mContext, bookId);
					mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
					// With no online record for the book, it falls back to a full info download.
					if(mBookUpdateReader.isBookOnlineNull(bookId)) {
						mBookDownLoadRead.mkBookdir();
						mBookDownLoadRead
						.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
								+ bookId);
						mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
								type, downloadtype);
						showLoadingDialog("正在加载");
					} else {
						// For an online-type book, an update check runs and its result arrives in
						// HandlerUpdateChapter, which uses the mBookDownLoadRead created above;
						// otherwise the download page opens directly.
						if(mBookUpdateReader.isBookOnlineType(bookId)) {
							showLoadingDialog("正在加载");
							mBookUpdateReader.checkOnlineChapterUpdate(bookId);
						} else {
							mBookDownLoadRead.toDownloadPage();
						}
					}
				}
			} else {
				Intent intent = new Intent(BaseWebViewActivity.this,
						ShowDialogActivity.class);
				startActivity(intent);
			}

		}

		/**
		 * Whole-book purchase download: it uses type and download type "2" with an empty chapter
		 * id, and requires login like bookDownloadChapter.
		 */
		private void bookDownloadTotalChapter() {
			
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setHint(true);
			mBookDownLoadRead.setTotal(true);
			String phonenumber = "";
			String downloadtype = "";
			String type = "";
			if (BusinessUtil.isLogin(mContext)) {
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber") == null ? ""
						: StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
				downloadtype = "2";
				type = "2";
				mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type,
						downloadtype);
			} else {
				Intent intent = new Intent(BaseWebViewActivity.this,
						ShowDialogActivity.class);
				startActivity(intent);
			}

		}
		
		/**
		 * Like bookDownloadTotalChapter, but it marks the current chapterId as a total-buy chapter
		 * and asks the model to jump to the reader activity afterwards.
		 */
		private void bookDownloadTotalChapterItem() {
			
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setTotal(true);
			mBookDownLoadRead.setChapId(chapterId);
			mBookDownLoadRead.setChapTotalBuy(true);
			mBookDownLoadRead.setJump2Activity(true);
			String phonenumber = "";
			String downloadtype = "";
			String type = "";
			if (BusinessUtil.isLogin(mContext)) {
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber") == null ? ""
						: StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
				downloadtype = "2";
				type = "2";
				mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type,
						downloadtype);
			} else {
				Intent intent = new Intent(BaseWebViewActivity.this,
						ShowDialogActivity.class);
				startActivity(intent);
			}

		}

		private void bookDownloadTotalChapterPre() {
			bookDownloadTotalChapter();
		}

		/**
		 * Opens a chapter for reading, choosing between a first download, an update check and a
		 * local read by the book's online record.
		 */
		private void bookFreeRead() {
			LogUtil.e("reader", "bookFreeRead.....");
			BookUpdateReader mBookUpdateReader = new BookUpdateReader();
			mBookUpdateReader.init(mContext, bookId);
			mBookUpdateReader.setmHandler(new HandlerUpdateSimpleChapter(mBookUpdateReader));
			if(mBookUpdateReader.isBookOnlineNull(bookId)) {
				mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(BaseWebViewActivity.this, bookId);
				mBookFreeRead.setChapId(chapterId);
				if ("1".equals(mIsTotal)) {
					mBookFreeRead.setChapTotalBuy(true);
				}
				mBookFreeRead.setProgressPosition(progressPosition);
				String phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber") == null ? ""
						: StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
				String downloadtype = BusinessUtil.read_book_downloadtype[0];
				String type = "1";
				mBookFreeRead.mkBookdir();
				mBookFreeRead
						.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
								+ bookId);
				mBookFreeRead.setJump2Activity(true);
				// chapterId must be numeric here, because Integer.valueOf parses it.
				String firstChapterContent = mBookFreeRead.getChapterContent(
						bookId, Integer.valueOf(chapterId));

				// Chapter "1" goes through freeDownload with its content; any other chapter goes
				// through preDownLoad with its id.
				if (chapterId.equals("1"))
					mBookFreeRead.freeDownload(phonenumber, bookId,
							firstChapterContent, type, downloadtype);
				else
					mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
							type, downloadtype);
				showLoadingDialog("正在加载");
			} else {
				if(mBookUpdateReader.isBookOnlineType(bookId)) {
					// The update result arrives in HandlerUpdateSimpleChapter, which was set as
					// the handler above.
					mBookUpdateReader.checkOnlineChapterUpdate(bookId);
				} else {
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					if ("1".equals(mIsTotal)) {
						mBookFreeRead.setChapTotalBuy(true);
					}
					mBookFreeRead.setProgressPosition(progressPosition);
					String phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber") == null ? ""
							: StorageUtils.getUserLoginInfo(mContext,
									"user_phoneNumber");
					String downloadtype = BusinessUtil.read_book_downloadtype[0];
					String type = "1";
					// The folder is made and the info download started only when the chapter is
					// not already stored.
					if (!mBookFreeRead.checkChpaterDownLoad()) {
						mBookFreeRead.mkBookdir();
						mBookFreeRead
								.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
										+ bookId);
					}
					mBookFreeRead.setJump2Activity(true);

					if (chapterId.equals("1"))
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								mBookFreeRead.getChapterContent(bookId,
										Integer.valueOf(chapterId)), type,
								downloadtype);
					else
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								chapterId, type, downloadtype);
					showLoadingDialog("正在加载");
				}
			}

		}
		
		/**
		 * With mIsTotal "0", a single chapter is read. With "1", either the whole-book purchase
		 * item flow runs (free chapter "1") or a chapter is read with the total-buy flag. Any
		 * other mIsTotal does nothing.
		 */
		private void bookChapterFreeRead() {
			if ("0".equals(mIsTotal)) {
				mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(BaseWebViewActivity.this, bookId);
				mBookFreeRead.setChapId(chapterId);
				mBookFreeRead.setAutoVis(true);
				String phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber") == null ? ""
						: StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
				String downloadtype = BusinessUtil.read_book_downloadtype[0];
				String type = "1";
				if (!mBookFreeRead.checkChpaterDownLoad()) {
					mBookFreeRead.mkBookdir();
					mBookFreeRead
							.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
									+ bookId);
				}
				mBookFreeRead.setJump2Activity(true);
				mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type,
						downloadtype);
				showLoadingDialog("正在加载");
			} else if ("1".equals(mIsTotal)) {
				//判断是否为整本免费章节
				if("1".equals(mIsFreeChap)) {
                  bookDownloadTotalChapterItem();
				} else {
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					mBookFreeRead.setAutoVis(true);
					mBookFreeRead.setChapTotalBuy(true);
					String phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber") == null ? ""
							: StorageUtils.getUserLoginInfo(mContext,
									"user_phoneNumber");
					String downloadtype = BusinessUtil.read_book_downloadtype[0];
					String type = "1";
					if (!mBookFreeRead.checkChpaterDownLoad()) {
						mBookFreeRead.mkBookdir();
						mBookFreeRead
								.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
										+ bookId);
					}
					mBookFreeRead.setJump2Activity(true);
					mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
							type, downloadtype);
					showLoadingDialog("正在加载");
				}
			}

		}

		/**
		 * Receives the update-check result for bookFreeRead and rebuilds the reader from the
		 * shared fields as they are when the message arrives.
		 */
		class HandlerUpdateSimpleChapter extends Handler {
			private BookUpdateReader mBookUpdateReader;
			private String phonenumber;
			private String downloadtype;
			private String type;
			public HandlerUpdateSimpleChapter(BookUpdateReader mBookUpdateReader) {
				this.mBookUpdateReader = mBookUpdateReader;
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Case 1 always makes the folder and starts the info download before reading.
				case 1:
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					if ("1".equals(mIsTotal)) {
						mBookFreeRead.setChapTotalBuy(true);
					}
					mBookFreeRead.setProgressPosition(progressPosition);
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber") == null ? ""
							: StorageUtils.getUserLoginInfo(mContext,
									"user_phoneNumber");
					 type = "1";
					downloadtype = BusinessUtil.read_book_downloadtype[0];
					mBookFreeRead.mkBookdir();
					mBookFreeRead
							.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
									+ bookId);
					mBookFreeRead.setJump2Activity(true);
					if (chapterId.equals("1"))
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								mBookFreeRead.getChapterContent(bookId,
										Integer.valueOf(chapterId)), type,
								downloadtype);
					else
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								chapterId, type, downloadtype);
					showLoadingDialog("正在加载");
					break;
				// Case 2 does the same download steps only when the chapter is not already stored;
				// other codes are ignored.
				case 2:
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					if ("1".equals(mIsTotal)) {
						mBookFreeRead.setChapTotalBuy(true);
					}
					mBookFreeRead.setProgressPosition(progressPosition);
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber") == null ? ""
							: StorageUtils.getUserLoginInfo(mContext,
									"user_phoneNumber");
					 type = "1";
					downloadtype = BusinessUtil.read_book_downloadtype[0];
					if (!mBookFreeRead.checkChpaterDownLoad()) {
						mBookFreeRead.mkBookdir();
						mBookFreeRead
								.actionDownLoadChapter("http://reader.example/android/book/downloadbookinfo.jsp?bookId="
										+ bookId);
					}
					mBookFreeRead.setJump2Activity(true);
					if (chapterId.equals("1"))
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								mBookFreeRead.getChapterContent(bookId,
										Integer.valueOf(chapterId)), type,
								downloadtype);
					else
						mBookFreeRead.preDownLoad(phonenumber, bookId,
								chapterId, type, downloadtype);
					showLoadingDialog("正在加载");
					break;
				default:
					break;
				}
			}
		}
		
		
/**
 * Receives the update-check result for bookDownloadChapter; every branch that ends the check opens
 * mBookDownLoadRead's download page.
 */
class HandlerUpdateChapter extends Handler {
	private BookUpdateReader mBookUpdateReader;
	public HandlerUpdateChapter(BookUpdateReader mBookUpdateReader) {
		this.mBookUpdateReader = mBookUpdateReader;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			CommonUtil.getInstance().dismissLoadingDialog();
			// msg.obj holds an archive path. The archive is unzipped into ONLINE_FILE_ROOT plus
			// the book id, deleted, and the shelf is refreshed; on IOException the trace is
			// printed and the download page still opens.
			String filePath = (String) msg.obj;
			try {
				CompressUtil.upzipFile(filePath,
						StorageUtils.ONLINE_FILE_ROOT+mBookUpdateReader.getBookId());
				StorageUtils.delete(new File(filePath));
				mBookUpdateReader.updateOnlineBookShelfItems();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBookDownLoadRead.toDownloadPage();
			break;
		case 1:
			// Code 1 starts the chapter download.
			mBookUpdateReader.actionDownLoadChapter();
			break;
		case 2:
			CommonUtil.getInstance().dismissLoadingDialog();
			mBookDownLoadRead.toDownloadPage();
			break;
		default:
			break;
		}
	}
}

		/**
		 * Returns "1" when no local record exists; otherwise the stored zero-based index plus one,
		 * so index 4 gives "5". As a side effect it loads progressPosition.
		 */
		private String queryChapterId(String mboodId) {
			String chapterId = "1";
			BookOnlineColumn online = new DaoColumn(mContext,
					BookOnlineColumn.class).queryByOnlineId(mboodId);
			if (online != null) {
				progressPosition = online.getProgressPosition();
				chapterId = String.valueOf(online.getChapterIndex() + 1);
			}
			return chapterId;
		}

	    /**
	     * On dialog exit, starts the whole-book download.
	     */
	    class ConfimDialog implements DialogsInterface {

			@Override
			public void dialogExit() {
				bookDownloadTotalChapter();
			}

		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Any dialog left from before is closed and the broadcast receiver is registered again
		// each time the activity comes back.
		dismissLoadingDialog();
		regitsterBroadCast();
	}
	
	 @Override
	    protected void onStop() {
	        // Unregistering a receiver that is not registered throws, which the empty catch
	        // absorbs.
	        try {
	        	dismissLoadingDialog();
	            unregisterReceiver(messageBroadcast);
	        } catch (Exception e) {
	        }
	        super.onStop();
	    }
	
	 private void dismissLoadingDialog() {
	        CommonUtil.getInstance().dismissLoadingDialog();
	    }
	 
	    private void showLoadingDialog(String hint) {
	        CommonUtil.getInstance().showLoadingDialog(hint, this, null);
	    }
	

	    private void regitsterBroadCast() {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.kongzhong.reader.load.over");
	        filter.addAction("com.kongzhong.reader.buyAndDown.money.faile");
	        registerReceiver(messageBroadcast, filter);
	    }

	    
	@Override
	protected void onDestroy() {
		// Stops any load still running before the activity is torn down.
		web_content_data.stopLoading();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.add("menu");// 必须创建一项

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns false so the system menu panel is not shown; the bottom popup is toggled instead.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showPopBookStoreMenu();
		return false;
	}
	/**
	 * Shows the popup at the bottom of the WebView, or dismisses it if it is already showing.
	 */
	private void showPopBookStoreMenu() {
		if (mPopBookstoreMenu != null) {
			if (mPopBookstoreMenu.isShowing()) {
				mPopBookstoreMenu.dismiss();
			} else {
				mPopBookstoreMenu.showAtLocation(
						(View) findViewById(R.id.web_content_data), Gravity.BOTTOM, 0,
						0);
			}
		}
	}
}
