package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 特价首页返回
 * 
 */
public class BookSpriceHomeResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * specialPriceBook.remainingNum is the time left of the offer in milliseconds.
	 */
	public BookInfo specialPriceBook;
	public List<BookSpriceDItemResp> specialPriceList;
	public BookSpriceFItemResp freePrice;
}
