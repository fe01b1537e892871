package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 排行书籍实体
 * 
 */
public class RankDataBookInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The store reads the description from bookContent, the channel page from bookDescription.
	 * isbookCover "1" shows the cover.
	 */
	public String bookId;
	public String bookName;
	public String bookAuthor;
	public String bookContent;
	public String bookDescription;
	public String bookCoverUrl;
	public String isbookCover;
}
