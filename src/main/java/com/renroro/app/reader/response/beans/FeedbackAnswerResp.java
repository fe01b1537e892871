package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 反馈问答实体
 * 
 */
public class FeedbackAnswerResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * suggestContent is the answer, empty while there is none; suggestTime is in milliseconds.
	 */
	public String questionContent;
	public String suggestContent;
	public String suggestTime;
}
