/*
 * Downloads the package named by the Intent extra "apkUrl" into StorageUtils.APK_DOWNLOAD_ROOT on
 * a worker thread, then opens the system package installer on the saved file. onStartCommand
 * stores the URL and starts the download, and a bound client can call DownloadBinder.start() to
 * begin once a URL is stored. The service stops itself when the thread ends, whether the download
 * worked or failed.
 */
package com.renroro.app.reader.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * 版本更新服务：下载 Intent 里 "apkUrl" 指向的安装包到 APK 目录，下载完成后打开安装界面。
 */
public class DownloadService extends Service {

	private String apkUrl;
	/**
	 * Set while a download thread runs so that a second start request is ignored; the thread
	 * clears it in its finally block.
	 */
	private boolean isDownloading = false;
	private DownloadBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		public void start() {
			startDownload();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("apkUrl") != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			startDownload();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Returns without work while a download is running or before any URL has arrived.
	 */
	private synchronized void startDownload() {
		if (isDownloading || apkUrl == null) {
			return;
		}
		isDownloading = true;
		new Thread() {
			@Override
			public void run() {
				// The file name is taken from the URL, and the file is written into the APK
				// directory.
				File apk = new File(StorageUtils.APK_DOWNLOAD_ROOT, StorageUtils.getFileNameFromUrl(apkUrl));
				try {
					apk.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					try {
						InputStream in = conn.getInputStream();
						try {
							FileOutputStream out = new FileOutputStream(apk);
							try {
								byte[] buf = new byte[8192];
								int len;
								while ((len = in.read(buf)) != -1) {
									out.write(buf, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because the installer is started from a service, which has no
					// activity task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					// A failure is only logged, and the installer is not opened.
					LogUtil.e("DownloadService", "下载失败: " + e.getMessage());
				} finally {
					isDownloading = false;
					stopSelf();
				}
			}
		}.start();
	}
}
