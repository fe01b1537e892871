/*
 * Serializable label entry pairing an id with its display name, both as strings.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 书籍标签实体
 * 
 */
public class BookLabelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String labelId;
	public String labelName;
}
