package com.renroro.app.reader.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载的全局状态，下载线程和界面线程都会访问。
 */
public class DownLoadConstant {

	/** 正在下载的地址（键和值都是地址），下载开始时加入，结束或失败时移除 */
	public static final Map<String, String> downloadingUrls = new ConcurrentHashMap<String, String>();

	/** 按地址登记的下载器；任何一个下载失败时整个清空 */
	public static final Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();
}
