package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 书城首页返回
 * 
 */
public class BookStoreHomeResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Read under the JSON key "bookStoreHomeList". Null when that key is absent.
	 */
	@SerializedName("bookStoreHomeList")
	public List<BookStoreHomeInfoResp> mBookStoreHomeList;
}
