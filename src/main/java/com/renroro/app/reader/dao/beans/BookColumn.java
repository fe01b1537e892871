/*
 * Maps one row of the bookshelf_column table through ORMLite annotations, holding a shelved book's
 * metadata, its reading position and several flags kept as strings. Rows are keyed by a string id
 * that the caller supplies rather than one the database generates, so the id must be set before
 * the object is created in the table. Callers read and write each column through plain getters and
 * setters, and no method checks or converts values. Flags such as update, isUpdate and isRecent
 * are text, not booleans.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookshelf_column")
public class BookColumn implements Serializable{

	private static final long serialVersionUID = -1179060775238066907L;

	/**
	 * Primary key assigned by the caller (id = true, not generatedId), so two objects with the
	 * same id address the same row.
	 */
	@DatabaseField(id= true)
	private String id;
	
	/**
	 * Indexed, so lookups or ordering by name can use the index; the empty-string default belongs
	 * to the column definition ORMLite creates and does not change a Java object's null value.
	 */
	@DatabaseField(index=true, defaultValue="")
	private String name;
	
	@DatabaseField(defaultValue="")
	private String author;
	
	@DatabaseField(defaultValue="")
	private String des;
	
	/**
	 * Also initialised to an empty string in Java, so a newly constructed object returns "" here
	 * rather than null until a caller sets it.
	 */
	@DatabaseField(defaultValue="")
	private String imgurl="";
	
	@DatabaseField
	private String chapter;

	@DatabaseField
	private int chapterIndex;

	@DatabaseField
	private long lastReadTime;
	
	@DatabaseField
	private long progressPosition;
	
	/**
	 * Progress is stored as display text, and new rows without a value get "0.0%" from the column
	 * default.
	 */
	@DatabaseField(defaultValue="0.0%")
	private String progressStr;
	
	@DatabaseField
	private String file_format;
	
	@DatabaseField(defaultValue="0")
	private String update;
	
	@DatabaseField
	private String remark;
	
	@DatabaseField
	private String column_bk_01;
	
	@DatabaseField
	private String column_bk_02;
	
	@DatabaseField
	private String column_bk_03;
	
	@DatabaseField
	private String column_bk_04;
	
	@DatabaseField
	private String column_bk_05;
	
	
	@DatabaseField
	private boolean isSeled;
	
	@DatabaseField(defaultValue="0")
	private String isUpdate;

	@DatabaseField(defaultValue="0")
	private String isRecent;
	
	/**
	 * Starts as "0" when the object is constructed, but the annotation has no defaultValue, so the
	 * column itself carries no such default.
	 */
	@DatabaseField
	private String typeid="0";
	

	
	
	
	public boolean isSeled() {
		return isSeled;
	}
	public void setSeled(boolean isSeled) {
		this.isSeled = isSeled;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAuthor() {
		return author;
	}
	public String getChapter() {
		return chapter;
	}
	/**
	 * Reads chapterIndex; this getter and its setter use the name ChapterPosition while the column
	 * keeps the name chapterIndex.
	 */
	public int getChapterPosition() {
		return chapterIndex;
	}
	public String getColumn_bk_01() {
		return column_bk_01;
	}
	public String getColumn_bk_02() {
		return column_bk_02;
	}
	public String getColumn_bk_03() {
		return column_bk_03;
	}
	public String getColumn_bk_04() {
		return column_bk_04;
	}
	public String getColumn_bk_05() {
		return column_bk_05;
	}
	public String getDes() {
		return des;
	}
	public String getFile_format() {
		return file_format;
	}
	public String getId() {
		return id;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getIsRecent() {
		return isRecent;
	}
	public String getIsUpdate() {
		return isUpdate;
	}
	public long getLastReadTime() {
		return lastReadTime;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns the progressStr column under the shorter name progress.
	 */
	public String getProgress() {
		return progressStr;
	}
	public long getProgressPosition() {
		return progressPosition;
	}
	public String getRemark() {
		return remark;
	}
	public String getTypeid() {
		return typeid;
	}
	public String getUpdate() {
		return update;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	public void setChapterPosition(int chapterPosition) {
		this.chapterIndex = chapterPosition;
	}
	public void setColumn_bk_01(String column_bk_01) {
		this.column_bk_01 = column_bk_01;
	}
	public void setColumn_bk_02(String column_bk_02) {
		this.column_bk_02 = column_bk_02;
	}
	public void setColumn_bk_03(String column_bk_03) {
		this.column_bk_03 = column_bk_03;
	}
	public void setColumn_bk_04(String column_bk_04) {
		this.column_bk_04 = column_bk_04;
	}
	public void setColumn_bk_05(String column_bk_05) {
		this.column_bk_05 = column_bk_05;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setFile_format(String file_format) {
		this.file_format = file_format;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setIsRecent(String isRecent) {
		this.isRecent = isRecent;
	}
	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProgress(String progress) {
		this.progressStr = progress;
	}
	@Deprecated
	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public void setUpdate(String update) {
		this.update = update;
	}
}
