/*
 * Runs one download: the background step turns the four positional string parameters into a
 * Downloader and its range record, and the UI-thread step then hands that record to the
 * downloader, which starts its own worker thread for the transfer.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class DownloadTask extends AsyncTask<String, Integer, DownloadInfo> {

	Handler mHandler;
	Context mContext;
	Downloader downloader = null;
	String urlstr = null;

	public DownloadTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	// 该方法不运行在UI线程中，主要用于异步操作，可通过publishProgress()方法来更新任务的进度，
	// publishProgress()方法会调用onProgressUpdate()执行
	@Override
	protected DownloadInfo doInBackground(String... params) {

		String urlstr = params[0]; // 下载地址
		this.urlstr = urlstr;
		String localfile = params[1]; // 保存路径
		// A non-numeric third parameter throws NumberFormatException here, before any Downloader
		// is built.
		int threadcount = Integer.parseInt(params[2]); // 下载最大线程数
		String threadId = params[3];
		downloader = new Downloader(urlstr, localfile, threadcount, mContext,
				mHandler, threadId);
		return downloader.getDownloaderInfors();
	}

	// 运行在UI线程中，在调用doInBackground()之前执行
	@Override
	protected void onPreExecute() {

	}

	// 运行在UI线程中，在doInBackground()完成之后执行
	@Override
	protected void onPostExecute(DownloadInfo downloaderInfors) {
		// start download
		if (downloaderInfors != null) {
			// Although this runs on the UI thread, download only starts a worker thread, so no
			// network I/O happens here.
			downloader.download(downloaderInfors);
		}
	}
}
