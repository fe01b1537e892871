/*
 * Takes over uncaught exceptions: it builds a text report, logs it, and then either sends it over
 * the network or appends it to a log file on external storage. The report holds the thread, the
 * exception, the stack, storage sizes, package info and device build info. Exit is then scheduled
 * one second later on a new Looper thread. The constructor records whatever default handler
 * existed when the object was created. uncaughtException passes control back to that handler only
 * when handling returns false, which happens for a null throwable or when there is no current
 * activity.
 */
package com.renroro.app.reader.exception;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 * 逻辑： 进行报错日志收集并发送（无网络时保存到本地），然后退出程序
 * 
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	/**
	 * Holds the handler that was the default before this one is installed, so this object must be
	 * created before it is set as the default; may be null.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 创建AppException，用于接管未捕捉的异常
	 * 
	 */
	public static AppException getAppExceptionHandler() {
		// Each call builds a new instance, and each instance captures the default handler current
		// at that moment.
		AppException catchExcep = new AppException();
		return catchExcep;
	}

	/**
	 * 获取内部存储可用空间大小
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private long getAvailableInternalMemorySize() {
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final long blockSize = stat.getBlockSize();
		final long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size, both held as long, e.g. 1000 blocks ×
		// 4096 = 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取crash报告
	 * 
	 * @param thread
	 * @param context
	 * @param exception
	 * @return
	 */
	private String getCrashReport(Thread thread, Context context, Throwable exception) {
		// The trailing Z appends the numeric zone offset, such as +0800.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// printStackTrace writes the whole trace, including any causes, into the StringWriter,
		// giving the report one multi-line string.
		exception.printStackTrace(printWriter);
		String errorInfo = info.toString();
		StringBuffer ret = new StringBuffer();

		// Entries are separated by the </br> tag rather than by line breaks.
		ret.append("--------------------" + formatter.format(new Date()) + "---------------------</br>");
		ret.append("thread_name: " + thread.getName() + "</br>");
		ret.append("exception_class: " + exception.getClass().getName() + "</br>");
		ret.append("exception_time: " + formatter.format(new Date()) + "</br>");
		ret.append("exception_stack_trace: " + errorInfo + "</br>");
		ret.append("exception_stack_message: " + exception.getMessage() + "</br>");
		
		ret.append("available_memory: " + getAvailableInternalMemorySize() + "</br>");
		ret.append("total_memory: " + getTotalInternalMemorySize() + "</br>");

		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		// If the package lookup fails, the three app fields are left out and the report still
		// completes.
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			ret.append("appVersionCode: " + pi.versionCode + "</br>");
			ret.append("appVersionName: " + pi.versionName + "</br>");
			ret.append("appPackageName: " + pi.packageName + "</br>");
		} catch (PackageManager.NameNotFoundException e) {
		}

		ret.append("devModel: " + Build.MODEL + "</br>");// 设备型号
		ret.append("devSdk: " + Build.VERSION.SDK + "</br>");// SDK版本
		ret.append("devReleaseVersion: " + Build.VERSION.RELEASE + "</br>");// 手机的Android版本

		// After the full trace above, each frame of the top exception is listed again on its own
		// line.
		StackTraceElement[] stackTraces = exception.getStackTrace();
		for (int i = 0; i < stackTraces.length; i++) {
			ret.append("StackTraceElement: " + stackTraces[i].toString() + "</br>");
		}
		return ret.toString();
	}

	/**
	 * 获取内部存储总空间大小
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private long getTotalInternalMemorySize() {
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final long blockSize = stat.getBlockSize();
		final long totalBlocks = stat.getBlockCount();
		// Total bytes are block count times block size, computed the same way as the free-space
		// figure.
		return totalBlocks * blockSize;
	}

	/**
	 * 处理异常：收集并发送报告，然后延迟退出程序
	 * 
	 * @param thread
	 * @param throwable
	 * @return true 已处理; 异常为空或没有当前Activity时返回false
	 */
	private boolean handleException(Thread thread, Throwable throwable) {
		boolean rett = false;
		if (throwable == null) {
			return rett;
		} else {
			// The current Activity serves as the Context for package info and sending; with none,
			// this returns false so the saved default handler takes over.
			Activity thisActivity = AppManager.getAppManager().currentActivity();
			if (thisActivity == null) {
				return rett;
			}
			String crashReportStr = this.getCrashReport(thread, thisActivity, throwable);
			LogUtil.e("AppException--", crashReportStr);

			// 发送错误报告到服务器
			sendReport(thisActivity, crashReportStr);

			// 一秒后退出程序
			new Thread() {
				@Override
				public void run() {
					// A new thread has no Looper, so one is prepared before the Handler is built,
					// because the Handler binds to the calling thread's Looper. loop() then keeps
					// this thread alive until the delayed message arrives.
					Looper.prepare();// 初始化Looper
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 退出程序
							AppManager.getAppManager().AppExit(AppManager.getAppManager().currentActivity());
						}
					};
					// AppExit runs 1000 ms later and uses whichever activity is current at that
					// time, not thisActivity.
					handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
					Looper.loop();// 进行消息循环
				}
			}.start();
			// Returning true keeps uncaughtException from calling the default handler.
			rett = true;
		}
		return rett;
	}

	/**
	 * 发送报告到服务器
	 * 
	 * @param context
	 * @param content
	 */
	private void sendReport(Context context, String content) {
		// 如果有网，则优先发送，否则本地保存
		if (CommonUtil.getInstance().isConnectingToInternet(context)) {
			// When connected, the report goes out through the network helper and is not written to
			// disk.
			CommonUtil.sendReport(new CommonResponseHandler(context), content, context);
		} else {
			saveErrorLog(content);
		}
	}

	/**
	 * 本地保存错误日志；
	 * 
	 * @param crashReportStr
	 */
	public void saveErrorLog(String crashReportStr) {
		PrintWriter pwfos = null;
		FileWriter fosw = null;
		// The name comes from the locale-formatted current time, so its characters depend on the
		// device locale.
		String fileName = "errorlog_" + new Date().toLocaleString()  + ".log";
		String todaysTrades = "";
		try {
			// 检测存储卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果存储卡可用
				// LOG_ROOT is joined directly to the file name, so it must end with a separator.
				String storagePath = StorageUtils.LOG_ROOT;
				File dir = new File(storagePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String suffixPath = fileName;
				todaysTrades = storagePath + suffixPath;
			}
			// The path is set only when external storage was mounted; otherwise nothing is
			// written.
			if (todaysTrades != "") {
				File file = new File(todaysTrades);
				if (!file.exists()) {
					file.createNewFile();
				}
				
				// The file is opened in append mode, so a second save with the same name adds to
				// it after a dashed time header.
				fosw = new FileWriter(file,true);
				pwfos = new PrintWriter(fosw);
				pwfos.println("--------------------" + new Date().toLocaleString()  + "---------------------");
				pwfos.write(crashReportStr);
				pwfos.close();
				fosw.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// These closes cover the case where an exception skipped the closes in the try block;
			// closing an already closed writer has no effect.
			if (pwfos != null) {
				pwfos.close();
			}
			if (fosw != null) {
				try {
					fosw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegation happens only when handling returned false and a previous handler was
		// captured; otherwise nothing more is done here and exit is left to the delayed message.
		if (!handleException(thread, ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
