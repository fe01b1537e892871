/*
 * Wraps android.util.Log behind the bLog switch; String.valueOf logs a null message as the text
 * "null".
 */
package com.renroro.app.reader.utils;

import android.util.Log;

/**
 * 日志输出工具，bLog 为 false 时不输出任何日志。
 */
public class LogUtil {

	/** 调试开关，Toaster 的调试提示也跟随它 */
	public static boolean bLog = true;

	public static void e(String tag, String msg) {
		if (bLog)
			Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (bLog)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (bLog)
			Log.i(tag, String.valueOf(msg));
	}
}
