package com.renroro.app.reader.response.beans;

import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.model.bean.MessageNewBean;

import java.util.List;

/**
 * 消息返回
 * 
 */
public class MessageInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * messageInfoList is the message centre; messageList the notices of the bookshelf bar.
	 * Each stays null when its key is absent.
	 */
	public List<MessageNewBean> messageInfoList;
	public List<MessageBean> messageList;
}
