/*
 * Holds one bookshelf menu entry in public fields: an id, a title, an int imgsrc and a hide flag.
 */
package com.renroro.app.reader.dataAdapter.beans;

public class BookShelfMenuInfo {
	
	public int menuId;
	public String title;//标题
	public int imgsrc;
	public boolean ishide;
	
	public BookShelfMenuInfo(int menuId,String title,int imgsrc,Boolean show) {
		super();
		this.menuId = menuId;
		this.title = title;
		this.imgsrc = imgsrc;
		// The show argument is unboxed here, so passing null throws.
		this.ishide = show;
	}
	
	
	public BookShelfMenuInfo(String title) {
		super();
		this.title = title;
	}
	
	
}
