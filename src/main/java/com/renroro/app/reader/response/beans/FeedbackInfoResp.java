/*
 * Response that carries the user's feedback questions, each with its answer, on top of Resp.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 我的反馈返回
 * 
 */
public class FeedbackInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<FeedbackAnswerResp> suggestInfoList;
}
