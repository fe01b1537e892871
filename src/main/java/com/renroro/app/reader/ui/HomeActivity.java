/*
 * Shows the app's main tabbed screen and runs its startup and exit logic. On creation it builds
 * one tab for each entry in the tab-class table and starts a background thread that checks for a
 * new version and uploads any saved crash logs. If the activity was launched from a notification,
 * it opens that notification's web page. A poll broadcast receiver is registered in onStart and
 * removed in onStop, and each onResume sends the login request again on a new thread. Pressing
 * back on tab 1 or 2 returns to tab 0; elsewhere, a second press within waitTime exits by calling
 * the logout endpoint and then killing the process.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends BaseActivity {
	/**
	 * Static, so it always holds the host from the most recently created instance; it is set in
	 * initview and read by the key handler and the tab listener.
	 */
	public static TabHost m_tabHost;
	private Context mContext;
	private VerUpdateResp mVerUpdateResp;

	private LayoutInflater mLayoutInflater;
	BusinessUtil mBusinessUtil;

	private final int DEFAULT_INDEX = 0;

	private int curIndex = DEFAULT_INDEX;

	/**
	 * 初始化信息
	 */
	private void initInfo() {

		// Created before the thread starts because the update response handler later calls its
		// dialog methods.
		mBusinessUtil = new BusinessUtil(mContext);

		// Network work stays off the main thread. The version check is always sent, but crash logs
		// are uploaded only when connected; otherwise they stay on disk until a later creation
		// finds a connection.
		new Thread(new Runnable() {
			@Override
			public void run() {
				onCheckUpdates();

				// 以下小任务可在网络通畅时发送，无则会在下次网络通畅时发送
				if (CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					checkCrashReport();
				}

			}
		}).start();

	}

	public void onCheckUpdates() {
		// The reply is parsed and acted on in CheckUpdatesResponseHandler.onSuccess.
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	private void initview() {

		m_tabHost = getTabHost();
		mLayoutInflater = LayoutInflater.from(this);
		// The loop runs once for each tab class, so mTextviewArray needs at least as many entries,
		// since each entry serves as both the tab tag and the indicator label.
		int count = Constant.HomeTabConValue.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabspec = m_tabHost.newTabSpec(
					Constant.HomeTabConValue.mTextviewArray[i]).setIndicator(
					getTabItemView(i)).setContent(getTabItemIntent(i));
			m_tabHost.addTab(tabspec);
		}
		m_tabHost.setOnTabChangedListener(new OnTabChangedListener());

		// Always opens on the first tab, whatever tab was shown before.
		int currentTab = DEFAULT_INDEX;
		m_tabHost.setCurrentTab(currentTab);
		updateTab(m_tabHost);

	}

	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this,
				Constant.HomeTabConValue.mTabClassArray[index]);
		return intent;
	}

	private View getTabItemView(int index) {
		// Inflated with no parent, and the title is set from the same index as the tab's tag.
		View view = mLayoutInflater.inflate(R.layout.tab_indicator, null);
		((TextView) view.findViewById(R.id.title)).setText(Constant.HomeTabConValue.mTextviewArray[index]);
		return view;
	}

	private void updateTab(TabHost tabhost) {

	}

	/**
	 * Returns the stored user_id, or "" when none is stored, so the login and logout requests
	 * never receive null.
	 */
	private String getUserId_2() {
		if (StorageUtils.getUserLoginInfo(mContext, "user_id") == null) {
			return "";
		}
		return StorageUtils.getUserLoginInfo(mContext, "user_id");
	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler {

		public CheckUpdatesResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// The target type is the entry at index 3 of RequestManager.beansList, and the cast
			// assumes that entry describes VerUpdateResp.
			mVerUpdateResp = (VerUpdateResp) parserGson(content,
					RequestManager.beansList.get(3));
			// 获得版本信息
			if (mVerUpdateResp == null
					|| TextUtils.isEmpty(mVerUpdateResp.getInfocode())) {
				return;
			}
			String infocode = mVerUpdateResp.getInfocode();
			// 如果返回结果失败,返回
			if (!"0000".equals(infocode)) {
				return;
			}
			VersionData mVersionData = mVerUpdateResp.mVersionData;
			if (mVersionData == null) {
				return;
			}
			// 获取当前版本信息,若不一样则进一步检查信息
			boolean isConsistent = CommonUtil.getInstance()
					.getVersionNameInfo()
					.equalsIgnoreCase(mVersionData.vernumber);
			if (isConsistent) {
				return;
			}
			// 检查是否强制更新
			if (!TextUtils.isEmpty(mVersionData.needUpdate)
					&& "1".equals(mVersionData.needUpdate)) {
				mBusinessUtil.showVerUpdateDialog(mVersionData); // 强制更新
			} else {// 非强制更新
				mBusinessUtil.showVerNoticeDialog(mVersionData);
			}
		}
	}

	/**
	 * Both outcomes kill the process, so the app exits whether the logout call succeeds or fails.
	 */
	class UserLogoutResponseHandler extends CommonResponseHandler {

		public UserLogoutResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Fallback exit: it is posted one second after the logout request, so the process dies even if
	 * no response arrives, and whichever fires first ends it.
	 */
	Handler muserLogoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	/**
	 * waitTime is the window in milliseconds for the second back press, and touchTime is the time
	 * of the last first press. Because touchTime starts at 0, the first press always shows the
	 * toast.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	// 退出对话框
	class exitDialog implements DialogsInterface {

		@Override
		public void dialogExit() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 个人中心的其它页面时，按键交给默认处理
		if (BookPersonalfActivity.currentActivity != null
				&& BookPersonalfActivity.currentActivity != BookPersonalInfoActivity.class) {
			return super.dispatchKeyEvent(event);
		}
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Tabs 1 and 2 step back to tab 0 instead of exiting; any other tab index goes to the
			// exit logic.
			if (m_tabHost.getCurrentTab() == 1
					|| m_tabHost.getCurrentTab() == 2) {
				m_tabHost.setCurrentTab(0);// 回到第一个标签
			} else {
				long currentTime = System.currentTimeMillis();
				// For example, a press at 10000 ms shows the toast and stores 10000. A press at
				// 11500 is 1500 below 2000, so it exits, while a press at 12500 would show the
				// toast again.
				if ((currentTime - touchTime) >= waitTime) {
					Toast.makeText(this, "再按一次退出逐浪小说", Toast.LENGTH_SHORT)
							.show();
					touchTime = currentTime;
				} else {
					// 是否有网络
					if (CommonUtil.getInstance().isConnectingToInternet(this)) {
						try {
							// 在退出前，调用登出接口
							RequestHttpClient.getInstance().userLogout(
									new UserLogoutResponseHandler(this),
									mContext, getUserId_2());
							// If the logout response is slow, this message kills the process after
							// one second.
							muserLogoutHandler.sendEmptyMessageDelayed(0, 1000);
						} catch (Exception e) {
							// If sending the logout request throws, the process exits at once.
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					} else {
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}
			}
			// Returning true consumes the back key-down so the default handling does not finish
			// the activity; other keys and the key-up still reach super.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 设置点击通知进入逻辑
	 */
	private void setFromNotify() {
		// 处理进来通知的跳转
		if (getIntent().getBooleanExtra("isNotify", false)) {
			String notifyUrl = getIntent().getStringExtra("notifyUrl");
			if (!TextUtils.isEmpty(notifyUrl)) {
				Intent intent = new Intent(mContext,
						PersonalWebViewActivity.class);
				intent.putExtra("url", notifyUrl);
				startActivity(intent);
			}
		}
	}

	/**
	 * 发送日志目录中的崩溃日志，发送后删除
	 */
	private void checkCrashReport() {
		// listFiles returns null when the path is not a readable directory, so that case skips the
		// loop.
		File files = new File(StorageUtils.LOG_ROOT);
		if (files.exists() && files.listFiles() != null) {
			File[] listFiles = files.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File file = listFiles[i];
				String fileName = "";
				try {
					byte[] bytes = FileUtils.getFileBytes(file);
					// The whole file, decoded as UTF-8, is sent as the report body. If reading
					// fails, an empty string is sent instead.
					fileName = new String(bytes, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				CommonUtil.sendReport(
						new CommonResponseHandler(HomeActivity.this),
						fileName, HomeActivity.this);
				// The file is deleted as soon as sendReport returns, without waiting for the
				// response handler.
				file.delete();
				LogUtil.e("HomeActivity", file.getName() + " 已经发送");
			}
		}
	}

	class OnTabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// After the tab is selected by its tag, the soft keyboard is hidden so it does not
			// stay open over the new tab.
			m_tabHost.setCurrentTabByTag(tabId);
			updateTab(m_tabHost);
			CommonUtil.hideSoftInput(HomeActivity.this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将Activity加入Manager集合
		AppManager.getAppManager().addActivity(this);
		// Set before initview and initInfo, because the handlers and helpers created there use
		// mContext.
		mContext = this;
		setContentView(R.layout.home_tab_layout);
		initview();
		CommonUtil.getInstance().kongSDKTest(mContext);
		initInfo();

		// 设置点击通知逻辑
		setFromNotify();
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.e("reader", "HomeActivity - onResume");
		// 重新发出一次登录请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				userLoginResume();
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册轮询
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kongzhong.reader.poll");
		// On API 33 and later the receiver is registered as not exported; on older versions a
		// sender must hold the POLL permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPollBroadcast, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPollBroadcast, intentFilter, "com.renroro.app.book.tzhulang.permission.POLL", null);
		}
	}

	/** 登录再次唤醒 */
	private void userLoginResume() {
		RequestHttpClient.getInstance().loginAgain(new CommonResponseHandler(mContext), mContext,
				getUserId_2());
	}

	@Override
	protected void onStop() {
		try {
			// unregisterReceiver throws if the receiver is not registered, so a failure here is
			// ignored.
			unregisterReceiver(mPollBroadcast);
		} catch (Exception e) {
			// ignore
		}
		super.onStop();
	}

	private BroadcastReceiver mPollBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Applies the same rules as setFromNotify: the web page opens only when isNotify is
			// set and the URL is non-empty.
			if ("com.kongzhong.reader.poll".equals(intent.getAction())) {
				// 收到轮询通知信息
				boolean srcNotify = intent.getBooleanExtra("isNotify", false);
				if (srcNotify) {
					// 跳转
					String notifyUrl = intent.getStringExtra("notifyUrl");
					if (!TextUtils.isEmpty(notifyUrl)) {
						Intent intent1 = new Intent(mContext,
								PersonalWebViewActivity.class);
						intent1.putExtra("url", notifyUrl);
						startActivity(intent1);
					}
				}

			}
		}
	};
}
