/*
 * Discount tier; both values arrive as text and need parsing before use.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/** 折扣档位实体 */
public class PreferentialBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String c;//付费章节数下限
	public String d;//折扣(8 为八折)
}
