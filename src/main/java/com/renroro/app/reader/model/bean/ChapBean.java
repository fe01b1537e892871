/*
 * Serializable chapter entry for batch download; every field, price included, is a string.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/** 批量下载章节实体 */
public class ChapBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;//与数据下标一致
	public String chapterId;
	public String price;//价格
}
