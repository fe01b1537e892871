package com.renroro.app.reader.response.beans;

/**
 * 章节更新返回
 * 
 */
public class BookUpdateResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * "bookId#lastChapterIndex" entries joined by "@", in the order of the "bookId#updateTime"
	 * entries of data.
	 */
	private String bookUpdateResp;

	public String getBookUpdateResp() {
		return bookUpdateResp;
	}
}
