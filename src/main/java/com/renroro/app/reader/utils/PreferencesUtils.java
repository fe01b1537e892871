/*
 * Stores and reads string values in one private SharedPreferences file.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用的键值存储（SharedPreferences 文件 reader_preferences）。
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "reader_preferences";

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded.
		return settings.edit().putString(key, value).commit();
	}

	/**
	 * 没有这个键时返回 ""
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
}
