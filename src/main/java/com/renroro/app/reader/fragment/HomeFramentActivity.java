/*
 * Hosts the main screen: a sliding side menu fragment paired with a paged content fragment, plus
 * background work started at launch. onCreate builds both fragments and the menu, then starts
 * threads that check for a newer app version, upload and delete stored crash logs when online, and
 * fetch the message list, whose handler compares it with a cached copy to set a has-message flag.
 * Back presses are intercepted: they first leave shelf edit mode or return the pager to page 0,
 * and only a second press within waitTime logs out and kills the process. A poll receiver,
 * registered in onStart and unregistered in onStop, opens a web page from notification extras, as
 * does a launching intent.
 */
package com.renroro.app.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HomeFramentActivity extends SlidingActivity {
	MenuFragment menuFragment;
	private ContentFragment mContentFragment;
	private Context mContext;

	BusinessUtil mBusinessUtil;
	private MessageInfoResp mMessageInfoResp;
	private VerUpdateResp mVerUpdateResp;

	@SuppressWarnings("rawtypes")
	AsyncTask<String, Void, Object> tobookReaderAsyncTask = new AsyncTask<String, Void, Object>() {
		@Override
		protected Void doInBackground(String... params) {
			if (PocketreadingApplication.isShortCut) {
				bookReaderActvity(PocketreadingApplication.shortBookId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		};
	};

	/**
	 * 跳转到阅读界面
	 * 
	 * @param bookId
	 */
	private void bookReaderActvity(String bookId) {
		// Looks the book up in the local table by id; when no row is found, nothing happens and no
		// screen opens.
		DaoColumn mColumn = new DaoColumn(mContext, BookColumn.class);
		BookColumn mBook = (BookColumn) mColumn.queryById(bookId);
		if (mBook != null) {
			bookId = mBook.getId();
			String book_name = mBook.getName();
			String book_auther = mBook.getAuthor();
			String book_imgUrl = mBook.getImgurl();
			String book_des = StringUtils.changeDes(mBook.getDes());

			// fin stays 0 unless column_bk_05 is non-empty, in which case it must parse as an
			// integer or valueOf throws NumberFormatException.
			int fin = 0;
			if (!TextUtils.isEmpty(mBook.getColumn_bk_05())) {
				fin = Integer.valueOf(mBook.getColumn_bk_05());
			}
			boolean isVip = false;
			if ("1".equals(mBook.getRemark())) {
				isVip = true;
			}
			// insertBook is skipped when column_bk_01 is "1", but the reader opens in both cases
			// with the id taken from the stored row.
			if (!"1".equals(mBook.getColumn_bk_01())) {
				PocketreadingApplication.mApp.insertBook(bookId, book_name,
						book_auther, 1, fin, isVip, book_imgUrl, false,
						book_des);
			}
			Intent intent = new Intent(this, TurnPageActivity.class);
			intent.putExtra("bookId", bookId);
			startActivity(intent);
			LogUtil.e("reader", "bookReaderActvity------------");
		}
	}

	private void checkCrashReport() {
		File logfile = new File(StorageUtils.LOG_ROOT);
		// listFiles returns null when LOG_ROOT is not a readable directory, so that case sends
		// nothing.
		if (logfile.exists() && logfile.listFiles() != null) {
			File[] log_files = logfile.listFiles();
			for (int i = 0; i < log_files.length; i++) {
				File file = log_files[i];
				byte[] logData = null;
				String string = "";
				// If reading fails, the empty string is still sent and the file is still deleted,
				// so each log is removed after one attempt.
				try {
					logData = FileUtils.getFileBytes(file);
					string = new String(logData, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				CommonUtil.sendReport(new CommonResponseHandler(mContext),
						string, mContext);
				file.delete();
				LogUtil.e("HomeActivity", file.getName() + " 已经发送");
			}
		}
	}


	private void getMsgData() {
		// The request runs off the main thread; NotifyCenterResponseHandler handles the reply.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestHttpClient.getInstance().notifyCenter(
						new NotifyCenterResponseHandler(mContext), mContext);
			}
		}).start();
	}

	private String getUserId_2() {
		// Returns an empty string instead of null when no user_id is stored, so request calls
		// always receive a string.
		String userId = "";
		if (StorageUtils.getUserLoginInfo(mContext, "user_id") == null)
			return userId;
		else
			userId = StorageUtils.getUserLoginInfo(mContext, "user_id");
		return userId;
	}

	private void initChildFragment() {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mContentFragment = new ContentFragment();
		menuFragment = new MenuFragment();

		// The menu gets a reference to the content fragment so menu actions can drive the content
		// pages.
		menuFragment.setmContentFragment(mContentFragment);

		t.replace(R.id.menu, menuFragment);
		t.replace(R.id.content, mContentFragment);
		t.commit();

		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowDrawable(R.drawable.shadow);
		// The menu takes 35% of the display width, e.g. a 1080-pixel-wide screen gives a 378-pixel
		// menu.
		sm.setBehindWidth((int) (getWindowManager().getDefaultDisplay()
				.getWidth() * 0.35));
		sm.setFadeDegree(0.35f);
		sm.setShadowWidth(20);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.toggle();
		// Both fragments share this one SlidingMenu, so either can toggle it or change its touch
		// mode.
		mContentFragment.setSm(sm);
		menuFragment.setSm(sm);
	}

	/*
	 * 一些信息的初始化
	 */
	private void initInfo() {
		// Created before the thread starts because CheckUpdatesResponseHandler uses it to show its
		// dialogs.
		mBusinessUtil = new BusinessUtil(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The update check runs regardless of connectivity; crash logs are uploaded only
				// when a connection is reported.
				onCheckUpdates();
				if (CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					checkCrashReport();
				}
			}
		}).start();
	}

	/*
	 * 是否从通知进入应用
	 */
	private void setFromNotify() {
		// Opens the web page over this screen only when the launching intent has isNotify true and
		// a non-empty notifyUrl.
		boolean flag = getIntent().getBooleanExtra("isNotify", false);
		if (flag) {
			String url = getIntent().getStringExtra("notifyUrl");
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(mContext, PersonalWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}


	private void userLoginResume() {
		RequestHttpClient.getInstance().loginAgain(null, mContext,
				getUserId_2());
	}

	public void disEnableMenu() {
		// With TOUCHMODE_NONE, dragging the content no longer opens the menu; enableMenu restores
		// full-screen dragging.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back key-down events are handled here; key-up and all other keys go to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			List<Fragment> mList = mContentFragment.getPagerItemList();
			// Page 0 of the pager is cast to PageFragmentBookshelf, so the shelf must stay first
			// in the page list.
			PageFragmentBookshelf fragment = (PageFragmentBookshelf) mList
					.get(0);
			boolean isCanExit = false;
			int index = mContentFragment.getmPager().getCurrentItem();
			// Back first ends shelf edit mode, or from pages 1 to 3 returns to page 0; either case
			// consumes the press without exiting.
			if (index == 0 && fragment.isEditState()) {
				isCanExit = true;
				fragment.editFinish();
				fragment.getmBookShelfAdapter().notifyDataSetChanged();
			} else {
				if (index == 1 || index == 2 || index == 3) {
					isCanExit = true;
					mContentFragment.getmPager().setCurrentItem(0);
				} else {
					isCanExit = false;
				}
			}
			if (isCanExit) {
				return true;
			} else {
				long currentTime = System.currentTimeMillis();
				// Example: a press at 10000 ms with touchTime 0 shows the toast and stores 10000;
				// a press at 11500 ms is within 2000 ms and exits, while one at 12500 ms shows the
				// toast again.
				if ((currentTime - touchTime) >= waitTime) {
					Toast.makeText(mContext, "再按一次退出逐浪小说",
							Toast.LENGTH_SHORT).show();
					touchTime = currentTime;
				} else {
					if (CommonUtil.getInstance().isConnectingToInternet(
							mContext)) {
						// The lock keeps the logout request to one send; the process is then
						// killed by the response handler or by muserLogoutHandler after 1000 ms,
						// whichever comes first.
						if (!isLogOutLock) {
							try {
								RequestHttpClient.getInstance().userLogout(
										new UserLogoutResponseHandler(mContext),
										mContext, getUserId_2());
								muserLogoutHandler.sendEmptyMessageDelayed(0,
										1000);
								isLogOutLock = true;
							} catch (Exception e2) {
								// If starting the logout throws, the process is killed at once.
								isLogOutLock = true;
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}

						}

					} else {
						// Offline, the app exits without attempting a logout.
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void enableMenu() {
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void onCheckUpdates() {
		// Called from the initInfo worker thread, not the main thread.
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because every init step and response handler below uses mContext.
		mContext = this;

		setContentView(R.layout.frame_content);
		// Both layouts must be in place before initChildFragment replaces into R.id.menu and
		// R.id.content.
		setBehindContentView(R.layout.frame_menu);
		initChildFragment();
		initInfo();
		setFromNotify();
		// The message cache key is the MD5 of key_url and must be set before getMsgData, whose
		// handler reads it.
		key = Md5Util.getMD5Str(key_url);
		getMsgData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// flag "bookShelf" selects page 0 and "bookStore" page 1, ignoring case; any other value
		// or a missing pager changes nothing.
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			if (!TextUtils.isEmpty(flag)) {
				if ("bookShelf".equalsIgnoreCase(flag)) {
					if (mContentFragment != null
							&& mContentFragment.getmPager() != null) {
						mContentFragment.getmPager().setCurrentItem(0);
					}

				} else if ("bookStore"
						.equalsIgnoreCase(flag)) {
					if (mContentFragment != null
							&& mContentFragment.getmPager() != null) {
						mContentFragment.getmPager().setCurrentItem(1);
					}

				}
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册通知广播
		IntentFilter filter = new IntentFilter();
		// On API 33 and later the receiver is not exported; earlier, only senders holding the POLL
		// permission can deliver the broadcast.
		filter.addAction("com.kongzhong.reader.poll");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPollBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPollBroadcast, filter, "com.renroro.app.book.tzhulang.permission.POLL", null);
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the avatar in the menu and, when attached, in the personal page at index 3,
		// and updates the menu's message marker.
		LogUtil.e("HomeFragmentActivity", "onResume--刷新头像:");
		if (menuFragment != null) {
			menuFragment.loadPhoto();
		}
		if (menuFragment != null) {
			menuFragment.updateMsgFalg();
		}

		if (mContentFragment != null) {
			Fragment personalFragment = mContentFragment.getPagerItemList().get(
					3);
			if (personalFragment != null && personalFragment.isAdded()) {
				((PageFragmentPersonal) personalFragment).loadPhoto();
			}
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		LogUtil.e("reader", "home-----------------------------------onStop");
		try {
			// Exceptions are swallowed so that stopping without a prior registration does not
			// crash.
			unregisterReceiver(mPollBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Parses with beansList entry 3 and acts only when infocode is "0000".
	 */
	class CheckUpdatesResponseHandler extends CommonResponseHandler {
		public CheckUpdatesResponseHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtil.e("reader", response);
			mVerUpdateResp = (VerUpdateResp) parserGson(response,
					RequestManager.beansList.get(3));
			if (mVerUpdateResp != null
					&& !TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					&& "0000".equals(mVerUpdateResp.getInfocode())) {
				VersionData mVersionData = mVerUpdateResp.mVersionData;
				if (mVersionData != null) {
					// 对比版本号
					String newVersion = mVersionData.vernumber;
					String oldVersion = CommonUtil.getInstance()
							.getVersionNameInfo();
					// Equal versions, ignoring case, show nothing; with a non-empty server
					// version, compareVersions of zero or more also returns early, while an empty
					// one skips that test and still shows a dialog.
					if (!oldVersion.equalsIgnoreCase(newVersion)) {
						if (!TextUtils.isEmpty(newVersion)) {
							if (StringUtils.compareVersions(oldVersion, newVersion) >= 0) {
								return;
							}
						}
						// needUpdate "1" shows the forced-update dialog; any other value shows the
						// notice dialog.
						if (!TextUtils.isEmpty(mVersionData.needUpdate)
								&& "1".equals(mVersionData.needUpdate)) {
							// 强制升级
							mBusinessUtil.showVerUpdateDialog(mVersionData);
						} else {
							// 非强制升级
							mBusinessUtil.showVerNoticeDialog(mVersionData);
						}

					}
				}
			}
		}
	}

	/**
	 * dialogExit ends the app by killing its own process.
	 */
	class exitDialog implements DialogsInterface {

		@Override
		public void dialogExit() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Set once exit begins so repeated back presses do not send further logout requests.
	 */
	private boolean isLogOutLock;
	/**
	 * Empty until onCreate computes it from key_url.
	 */
	private String key = "";
	private String key_url = "http://app.example/android2/usercenter/messagecenter.jsp";

	/**
	 * Parses with beansList entry 5 and acts only when infocode is "0000".
	 */
	class NotifyCenterResponseHandler extends CommonResponseHandler {
		public NotifyCenterResponseHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtil.e("reader", response);
			mMessageInfoResp = (MessageInfoResp) parserGson(response,
					RequestManager.beansList.get(5));
			if (mMessageInfoResp != null
					&& !TextUtils.isEmpty(mMessageInfoResp.getInfocode())
					&& "0000".equals(mMessageInfoResp.getInfocode())) {
				// 处理消息是否有更新
				List<MessageNewBean> beansServer = mMessageInfoResp.messageInfoList;
				
				// With a cached copy, has_msg is set when both lists are non-empty and getDiffNum
				// is non-zero; the server reply then always replaces the cache.
				if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {

					MessageInfoResp beans = (MessageInfoResp) PocketreadingApplication.mApp
							.readObject(key);
					List<MessageNewBean> beansLocal = beans.messageInfoList;
					if (beansLocal != null && beansLocal.size()>0 && beansServer != null && beansServer.size()>0) {
						int size = CommonUtil.getDiffNum(beansLocal, beansServer);
						if(size != 0){
							StorageUtils.setHasMsgInfo(mContext, "has_msg", true);
						}
					}
					PocketreadingApplication.mApp.saveObject(mMessageInfoResp, key);
				} else {
					
					// With no cache, a non-empty server list is saved and marks has_msg; an empty
					// list leaves both cache and flag untouched.
					if(beansServer != null && beansServer.size()>0){
						PocketreadingApplication.mApp.saveObject(mMessageInfoResp, key);
						StorageUtils.setHasMsgInfo(mContext, "has_msg", true);
					}
				}
				

			}
		}
	}

	/*
	 * 用户注销的
	 */
	class UserLogoutResponseHandler extends CommonResponseHandler {
		/**
		 * Both success and failure end by killing the process, so the logout reply always closes
		 * the app.
		 */
		public UserLogoutResponseHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtil.e("reader", response);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Receives the delayed message posted after the logout request and kills the process if no
	 * reply has already done so.
	 */
	Handler muserLogoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	};

	/**
	 * Window in milliseconds in which a second back press exits.
	 */
	long waitTime = 2000;
	long touchTime = 0;// last back press time
	/**
	 * Handles poll broadcasts exactly as setFromNotify handles the launching intent.
	 */
	private BroadcastReceiver mPollBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.kongzhong.reader.poll".equals(action)) {
				boolean flag = intent.getBooleanExtra("isNotify", false);
				if (flag) {
					String url = intent.getStringExtra("notifyUrl");
					if (!TextUtils.isEmpty(url)) {
						Intent intent2 = new Intent(HomeFramentActivity.this, PersonalWebViewActivity.class);
						intent2.putExtra("url", url);
						startActivity(intent2);
					}
				}
			}
		}

	};

	/**
	 * Assigned in initChildFragment; disEnableMenu, enableMenu, getSm and dispatchKeyEvent rely on
	 * it after onCreate.
	 */
	SlidingMenu sm;

}
