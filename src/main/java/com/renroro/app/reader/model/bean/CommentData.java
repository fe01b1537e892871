/*
 * Gson target for a page of comments: the outer class adds the list to BaseType's ret, msg and
 * data, and each Comment holds id, author, text and time as strings plus a pin flag. Fields are
 * private with getters only, so their values come from parsing alone.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/** 评论列表数据 */
public class CommentData extends BaseType {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the reply has no commentList key.
	 */
	private List<Comment> commentList;

	public List<Comment> getCommentList() {
		return commentList;
	}

	/** 评论实体 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = 1L;

		private String commentId;
		private String commentAuthor;
		private String commentContent;
		/**
		 * Kept as the server's text; nothing here parses it.
		 */
		private String commentTime;
		/**
		 * true for a comment pinned to the top.
		 */
		private boolean stick;

		public String getCommentId() {
			return commentId;
		}

		public String getCommentAuthor() {
			return commentAuthor;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public String getCommentTime() {
			return commentTime;
		}

		public boolean isStick() {
			return stick;
		}
	}
}
