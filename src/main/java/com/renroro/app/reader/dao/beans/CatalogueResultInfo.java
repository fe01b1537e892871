/*
 * Holds a catalogue result as a list of CatalogueWeb entries plus a catalogLen string. It extends
 * BaseType, and each entry carries its id, name, index and isFree as strings, with an isExit flag
 * that starts false.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;

import java.io.Serializable;
import java.util.List;

public class CatalogueResultInfo extends BaseType {
	private static final long serialVersionUID = 2963141799344215393L;
	private List<CatalogueWeb> bookCatalogList;
	/**
	 * The length is kept as text and is never checked against the size of bookCatalogList.
	 */
	private String catalogLen;
	
	/**
	 * Non-static inner class, so every entry keeps a reference to the CatalogueResultInfo that
	 * created it, and direct construction needs outer.new CatalogueWeb().
	 */
	public class CatalogueWeb implements Serializable {
		private static final long serialVersionUID = 1876156268853389354L;
		private String catalogId;
		private String catalogName;
		private String catalogIndex;
		private String isFree;
		/**
		 * Defaults to false and can only change through setExit.
		 */
		private boolean isExit = false;
		
		
		public String getCatalogId() {
			return catalogId;
		}
		public String getCatalogIndex() {
			return catalogIndex;
		}
		public String getCatalogName() {
			return catalogName;
		}
		public String getIsFree() {
			return isFree;
		}
		public boolean isExit() {
			return isExit;
		}
		public void setCatalogId(String catalogId) {
			this.catalogId = catalogId;
		}
		public void setCatalogIndex(String catalogIndex) {
			this.catalogIndex = catalogIndex;
		}
		public void setCatalogName(String catalogName) {
			this.catalogName = catalogName;
		}
		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}
		public void setIsFree(String isFree) {
			this.isFree = isFree;
		}
		
		
	}

	public List<CatalogueWeb> getBookCatalogList() {
		return bookCatalogList;
	}

	public String getCatalogLen() {
		return catalogLen;
	}

	public void setBookCatalogList(List<CatalogueWeb> bookCatalogList) {
		this.bookCatalogList = bookCatalogList;
	}

	public void setCatalogLen(String catalogLen) {
		this.catalogLen = catalogLen;
	}
	
	
}
