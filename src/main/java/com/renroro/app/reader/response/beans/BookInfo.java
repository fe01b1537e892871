/*
 * Serializable record for one book, used inside home sections and update lists. The fields given
 * empty strings start non-null; the rest stay null unless the JSON fills them.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bookId = "";
	public String bookName = "";
	public String bookAuthor = "";
	public String bookDownUrl = "";
	public String bookCoverDownUrl = "";
	public String download_url = "";
	public String bookCoverUrl = "";
	public String bookType = "";
	public String bookUpdateTime = "";
	/**
	 * Counts and prices are kept as strings, exactly as received.
	 */
	public String bookClickNum;
	public String bookWordNum;
	public String bookDiscountPirce;//折扣
	public String bookDescription; //简介
	public String bookOriginalPirce;
	public String bookPrice;
	public String catalogNum;
	public String bookFreeStatus;
	public String bookContent;
	public String receiveType;
	public boolean isbookSynEx = false;
	public String remainingNum;
}
