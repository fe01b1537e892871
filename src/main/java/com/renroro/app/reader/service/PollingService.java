/*
 * Started service that asks the server for a push message about the reader's books between 09:00
 * and 20:59 local time, and posts the reply as a status-bar notification. Each start reloads the
 * book id string into bookIds; if the hour check passes, a PollingThread sends those ids with a
 * PushMessageResponseHandler. On a reply whose code is "0000", the handler turns the message type
 * and link into a PendingIntent for PollActivity and shows the single Notification built in
 * onCreate.
 */
package com.renroro.app.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PushMessageResp;
import com.renroro.app.reader.ui.PollActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;

import java.util.Calendar;

/**
 * 
 * @description:轮询服务，从服务器上查询小说更新信息或者系统通知
 * 
 */
public class PollingService extends Service {

	public static final String ACTION = "com.push_message.service.PollingService";

	private Notification mNotification;
	private NotificationManager mManager;
	private Context mContext;
	private PushMessageResp mPushMessageResp = null;
	private String bookIds = "";

	/**
	 * Named values for the push type; the parsed type reaches PollActivity unchanged as the
	 * "nofifyType" extra.
	 */
	public static final int NOFIFY_TYPE_UPDATE = 1; // 本地更新
	public static final int NOFIFY_TYPE_OPEN = 2;// 打开网址
	public static final int NOFIFY_TYPE_TITLE = 3;// 跳转详情

	/**
	 * 获取bookId字符串
	 */
	private String getBookIds(Context context) {
		// Reads the ids through BusinessUtil and also caches them in bookIds, which PollingThread
		// sends.
		BusinessUtil mBusinessUtil = new BusinessUtil(context);
		bookIds = mBusinessUtil.getBookIds();
		return bookIds;
	}

	/**
	 * notification 监听事件
	 * 
	 * @param type
	 *            通知类型
	 * @param url
	 *            通知链接
	 */
	private PendingIntent getNotifyPendingIntent(int type, String url) {
		Context mContext = getApplicationContext();
		Intent intent = new Intent(mContext, PollActivity.class);
		intent.putExtra("nofifyType", type);
		intent.putExtra("notifyUrl", url);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time with its
		// extras replaced, so a tap always carries the latest type and link.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 1,初始化notification
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// One Notification object is reused for every push; showNotification changes only its
		// time, text and intent.
		mNotification = new Notification();
		mNotification.icon = R.drawable.logo;// 设定状态栏图标
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		// Plain assignment, so this is the only flag; the notification clears itself when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 显示Notification
	 */
	private void showNotification(String ticker, String description,
			PendingIntent pi) {
		mNotification.when = System.currentTimeMillis(); // 设定提示显示时间
		mNotification.setLatestEventInfo(this, ticker, description, pi);
		LogUtil.e("reader", "showNotification------------------------------------------:");
		// Fixed id 0, so a newer push replaces the one already shown instead of adding another.
		mManager.notify(0, mNotification);
	}


	private boolean isRequest() {
		Calendar calendar = Calendar.getInstance();

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// True from 09:00:00 through 20:59:59; for example hour 20 passes, while hours 21 and 8 do
		// not.
		return hour >= 9 && hour <= 20;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.e("reader", "PollingService ------------------------------------------------ onCreate");
		mContext = this;
		initNotifiManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.e("reader", "PollingService ---------------------------------------------------- onStart");
		// Refreshed before the thread starts so the request carries the current ids.
		getBookIds(mContext);
		if (isRequest()) 
		{
			// A new thread for each start; outside the allowed hours nothing is requested.
			new PollingThread().start();
		}
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			RequestHttpClient mRequestHttpClient = RequestHttpClient
					.getInstance();
			mRequestHttpClient.getPushMessage(new PushMessageResponseHandler(
					mContext), bookIds, mContext);
		}
	}

	class PushMessageResponseHandler extends CommonResponseHandler {

		public PushMessageResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", "PushMessageResponseHandler------------------------------------------:" + content);
			if (!TextUtils.isEmpty(content)) {
				mPushMessageResp = (PushMessageResp) parserGson(
						content,
						(Class<PushMessageResp>) RequestManager.beansList.get(7));
				// Only a reply with code "0000" produces a notification; an unparsable reply or
				// any other code is dropped without notice.
				if (mPushMessageResp != null
						&& !TextUtils.isEmpty(mPushMessageResp.getInfocode())
						&& "0000".equals(mPushMessageResp.getInfocode())) 
				{
					
					String ticker = mPushMessageResp.title;
					String description = mPushMessageResp.description;
					try 
					{
						// A type that is null or not an integer throws NumberFormatException,
						// which is caught below, so no notification is shown.
						int type = Integer.valueOf(mPushMessageResp.type);
						PendingIntent pi = getNotifyPendingIntent(type,mPushMessageResp.link);
						showNotification(ticker, description, pi);
					} 
					catch (Exception e) 
					{
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
}
