/*
 * Carries a chapter's position, id and price in the same short public fields p, c and pr that
 * BookDir uses, without the name or isExit flag; its accessors only read and write those fields.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class BookDirTest implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	public long p;
	public String c;
	public double pr;
	
	public String getC() {
		return c;
	}
	public long getP() {
		return p;
	}
	public double getPrice() {
		return pr;
	}
	public void setC(String c) {
		this.c = c;
	}
	public void setP(long p) {
		this.p = p;
	}
	public void setPrice(double prices) {
		this.pr = prices;
	}
	@Override
	public String toString() {
		return "BookDirTest [c=" + c + ", pr=" + pr + ", p="
				+ p + "]";
	}
	
}
