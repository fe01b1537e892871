package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 订购信息实体
 * 
 */
public class BookBuyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All values are strings; price, wordNumber and account_overage are numbers as text.
	 * auto_buy "true" means the user buys the next chapters automatically.
	 */
	public String bookId;
	public String bookName;
	public String chapId;
	public String chapName;
	public String price;
	public String wordNumber;
	public String account_overage;
	public String auto_buy;
}
