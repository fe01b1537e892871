/*
 * Home reply: Resp's status fields plus the sections found under the JSON key "bookInfoList".
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 存放 模块信息 "bookInfoList"
 * 
 */
public class BookInfoHomeResp extends Resp {

	private static final long serialVersionUID = 7218945083932117042L;

	@SerializedName("bookInfoList")
	public List<BookInfoHomeItemResp> mbookInfoList;
}
