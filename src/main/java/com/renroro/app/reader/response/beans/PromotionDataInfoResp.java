package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 特价书籍实体
 * 
 */
public class PromotionDataInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bookPayment is the price text shown under the cover.
	 */
	public String bookId;
	public String bookName;
	public String bookCoverUrl;
	public String bookPayment;
}
