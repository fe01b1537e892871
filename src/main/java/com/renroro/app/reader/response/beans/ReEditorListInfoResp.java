/*
 * Response for an editor's recommendation: a background image URL, the editor's text and the
 * recommended BookInfo list.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 编辑推荐返回
 * 
 */
public class ReEditorListInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public String editorBgUrl;
	public String editorContent;
	public List<BookInfo> editorBookList;
}
