/*
 * Category home reply: one BookCategoryHomeInfoResp per module, null when absent.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 分类首页返回
 * 
 */
public class BookCategoryHomeResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<BookCategoryHomeInfoResp> bookCategoryList;
}
