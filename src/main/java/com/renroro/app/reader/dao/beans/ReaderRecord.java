/*
 * Stores one book's reading state as a row of the book_readerRecord table through ORMLite, which
 * reads and writes the annotated fields directly and rebuilds rows through the implicit
 * no-argument constructor. The record carries the book's identity and display data, where the
 * reader stopped (chapter index and progress), local-file details, timing values and a sync flag.
 * The class holds no logic: every getter and setter just reads or assigns one field, so any
 * consistency between related fields is up to callers.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book_readerRecord")
public class ReaderRecord implements Serializable {
	
	
	/**
	 * Pins the serialization version; keeping it lets older serialized records load after
	 * compatible field changes, while changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -207363671050926163L;

	/**
	 * The database assigns id on insert; a new object keeps 0 until ORMLite writes the generated
	 * key back into it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private String bookId;
	
	@DatabaseField
	private String author;
	
	@DatabaseField
	private String bookCoverUrl;
	
	@DatabaseField
	private String bookName;
	
	@DatabaseField
	private int chapterIndex;
	
	@DatabaseField
	private String des;
	
	/**
	 * progress and progressStr are stored separately, and nothing in this class keeps the two in
	 * step.
	 */
	@DatabaseField
	private int progress;
	
	/**
	 * The defaultValue strings here and below are column defaults in the table definition; they do
	 * not initialise the Java fields, which start as null or false in a new object.
	 */
	@DatabaseField(defaultValue = "0.0%")
	private String progressStr;
	
	@DatabaseField(defaultValue = "false")
	private boolean isSend;
	
	@DatabaseField
	private int maxChapterIndex;
	
	//是否是大合并
	@DatabaseField
	private boolean isChapTotalBuy;
	
	
	@DatabaseField(defaultValue = "false")
	private boolean isLocal;
	
	@DatabaseField(defaultValue = "")
	private String fileCharset;
	
	
	//阅读时长
	@DatabaseField
	private long readTime;
	
	//更新时间
	@DatabaseField
	private long modifyTime;
	//预留字段
	@DatabaseField(defaultValue = "")
	private String pert1;
	
	@DatabaseField(defaultValue = "")
	private String pert2;
	
	@DatabaseField(defaultValue = "")
	private String pert3;
	
	public String getAuthor() {
		return author;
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

	public int getChapterIndex() {
		return chapterIndex;
	}

	public String getDes() {
		return des;
	}
	
	public String getFileCharset() {
		return fileCharset;
	}
	
	public int getId() {
		return id;
	}

	public int getMaxChapterIndex() {
		return maxChapterIndex;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getPert1() {
		return pert1;
	}

	public String getPert2() {
		return pert2;
	}

	public String getPert3() {
		return pert3;
	}

	public int getProgress() {
		return progress;
	}

	public String getProgressStr() {
		return progressStr;
	}

	public long getReadTime() {
		return readTime;
	}

	public boolean isChapTotalBuy() {
		return isChapTotalBuy;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public void setChapTotalBuy(boolean isChapTotalBuy) {
		this.isChapTotalBuy = isChapTotalBuy;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setDes(String des) {
		this.des = des;
	}
	
	public void setFileCharset(String fileCharset) {
		this.fileCharset = fileCharset;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setMaxChapterIndex(int maxChapterIndex) {
		this.maxChapterIndex = maxChapterIndex;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setPert1(String pert1) {
		this.pert1 = pert1;
	}

	public void setPert2(String pert2) {
		this.pert2 = pert2;
	}

	public void setPert3(String pert3) {
		this.pert3 = pert3;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setProgressStr(String progressStr) {
		this.progressStr = progressStr;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	
}
