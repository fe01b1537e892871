/*
 * Runs downloads on a pool of three threads, with tasks keyed by url in a concurrent map shared by
 * callers and workers. Control goes addTask, then Task.run, which streams to a temp file, renames
 * it, unpacks chapter packs, and removes itself from the map before broadcasting the outcome. A
 * receiver of the final broadcast can therefore add the same url again at once. Pausing only sets
 * a volatile flag that the read loop checks between buffers.
 */
package com.renroro.app.reader.down.service;

import android.content.Context;
import android.content.Intent;

import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DownService 的下载任务：每个地址一个任务，在后台把文件下载为 new File(path, fileName)（先写 fileName + ".tmp"，
 * 下载完才改名，已有的同名文件被替换），并用广播 ACTION（"com.yyxu.download.activities.DownloadListActivity"）
 * 报告进度，int 附加值 "type"：
 * <ul>
 * <li>TYPE_PROGRESS(0)：进度，"url"、"fileName"、"process_progress"（0-100 的字符串，百分比变化时才发）；</li>
 * <li>TYPE_COMPLETE(1)：完成，"url"、"fileName"；</li>
 * <li>TYPE_ERROR(3)：失败，"url"、"fileName"；</li>
 * <li>TYPE_PAUSE(9)：被暂停（pauseTask / close），"url"、"fileName"。</li>
 * </ul>
 * 章节包下载完成后先解压再报告完成：文件名以 "chapter.zip" 结尾的目录包解压到 path；文件名以 "---FreeDown" 结尾的
 * 章节包（"&lt;bookId&gt;chapter_down&lt;userId&gt;_userId---FreeDown"）解压到 StorageUtils.ONLINE_FILE_ROOT + bookId，
 * 再按其中的 &lt;userId&gt;downinfo.txt 把章节改名为序号（CompressUtil.changeFileName2Index）。两种包解压后都删除；
 * 解压失败报告 TYPE_ERROR。其他文件（字体、云书架的书包等）原样保留，由收到完成广播的界面处理。
 * 任务结束（完成、失败或暂停）后移出任务表，同一地址可以再次下载。
 */
public class DownloadManager {

	public static final String ACTION = "com.yyxu.download.activities.DownloadListActivity";

	public static final int TYPE_PROGRESS = 0;
	public static final int TYPE_COMPLETE = 1;
	public static final int TYPE_ERROR = 3;
	public static final int TYPE_PAUSE = 9;

	private static final String CATALOGUE_SUFFIX = "chapter.zip";
	private static final String CHAPTER_SUFFIX = "---FreeDown";

	private Context mContext;
	/**
	 * A second addTask for the same url replaces the map entry, so hasTask and pauseTask then see
	 * only the newer task.
	 */
	private final Map<String, Task> mTasks = new ConcurrentHashMap<String, Task>();
	/**
	 * At most three downloads run at once. Queued tasks are already in mTasks, so a task flagged
	 * before it starts still connects but writes nothing and reports TYPE_PAUSE.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public DownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * 该地址是否已有未结束的任务
	 */
	public boolean hasTask(String url) {
		return mTasks.containsKey(url);
	}

	/**
	 * 开始下载 url，保存为 path 目录下的 fileName
	 */
	public void addTask(String url, String fileName, String path) {
		Task task = new Task(url, fileName, path);
		mTasks.put(url, task);
		// Must not be called after close, because the shut-down executor rejects new tasks.
		mExecutor.execute(task);
	}

	/**
	 * 暂停（停止）该地址的下载，已下载的部分丢弃
	 */
	public void pauseTask(String url) {
		Task task = mTasks.get(url);
		if (task != null) {
			task.paused = true;
		}
	}

	/**
	 * 停止所有下载（服务销毁时）
	 */
	public void close() {
		for (Task task : mTasks.values()) {
			task.paused = true;
		}
		// shutdown does not interrupt the threads. Running and queued tasks see the flag at their
		// next check and report TYPE_PAUSE.
		mExecutor.shutdown();
	}

	private void sendBroadcast(int type, Task task, String progress) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", type);
		intent.putExtra("url", task.url);
		intent.putExtra("fileName", task.fileName);
		// Only TYPE_PROGRESS calls pass a progress string, so the other broadcasts carry no
		// "process_progress" extra.
		if (progress != null) {
			intent.putExtra("process_progress", progress);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * 下载完成后的解压（见类说明）
	 */
	private void unpack(File file, Task task) throws IOException {
		String fileName = task.fileName;
		// The directory-pack suffix is tested first, so a name ending in "chapter.zip" never
		// reaches the chapter-pack branch. Any IOException here propagates to run and is reported
		// as TYPE_ERROR.
		if (fileName.endsWith(CATALOGUE_SUFFIX)) {
			CompressUtil.upzipFile(file.getPath(), task.path);
			file.delete();
		} else if (fileName.endsWith(CHAPTER_SUFFIX) && fileName.contains("chapter_down")
				&& fileName.contains("_userId")) {
			// bookId is the text before the first "chapter_down", and userId is the text between
			// it and the last "_userId". For example, "12chapter_down34_userId---FreeDown" gives
			// bookId "12" and userId "34".
			String bookId = fileName.substring(0, fileName.indexOf("chapter_down"));
			String userId = fileName.substring(fileName.indexOf("chapter_down") + "chapter_down".length(),
					fileName.lastIndexOf("_userId"));
			String bookDir = StorageUtils.ONLINE_FILE_ROOT + bookId;
			CompressUtil.upzipFile(file.getPath(), bookDir);
			File downInfo = new File(bookDir, userId + "downinfo.txt");
			// Without the downinfo file the chapters keep their unpacked names; with it, the file
			// is read as UTF-8 and then deleted.
			if (downInfo.exists()) {
				CompressUtil.changeFileName2Index(bookId, new String(FileUtils.getFileBytes(downInfo), "UTF-8"));
				downInfo.delete();
			}
			file.delete();
		}
	}

	/**
	 * Every field except paused is fixed at construction. paused is volatile so a flag set by
	 * pauseTask or close on another thread is seen by the worker's loop.
	 */
	private class Task implements Runnable {
		final String url;
		final String fileName;
		final String path;
		volatile boolean paused;

		Task(String url, String fileName, String path) {
			this.url = url;
			this.fileName = fileName;
			this.path = path;
		}

		@Override
		public void run() {
			// If the directory cannot be made, opening the temp file throws and the task ends as
			// TYPE_ERROR.
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			File temp = new File(dir, fileName + ".tmp");
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			int result = TYPE_ERROR;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				int code = conn.getResponseCode();
				// Any status other than 200 is thrown as an IOException and lands in the catch
				// block.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				// getContentLength gives -1 when the length is unknown, and then no progress is
				// broadcast. With a total of 20000 and 8192-byte reads, the percentages sent are
				// 40, 81 and 100. Because lastPercent starts at -1, the first computed value is
				// always sent.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int len;
				// The flag is checked before each read, so a pause takes effect after the current
				// buffer, or after a read blocks for up to the 30-second timeout.
				while (!paused && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							sendBroadcast(TYPE_PROGRESS, this, String.valueOf(percent));
						}
					}
				}
				// The stream is closed before the rename so the temp file is released, and nulled
				// so finally does not close it again.
				out.close();
				out = null;
				if (paused) {
					result = TYPE_PAUSE;
				} else {
					// The old file is deleted first because File.renameTo can fail when the target
					// exists.
					if (file.exists()) {
						file.delete();
					}
					if (!temp.renameTo(file)) {
						throw new IOException("rename failed: " + temp);
					}
					unpack(file, this);
					result = TYPE_COMPLETE;
				}
			} catch (IOException e) {
				LogUtil.e("DownloadManager", "download failed: " + url + " " + e);
				// An IOException that comes after a pause request is still reported as a pause,
				// not an error.
				result = paused ? TYPE_PAUSE : TYPE_ERROR;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
				// After a successful rename the temp file is gone. On pause or error the partial
				// data is deleted, so a later download starts again from zero.
				if (temp.exists()) {
					temp.delete();
				}
				mTasks.remove(url);
			}
			sendBroadcast(result, this, null);
		}
	}
}
