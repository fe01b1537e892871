/*
 * Holds a hot-search response: a keyword string, a title and a list of TopBook entries, with a
 * getter and setter for each. topBook2Book turns the TopBook list into LabelColumnData.Book
 * objects, so the entries can be shown by code that works with that type.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTop10Info extends BaseType {
	
	private static final long serialVersionUID = 2963141799344215397L;
	private String hotKeys;
	private List<TopBook> hotSearchDataList;
	private String hotSearchTitle;
	
	/**
	 * TopBook is an inner class, not static, so each instance carries a reference to its enclosing
	 * SearchTop10Info and can only be created through one.
	 */
	public class TopBook implements Serializable{
		
		
		private static final long serialVersionUID = 93878389228060384L;
		private String bookAuthor;
		private String bookContent;
		private String bookCoverUrl;
		private String bookId;
		private String bookName;
		private String isbookCover;
		public String getBookAuthor() {
			return bookAuthor;
		}
		public String getBookContent() {
			return bookContent;
		}
		public String getBookCoverUrl() {
			return bookCoverUrl;
		}
		public String getBookId() {
			return bookId;
		}
		public String getBookName() {
			return bookName;
		}
		public String getIsbookCover() {
			return isbookCover;
		}
		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}
		public void setBookContent(String bookContent) {
			this.bookContent = bookContent;
		}
		public void setBookCoverUrl(String bookCoverUrl) {
			this.bookCoverUrl = bookCoverUrl;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
		public void setIsbookCover(String isbookCover) {
			this.isbookCover = isbookCover;
		}
		
		
		
		
		
	
	}

	public String getHotKeys() {
		return hotKeys;
	}

	public List<TopBook> getHotSearchDataList() {
		return hotSearchDataList;
	}

	public String getHotSearchTitle() {
		return hotSearchTitle;
	}

	public void setHotKeys(String hotKeys) {
		this.hotKeys = hotKeys;
	}

	public void setHotSearchDataList(List<TopBook> hotSearchDataList) {
		this.hotSearchDataList = hotSearchDataList;
	}

	public void setHotSearchTitle(String hotSearchTitle) {
		this.hotSearchTitle = hotSearchTitle;
	}
	
	/**
	 * Builds a new list in the same order, copying id, name and author and mapping bookContent to
	 * the book description; the cover URL and isbookCover are not carried over. hotSearchDataList
	 * must be set before calling, since iterating a null list throws NullPointerException; an
	 * empty list gives an empty result.
	 */
	public List<LabelColumnData.Book> topBook2Book(){
		List<LabelColumnData.Book> bookList = new ArrayList<LabelColumnData.Book>();
		for(TopBook topBook: hotSearchDataList){
			LabelColumnData.Book book = new LabelColumnData.Book();
			book.setBookId(topBook.getBookId());
			book.setBookName(topBook.getBookName());
			book.setBookAuthor(topBook.getBookAuthor());
			book.setBookDescription(topBook.getBookContent());
			bookList.add(book);
		}
		return bookList;
	}
	
	
	
	
	
}
