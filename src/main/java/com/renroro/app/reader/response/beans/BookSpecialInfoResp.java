/*
 * Topic detail reply: the title, description and cover address as text, and the topic's books,
 * null when absent.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 专题详情返回
 * 
 */
public class BookSpecialInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public String specialTitle;
	public String specialDescription;
	public String specialCoverUrl;
	public List<BookInfo> specialChildList;
}
