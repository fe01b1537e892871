/*
 * Maps one saved bookmark to a row of the book_bookmarks table through ORMLite. Each row links to
 * a book by bookId and records the chapter index and title, a summary text, a creation time and a
 * reading position. The class holds no query logic.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book_bookmarks")
public class BookMarks implements Serializable{

	private static final long serialVersionUID = -207363671050926163L;
	
	/**
	 * The database assigns this when ORMLite creates the row, so a new bookmark holds 0 here until
	 * it has been inserted.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Plain string column with no index or foreign-key annotation, so matching a bookmark to a
	 * book is a string comparison made by whoever queries.
	 */
	@DatabaseField
	private String bookId;
	
	@DatabaseField
	private int chapterIndex;
	
	@DatabaseField
	private String chapter;
	
	@DatabaseField
	private String summary;
	
	/**
	 * Kept as text rather than a number, so ordering by this column compares strings.
	 */
	@DatabaseField
	private String createTime;
	
	@DatabaseField
	private long progressPosition;

	public String getBookId() {
		return bookId;
	}

	public String getChapter() {
		return chapter;
	}
	
	public int getChapterIndex(){
		return chapterIndex;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getId() {
		return id;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	public String getSummary() {
		return summary;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	
	public void setChapterIndex(int chapterIndex){
		this.chapterIndex = chapterIndex;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	/**
	 * progressPosition is left out of this text.
	 */
	@Override
	public String toString(){
		return "BookMarks [id=" + id + ", bookId=" + bookId + ", chapterIndex=" + chapterIndex + ", chapter=" + chapter +
				", summary=" + summary + ", createTime=" + createTime + "]";
	}
}
