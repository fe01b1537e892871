package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 书籍下载/订购返回
 * 
 */
public class BookDownInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson reads mBookInfo and mBookBuyInfo under the keys "bookInfo" and "bookBuyInfo", the keys
	 * BookchargeInfo uses for the same reply. Each stays null when its key is absent.
	 */
	public String isNeedBuy;
	@SerializedName("bookInfo")
	public BookInfo mBookInfo;
	@SerializedName("bookBuyInfo")
	public BookBuyInfo mBookBuyInfo;
}
