/*
 * Reads the WeChat app id from the application's manifest meta-data through a lazily created
 * shared instance.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单中 application 的 meta-data。
 */
public class MetaDataUtil {

	/** 微信开放平台 AppID 在清单 meta-data 中的键名 */
	public static final String WEICHAT_APPID = "WEICHAT_APPID";

	private static MetaDataUtil instance;

	public static MetaDataUtil getInstance() {
		if (instance == null) {
			instance = new MetaDataUtil();
		}
		return instance;
	}

	/**
	 * 清单 meta-data WEICHAT_APPID 的值，没有时返回 null
	 */
	public String getWeiChatAppID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null) {
				return null;
			}
			Object value = info.metaData.get(WEICHAT_APPID);
			// Meta-data values can be stored as types other than String, such as Integer, so the
			// value is converted to text rather than cast.
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
