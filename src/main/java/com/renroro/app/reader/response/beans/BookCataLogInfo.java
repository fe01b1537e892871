package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 书籍目录信息实体
 * 
 */
public class BookCataLogInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * catalogNum is the number of chapters as text.
	 */
	public String catalogNum;
	public String catalogUpdateTime;
}
