/*
 * Holds one chapter entry of a book's directory as Gson fills it from JSON: position, chapter id,
 * name and price, plus an isExit flag that starts false.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class BookDir implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	// short field names match the JSON keys read by Gson
	public long p;
	public String c;
	public String n;
	public double pr;
	/**
	 * Defaults to false and is left out of toString, so logged output does not show it.
	 */
	private boolean isExit = false;
	
	public String getChapterid() {
		return c;
	}
	public String getName() {
		return n;
	}
	public long getPosition() {
		return p;
	}
	public double getPrice() {
		return pr;
	}
	public boolean isExit() {
		return isExit;
	}
	public void setChapterid(String c) {
		this.c = c;
	}
	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}
	public void setName(String n) {
		this.n = n;
	}
	public void setPosition(long p) {
		this.p = p;
	}
	public void setPrice(double prices) {
		this.pr = prices;
	}
	@Override
	public String toString() {
		return "BookDir [n=" + n + ", pr=" + pr + ", p=" + p
				+ ", c=" + c + "]";
	}
}
