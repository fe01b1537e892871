/*
 * Maps one row of the bookonline_column table through ORMLite, holding an online book's identity,
 * current chapter, reading progress and its download and cover addresses. Rows are keyed by the
 * caller-supplied onlineid, so it must be set before the row is created or updated. Many values,
 * such as chapnums and the update flag, are stored as strings, and no accessor parses or checks
 * them.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookonline_column")
public class BookOnlineColumn implements Serializable{

	private static final long serialVersionUID = -207363671050926163L;

	/**
	 * Primary key given by the caller (id = true), so saving two objects with the same onlineid
	 * targets one row.
	 */
	@DatabaseField(id= true)
	private String onlineid;
	
	/**
	 * Indexed column; its empty-string default is part of the table definition and does not
	 * replace a null in a Java object.
	 */
	@DatabaseField(index=true, defaultValue="")
	private String bookname;
	
	@DatabaseField
	private String chapname;
	
	@DatabaseField
	private String chapter;
	
	@DatabaseField
	private String chapid;
	
	@DatabaseField
	private int    chapterIndex;
    
	@DatabaseField
	private long   progressPosition;
	
	@DatabaseField(defaultValue="0")
	private String update;
	
	/**
	 * Progress is kept as display text, and the column default gives new rows "0.0%".
	 */
	@DatabaseField(defaultValue="0.0%")
	private String progress;
	
	@DatabaseField
	private long lastReadTime;
	
	@DatabaseField(defaultValue="")
	private String author;
	
	@DatabaseField
	private String timestr;
	
	@DatabaseField
	private String downloadUrl;
	
	@DatabaseField
	private String chapnums;
	
	@DatabaseField
	private String coverUrl;
	
	/**
	 * coverUrl and imgurl are separate columns with separate accessors, and only imgurl starts as
	 * an empty string on construction.
	 */
	@DatabaseField(defaultValue="")
	private String imgurl="";
	
	@DatabaseField
	private String remark;
	
	@DatabaseField(defaultValue="0")
	private String isRecent;
	
	@DatabaseField
	private String file_format;

	public String getAuthor() {
		return author;
	}
	
	public String getBookname() {
		return bookname;
	}

	public String getChapid() {
		return chapid;
	}

	public String getChapname() {
		return chapname;
	}
	
	public String getProgress() {
		return progress;
	}
	
	public String getTimestr() {
		return timestr;
	}
	
	public String getChapter() {
		return chapter;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}
	
	public long getProgressPosition() {
		return progressPosition;
	}
		
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public void setChapid(String chapid) {
		this.chapid = chapid;
	}
	public void setChapname(String chapname) {
		this.chapname = chapname;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	
	public void setTimestr(String timestr) {
		this.timestr = timestr;
	}
	
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}
	
	/**
	 * Static accessor for the serialization id; it is unrelated to any column.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getOnlineid() {
		return onlineid;
	}

	public void setOnlineid(String onlineid) {
		this.onlineid = onlineid;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The parameter is spelled downloadurl, but it writes the downloadUrl field.
	 */
	public void setDownloadUrl(String downloadurl) {
		this.downloadUrl = downloadurl;
	}

	public String getChapnums() {
		return chapnums;
	}

	public void setChapnums(String chapnums) {
		this.chapnums = chapnums;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverurl) {
		this.coverUrl = coverurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public String getFile_format() {
		return file_format;
	}

	public void setFile_format(String file_format) {
		this.file_format = file_format;
	}

	public String getIsRecent() {
		return isRecent;
	}

	public void setIsRecent(String isRecent) {
		this.isRecent = isRecent;
	}
	
}
