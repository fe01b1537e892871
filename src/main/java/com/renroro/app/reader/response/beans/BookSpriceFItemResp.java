package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 限免模块实体
 * 
 */
public class BookSpriceFItemResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * freePriceType is the label id of the whole free list.
	 */
	public String freePriceTitle;
	public String freePriceType;
	public List<BookInfo> freePriceList;
}
