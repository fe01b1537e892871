/*
 * Holds a charge response for a book. It has an isNeedBuy flag, a BookInfo with the book's
 * metadata and download addresses, and a BookBuyInfo with purchase fields such as price,
 * account_overage and auto_buy. It extends BaseType, and both nested types are plain holders read
 * and written only through getters and setters. Every value is a String, including price and the
 * last chapter index, so callers must parse numbers themselves and handle null when a field was
 * never set.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;

public class BookchargeInfo extends BaseType {
	private static final long serialVersionUID = 2963141799344215397L;
	/**
	 * Stored as a String rather than a boolean, so callers decide by comparing its text; it is
	 * null until set.
	 */
	private String            isNeedBuy   ;
	private BookInfo bookInfo;
	private BookBuyInfo bookBuyInfo;
	
	/**
	 * Non-static inner class: each instance is tied to an enclosing BookchargeInfo, so
	 * constructing one directly needs outerInstance.new BookInfo().
	 */
	public class BookInfo{
		private String      bookAuthor         ;
		private String      bookCoverDownUrl   ;
		private String      bookDownUrl        ;
		private String      bookId             ;
		private String      bookName           ;
		private String      bookType           ;
		private String      bookUpdateTime     ;
		/**
		 * Chapter index kept as text; compare it numerically only after parsing, since string
		 * order puts "10" before "9".
		 */
		private String      lastChapterIndex   ;
		
		public String getBookAuthor() {
			return bookAuthor;
		}
		public String getBookCoverDownUrl() {
			return bookCoverDownUrl;
		}
		public String getBookDownUrl() {
			return bookDownUrl;
		}
		public String getBookId() {
			return bookId;
		}
		public String getBookName() {
			return bookName;
		}
		public String getBookType() {
			return bookType;
		}
		public String getBookUpdateTime() {
			return bookUpdateTime;
		}
		public String getLastChapterIndex() {
			return lastChapterIndex;
		}
		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}
		public void setBookCoverDownUrl(String bookCoverDownUrl) {
			this.bookCoverDownUrl = bookCoverDownUrl;
		}
		public void setBookDownUrl(String bookDownUrl) {
			this.bookDownUrl = bookDownUrl;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
		public void setBookType(String bookType) {
			this.bookType = bookType;
		}
		public void setBookUpdateTime(String bookUpdateTime) {
			this.bookUpdateTime = bookUpdateTime;
		}
		public void setLastChapterIndex(String lastChapterIndex) {
			this.lastChapterIndex = lastChapterIndex;
		}
	}
	
	/**
	 * Also a non-static inner class. It repeats bookId, bookName, bookType, bookUpdateTime and
	 * lastChapterIndex from BookInfo as independent fields, so the two objects can hold different
	 * values.
	 */
	public class BookBuyInfo{
		private String      account_overage    ;
		private String      auto_buy           ;
		private String      bookId             ;
		private String      bookName           ;
		private String      bookType           ;
		private String      bookUpdateTime     ;
		private String      chapId             ;
		private String      chapName           ;
		private String      lastChapterIndex   ;
		/**
		 * Price as text; a null or non-numeric value reaches callers unchanged.
		 */
		private String      price              ;
		private String      wordNumber         ;
		
		public String getAccount_overage() {
			return account_overage;
		}
		public String getAuto_buy() {
			return auto_buy;
		}
		public String getBookId() {
			return bookId;
		}
		public String getBookName() {
			return bookName;
		}
		public String getBookType() {
			return bookType;
		}
		public String getBookUpdateTime() {
			return bookUpdateTime;
		}
		public String getChapId() {
			return chapId;
		}
		public String getChapName() {
			return chapName;
		}
		public String getLastChapterIndex() {
			return lastChapterIndex;
		}
		public String getPrice() {
			return price;
		}
		public String getWordNumber() {
			return wordNumber;
		}
		public void setAccount_overage(String account_overage) {
			this.account_overage = account_overage;
		}
		public void setAuto_buy(String auto_buy) {
			this.auto_buy = auto_buy;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
		public void setBookType(String bookType) {
			this.bookType = bookType;
		}
		public void setBookUpdateTime(String bookUpdateTime) {
			this.bookUpdateTime = bookUpdateTime;
		}
		public void setChapId(String chapId) {
			this.chapId = chapId;
		}
		public void setChapName(String chapName) {
			this.chapName = chapName;
		}
		public void setLastChapterIndex(String lastChapterIndex) {
			this.lastChapterIndex = lastChapterIndex;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public void setWordNumber(String wordNumber) {
			this.wordNumber = wordNumber;
		}
		
		
		
	}

	/**
	 * Returns null until setBookBuyInfo has stored an object.
	 */
	public BookBuyInfo getBookBuyInfo() {
		return bookBuyInfo;
	}

	public BookInfo getBookInfo() {
		return bookInfo;
	}

	public String getIsNeedBuy() {
		return isNeedBuy;
	}

	public void setBookBuyInfo(BookBuyInfo bookBuyInfo) {
		this.bookBuyInfo = bookBuyInfo;
	}

	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	public void setIsNeedBuy(String isNeedBuy) {
		this.isNeedBuy = isNeedBuy;
	}

	
	
}
