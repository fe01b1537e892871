/*
 * Downloads one URL into a local file on a worker thread, resuming at a byte offset through an
 * HTTP Range request. getDownloaderInfors builds the starting record, download launches a MyThread
 * for it, and pause, continueDownload and reset change the shared state field that the worker's
 * copy loop checks after each chunk. The worker reports through the Handler, with what 0 and the
 * file path on completion or an empty message -1 on failure, and removes its URL from
 * DownLoadConstant.downloadingUrls either way.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renroro.app.reader.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Downloader {
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private int fileSize;
	private List<DownloadInfo> infos;
	/**
	 * Written by the control methods and by the worker thread itself, which sets it back to INIT
	 * when the stream ends.
	 */
	private int state = INIT;

	private static final int INIT = 1;// 定义下载的状态：初始化，正在下载，暂停，完成
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int FINISH = 4;
	private Context context = null;
	private String mThreadId = "";

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler, String threadId) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.context = context;
		this.mThreadId = threadId;

	}

	private void init() {
	}

	private boolean isFirst(String url) {
		return Dao.getInstance(context).isHasInfors(url);
	}

	// 暂停下载
	public void pause() {
		state = PAUSE;
	}

	// 继续下载
	public void continueDownload() {
		state = DOWNLOADING;
	}

	// 删除数据库中urlstr对应的下载信息
	public void delete(String url) {
		Dao.getInstance(context).delete(url);

	}

	// 重置下载状态
	public void reset() {
		state = INIT;
	}

	public DownloadInfo getDownloaderInfors() {
		init();
		// For example, fileSize 1000 and threadcount 4 give range 250, so the record covers bytes
		// 750 to 999 with nothing completed; threadcount 0 throws ArithmeticException, and a
		// non-numeric thread id throws NumberFormatException.
		int range = fileSize / threadcount;// 根据分割的线程数来计算每条线程开始和结束为位置
		DownloadInfo info = new DownloadInfo(Integer.valueOf(mThreadId),
				(range * (threadcount - 1)), (fileSize - 1), 0, urlstr);
		return info;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public int getState() {
		return state;
	}

	public void download(DownloadInfo info) {
		// Setting DOWNLOADING before starting the thread means a second call while a transfer runs
		// starts no second worker.
		if (info != null && state != DOWNLOADING) {
			state = DOWNLOADING;

			new MyThread(info.getThreadId(), info.getStartPos(),
					info.getEndPos(), info.getCompeleteSize(), info.getUrl())
					.start();
		}
	}

	public class MyThread extends Thread {
		private static final boolean L1 = false;
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;

		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			HttpURLConnection http = null;
			InputStream bis = null;
			RandomAccessFile itemFile = null;
			try {
				LogUtil.e("reader", "downloading...");
				URL url = new URL(this.urlstr);
				http = (HttpURLConnection) url.openConnection();
				http.setConnectTimeout(5 * 1000);
				http.setRequestMethod("GET");
				DownLoadConstant.downloadingUrls.put(this.urlstr, this.urlstr);
				File f = new File(localfile);
				if (!f.exists()) {
					f.createNewFile();
				}
				// The open-ended range asks the server for everything from startPos on; seeking
				// the file to the same offset keeps local and remote bytes aligned.
				http.setRequestProperty("Range", "bytes=" + startPos + "-");// 设置获取实体数据的范围
				itemFile = new RandomAccessFile(localfile,
						"rw");
				itemFile.seek(startPos);

				bis = http.getInputStream();// 获取远程连接的输入流

				byte[] data = new byte[1024 * 4];
				int size = -1;
				while ((size = bis.read(data)) != -1) {
					// While paused, the thread holds the chunk it has read and polls every 200 ms;
					// in INIT state the chunk is read but not written, so data is dropped rather
					// than the loop stopped.
					while (state == PAUSE) {
						Thread.sleep(200);
					}
					if (state == DOWNLOADING) {
						itemFile.write(data, 0, size);
						this.compeleteSize += size;
						if (this.compeleteSize == fileSize) {
						}
					} else if (state == PAUSE) {
					}
				}
				itemFile.close();
				// Returning to INIT lets a later download call on this Downloader start a new
				// worker.
				state = INIT;
				Message message = new Message();
				message.what = 0;
				message.obj = localfile;
				if (mHandler != null)
					mHandler.sendMessage(message);
				DownLoadConstant.downloadingUrls.remove(this.urlstr);

			} catch (Exception e) {
				// Any failure, such as a bad URL, a connection error or a write error, clears
				// every entry in DownLoadConstant.downloaders, not just this one, and deletes the
				// local file, discarding bytes already written.
				DownLoadConstant.downloaders.clear();
				DownLoadConstant.downloadingUrls.remove(this.urlstr);
				if (mHandler != null)
					mHandler.sendEmptyMessage(-1);
				File fl = new File(localfile);
				if (fl.exists()) {
					fl.delete();
				}
				e.printStackTrace();
			} finally {
				try {
					if (itemFile != null) {
						itemFile.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (http != null)
						http.disconnect();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
