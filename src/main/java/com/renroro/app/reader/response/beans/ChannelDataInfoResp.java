package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 频道书籍实体
 * 
 */
public class ChannelDataInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bookContent is the description. isbookCover "0" shows the book as a text-only row.
	 */
	public String bookId;
	public String bookName;
	public String bookAuthor;
	public String bookContent;
	public String bookCoverUrl;
	public String isbookCover;
}
