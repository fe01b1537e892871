/*
 * Serializable holder for one book comment: author, text, time, id and a stick flag; string fields
 * start empty, not null.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String commentAuthor = "";
	public String commentContent = "";
	public String commentTime = "";
	public String commentId = "";
	public boolean stick = false;
}
