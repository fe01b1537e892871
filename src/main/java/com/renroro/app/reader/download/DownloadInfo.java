/*
 * Immutable: the values are set once in the constructor and only read through getters, so a new
 * completed size needs a new instance. Positions are ints, which caps offsets at
 * Integer.MAX_VALUE.
 */
package com.renroro.app.reader.download;

/**
 * 一个下载线程负责的区段：对应 DBHelper 中 download_info 表的一行（thread_id, start_pos, end_pos,
 * compelete_size, url）。
 */
public class DownloadInfo {

	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
