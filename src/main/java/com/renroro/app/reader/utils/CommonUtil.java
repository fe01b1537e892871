/*
 * Groups app-wide helpers. A singleton owns at most one loading dialog and runs its show and
 * dismiss on the main thread. Static helpers cover simple dialogs, package and device info,
 * connectivity, crash-report upload, timing and click throttling, time and size formatting,
 * phone-number and URL checks, text-encoding detection, keyboard and window tweaks, rounded
 * bitmaps, and a JSON backup of shelf records. Static mutable state (startTime, endTime,
 * lastClickTime and the lazily created report client) is shared by all callers. The loading-dialog
 * methods are instance methods reached through getInstance, so every caller shares the same
 * mLoadingDialog.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.ui.RechargeWebViewActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 公共工具：加载框、版本与设备信息、网络状态、输入法、图片圆角、时间格式等。
 */
public class CommonUtil {

	/** 崩溃报告的上传地址 */
	public static final String REPORT_URL = "http://reader.bookapp.example/android/feedback/errorreport.jsp?";

	/**
	 * These action strings name the intents below; a result receiver must register for exactly
	 * these strings.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/** 短信发送结果广播 */
	public static Intent sentIntent = new Intent(SENT_SMS_ACTION);
	/** 短信送达结果广播 */
	public static Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);

	/** startTimePoint / endTimePoint 记下的时刻（毫秒），用于计算耗时 */
	public static long startTime;
	public static long endTime;

	/** 两次点击的最短间隔（毫秒），doubleClick 用 */
	private static final long CLICK_INTERVAL = 1000;
	/**
	 * Time of the last accepted click; it is updated only when doubleClick returns true, so
	 * rejected taps do not extend the wait.
	 */
	private static long lastClickTime;

	/**
	 * Anchored pattern: exactly 11 digits, with 1 as the first digit and 3 to 9 as the second.
	 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Created lazily in the synchronized getInstance, so concurrent first calls get the same
	 * object.
	 */
	private static CommonUtil instance;
	private static AsyncHttpClient reportClient;

	/**
	 * Bound to the main looper so that dialog work posted from worker threads runs on the UI
	 * thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The only loading dialog this class tracks; it is read and written only inside runnables run
	 * by runOnMainThread.
	 */
	private Dialog mLoadingDialog;

	private CommonUtil() {
	}

	public static synchronized CommonUtil getInstance() {
		if (instance == null) {
			instance = new CommonUtil();
		}
		return instance;
	}

	// ------------------------------------------------------------------ 加载框

	/**
	 * 显示可以用返回键取消的加载框，见 showLoadingDialog(String, Context, OnLoadingInterface, boolean)。
	 */
	public void showLoadingDialog(String message, Context context, OnLoadingInterface loadingInterface) {
		showLoadingDialog(message, context, loadingInterface, true);
	}

	/**
	 * 在 context（Activity）上显示加载框（布局 view_tips_loading，文字在 tips_loading_msg），同时只有一个，新的替换旧的。
	 * 用户按返回键取消时回调 loadingInterface.onCancle()，加载框关闭时回调 onDismiss()。可在任意线程调用。
	 *
	 * @param cancelable false 时返回键不能关闭，只能由 dismissLoadingDialog 关闭
	 */
	public void showLoadingDialog(final String message, final Context context,
			final OnLoadingInterface loadingInterface, final boolean cancelable) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The previous dialog is closed first so that a single dialog is tracked; its
				// dismiss listener, if any, is still notified.
				closeLoadingDialog();
				// A finishing Activity cannot host a new window, so nothing is shown, and the old
				// dialog has already been closed.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.view_tips_loading);
				TextView tips = (TextView) dialog.findViewById(R.id.tips_loading_msg);
				if (tips != null) {
					tips.setText(message);
				}
				dialog.setCancelable(cancelable);
				dialog.setCanceledOnTouchOutside(false);
				// Without an interface no listeners are set, and cancelling or dismissing simply
				// closes the dialog.
				if (loadingInterface != null) {
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							loadingInterface.onCancle();
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							loadingInterface.onDismiss();
						}
					});
				}
				// Stored before show() so that a dismiss request posted later by another thread
				// finds this dialog.
				mLoadingDialog = dialog;
				dialog.show();
			}
		});
	}

	/**
	 * 关闭加载框；没有加载框时什么也不做。可在任意线程调用。
	 */
	public void dismissLoadingDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				closeLoadingDialog();
			}
		});
	}

	private void closeLoadingDialog() {
		// The field is read and cleared first so that the same dialog is never dismissed twice,
		// even if the dismiss throws.
		Dialog dialog = mLoadingDialog;
		mLoadingDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在的 Activity 已销毁，窗口已不在
			}
		}
	}

	private void runOnMainThread(Runnable runnable) {
		// On the main thread the work runs immediately, so the dialog exists when
		// showLoadingDialog returns; from other threads it runs later, in posting order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	// ------------------------------------------------------------------ 对话框

	/**
	 * 余额不足提示，确认后打开充值页面
	 */
	public static void showMoneyNotEnough(final Context context) {
		// Only the confirm callback is supplied; the recharge screen is started from the given
		// context.
		ViewUtil.exitDialog(context, new DialogsInterface() {
			@Override
			public void dialogExit() {
				context.startActivity(new Intent(context, RechargeWebViewActivity.class));
			}
		}, "您的余额不足，是否立即充值？");
	}

	/**
	 * 阅读出错提示（只有确定按钮）
	 */
	public static void showReadErrorDialog(String title, String message, Activity activity) {
		// The positive button has no listener, so pressing it just closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.confim, null).show();
	}

	/**
	 * 对话框式 Activity（订单确认）的窗口：与屏幕同宽，高度随内容，贴在屏幕底部
	 */
	public static void setWindowAttributes(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	// ------------------------------------------------------------------ 版本、渠道与设备

	/**
	 * 客户端版本号：清单的 versionName（同一个安装包始终相同），取不到时为 ""
	 */
	public static String getCverInfo(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A package without versionName also yields "", so callers never receive null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 应用的 versionName（与 getCverInfo 相同）
	 */
	public String getVersionNameInfo() {
		return getCverInfo(PocketreadingApplication.getContext());
	}

	/**
	 * 清单 application 中 meta-data 的值（如 KONGAD_APPKEY），没有时返回 null
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null) {
				return null;
			}
			Object value = info.metaData.get(key);
			// Non-string meta-data values, such as integers, are converted with String.valueOf, so
			// callers always get text or null.
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 设备号：IMEI；系统不给（无权限或新系统）时用 ANDROID_ID，都没有时为 ""
	 */
	public static String getImeiInfo(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// SecurityException is caught below, so a missing permission falls through to the
				// ANDROID_ID fallback.
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		// An empty device id triggers the fallback just as null does.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneTypeInfo() {
		return Build.MODEL;
	}

	/**
	 * 系统 SDK 版本号
	 */
	public static int getsdkVer() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 本机号码（SIM 卡上登记的），取不到时为 ""
	 */
	public static String getNativePhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service and a SIM without a stored number both give "".
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 打开拨号界面并填好号码
	 */
	public static void dialTel(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 外部存储（SD 卡）是否已挂载
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 指定类名的服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match is on the exact fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without asking the package manager.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean checkWeiChatInstall(Context context) {
		// Checks a single fixed package name through checkApkExist.
		return checkApkExist(context, "com.tencent.mm");
	}

	/**
	 * 渠道 SDK 的调试输出：打印本包的渠道号（KONGAD_APPKEY）
	 */
	public void kongSDKTest(Context context) {
		LogUtil.e("kongSDKTest", "KONGAD_APPKEY:" + getMetaValue(context, "KONGAD_APPKEY"));
	}

	// ------------------------------------------------------------------ 崩溃报告

	/**
	 * 上传崩溃报告：POST 到 REPORT_URL，参数为公共参数和 content（报告正文）、cver、gpid、userid；回复交给 handler。
	 */
	public static void sendReport(CommonResponseHandler handler, String content, Context context) {
		// gpid reuses the KONGAD_APPKEY meta-data value and is null when that entry is missing;
		// the user id comes from stored login info.
		RequestParams params = new RequestParams();
		RequestHttpClient.getInstance().setReqCommonParams(params);
		params.put("content", content);
		params.put("cver", getCverInfo(context));
		params.put("gpid", getMetaValue(context, "KONGAD_APPKEY"));
		params.put("userid", StorageUtils.getUserLoginInfo(context, "user_id"));
		// Creation is synchronized on the class so that concurrent reports build a single client,
		// and its timeout is 10000 ms.
		synchronized (CommonUtil.class) {
			if (reportClient == null) {
				reportClient = new AsyncHttpClient();
				reportClient.setTimeout(10000);
			}
		}
		reportClient.post(REPORT_URL, params, handler);
	}

	// ------------------------------------------------------------------ 计时

	/**
	 * 记下开始时刻并返回它（毫秒）
	 */
	public static long startTimePoint() {
		// Stored in a static field, so overlapping timings from different callers overwrite each
		// other's start.
		startTime = System.currentTimeMillis();
		return startTime;
	}

	/**
	 * 记下结束时刻并返回它（毫秒）
	 */
	public static long endTimePoint() {
		endTime = System.currentTimeMillis();
		return endTime;
	}

	/**
	 * 防止连续点击：距上次返回 true 不到 1 秒时返回 false，否则返回 true
	 */
	public static synchronized boolean doubleClick() {
		long now = System.currentTimeMillis();
		// If a click was accepted at 10000 ms, a call at 10600 is refused, while one at 11000 is
		// accepted because the difference equals the interval.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	// ------------------------------------------------------------------ 时间与数字

	/**
	 * 轮询时间：当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String testnowTime(Context context) {
		// A new formatter is created on each call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(StringUtils.TIME_PATTERN, Locale.CHINA).format(new java.util.Date());
	}

	/**
	 * 两个时刻（毫秒）之间相隔多久：N天、N小时、N分钟或N秒（取最大的单位）
	 */
	public static String getTimebetween(long from, long to) {
		// Negative spans become 0 and each division truncates: 90000 ms is 90 s, which gives
		// "1分钟", and 7200000 ms gives "2小时".
		long seconds = Math.max(0, (to - from) / 1000);
		if (seconds >= 24 * 60 * 60) {
			return (seconds / (24 * 60 * 60)) + "天";
		}
		if (seconds >= 60 * 60) {
			return (seconds / (60 * 60)) + "小时";
		}
		if (seconds >= 60) {
			return (seconds / 60) + "分钟";
		}
		return seconds + "秒";
	}

	/**
	 * 评论时间 "yyyy-MM-dd HH:mm:ss" 显示为 "MM-dd HH:mm"；不是这个格式时原样返回（null 返回 ""）
	 */
	public static String getFormatTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			// DateFormat.parse reads from the start of the string and may stop early, so text
			// after the seconds is ignored rather than rejected.
			java.util.Date date = new SimpleDateFormat(StringUtils.TIME_PATTERN, Locale.CHINA).parse(time);
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 文件大小的显示：B、KB、MB（保留一位小数）
	 */
	public static String getFileSize(int size) {
		// 1024 gives "1.0KB", 1536 gives "1.5KB" and 1048576 gives "1.0MB"; sizes below 1024 are
		// shown as whole bytes.
		DecimalFormat format = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/**
	 * 四舍五入取整
	 */
	public static long myround(double value) {
		// Math.round rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
		return Math.round(value);
	}

	// ------------------------------------------------------------------ 校验

	/**
	 * 是否为 11 位手机号（1 开头，第二位 3-9）
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE_NO.matcher(mobile).matches();
	}

	/**
	 * 是否为网页地址（http:// 或 https:// 开头）；否则是 "1-2" 这样的功能编号
	 */
	public boolean isUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 服务器消息中有几条不在缓存里（按 msgId 比较），即新消息条数
	 */
	public static int getDiffNum(List<MessageNewBean> cacheList, List<MessageNewBean> serverList) {
		// Null beans are skipped in both lists, and duplicate server entries are each counted; a
		// null msgId matches only a cached null msgId.
		if (serverList == null) {
			return 0;
		}
		Set<String> cachedIds = new HashSet<String>();
		if (cacheList != null) {
			for (MessageNewBean bean : cacheList) {
				if (bean != null) {
					cachedIds.add(bean.msgId);
				}
			}
		}
		int count = 0;
		for (MessageNewBean bean : serverList) {
			if (bean != null && !cachedIds.contains(bean.msgId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 文本文件的编码：有 BOM 时按 BOM（UTF-8、UTF-16LE、UTF-16BE）；没有 BOM 时全文是合法的 UTF-8 则为 "UTF-8"，否则 "GBK"。
	 * 读不到文件时为 "GBK"。
	 */
	public static String getTxtType(Context context, String path) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			// read returns -1 past the end, so short files reach the scan with -1 values, and an
			// empty file ends up reported as "UTF-8".
			int b0 = in.read();
			int b1 = in.read();
			if (b0 == 0xFF && b1 == 0xFE) {
				return "UTF-16LE";
			}
			if (b0 == 0xFE && b1 == 0xFF) {
				return "UTF-16BE";
			}
			int b2 = in.read();
			if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
				return "UTF-8";
			}
			// 逐字节检查 UTF-8 的多字节序列
			int[] head = { b0, b1, b2 };
			int pending = 0;
			int i = 0;
			while (true) {
				// The three bytes already read are replayed first, so the scan covers the whole
				// file from its first byte.
				int b = i < head.length ? head[i++] : in.read();
				if (b == -1) {
					break;
				}
				if (pending > 0) {
					// Each continuation byte must have the form 10xxxxxx: E4 B8 AD passes because
					// lead E4 expects two continuations, while D6 D0 fails because D0 is not
					// 10xxxxxx.
					if ((b & 0xC0) != 0x80) {
						return "GBK";
					}
					pending--;
				} else if (b >= 0x80) {
					// C0, C1 and F5..FF can never start a UTF-8 sequence, and a byte in 80..BF
					// with nothing pending is also rejected.
					if (b >= 0xC2 && b <= 0xDF) {
						pending = 1;
					} else if (b >= 0xE0 && b <= 0xEF) {
						pending = 2;
					} else if (b >= 0xF0 && b <= 0xF4) {
						pending = 3;
					} else {
						return "GBK";
					}
				}
			}
			// A file that ends inside a multi-byte sequence is treated as GBK.
			return pending == 0 ? "UTF-8" : "GBK";
		} catch (IOException e) {
			return "GBK";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ 界面

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used, so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 让输入框获得焦点并弹出软键盘
	 */
	public static void showSoftInput(EditText editText) {
		// Focus is requested first because the input method shows only for the view that has
		// focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 系统状态栏高度（像素）
	 */
	public static int getSysStatusBarHeight(Activity activity) {
		// Looks up the platform dimension by name; if the resource does not exist, the result is
		// 0.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 圆角图片；bitmap 为 null 时返回 null
	 *
	 * @param pixels 圆角半径（像素）
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Starts fully transparent, then paints an opaque rounded rectangle as a mask. SRC_IN
		// keeps bitmap pixels only where the mask is, so the corners stay transparent and the mask
		// colour never appears.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// ------------------------------------------------------------------ 书架备份

	/**
	 * 书架数据升级前的备份：把书架记录写成 JSON 文本文件
	 */
	public void writeBookColumn(ArrayList<BookColumn> list, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Written as UTF-8 to match how readerBookColumn decodes it; write errors are only
			// printed, and the caller is not told.
			out.write(new Gson().toJson(list).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读回 writeBookColumn 写的书架记录；文件不存在或内容不对时返回空表
	 */
	public ArrayList<BookColumn> readerBookColumn(String path) {
		ArrayList<BookColumn> list = null;
		try {
			// The whole file is read into memory before parsing.
			String json = new String(FileUtils.getFileBytes(new File(path)), "UTF-8");
			list = new Gson().fromJson(json, new TypeToken<ArrayList<BookColumn>>() {
			}.getType());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		// Gson returns null for an empty document or a JSON null, and that case also becomes an
		// empty list.
		return list == null ? new ArrayList<BookColumn>() : list;
	}
}
