/*
 * Discount module: a title and its books, the list staying null when the reply omits it.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 特价折扣模块实体
 * 
 */
public class BookSpriceDItemResp implements Serializable {

	private static final long serialVersionUID = 1L;

	public String specialPriceTitle;
	public List<BookInfo> specialDiscountPriceList;
}
