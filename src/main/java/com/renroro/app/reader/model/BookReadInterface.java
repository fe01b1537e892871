package com.renroro.app.reader.model;

/**
 * 在线书籍的阅读/下载流程
 * 
 */
public interface BookReadInterface {

	/**
	 * Whether the book's files are already on the card.
	 */
	Boolean checkDownLoad();

	/**
	 * Creates the book's folder under the online root.
	 */
	void mkBookdir();
}
