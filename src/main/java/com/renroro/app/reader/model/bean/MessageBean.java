/*
 * Serializable announcement entry; both fields stay the raw strings from the reply.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/** 公告消息实体 */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String content;//滚动显示的文字
	public String url;//网址, 或本地页面编号如 "1-2"
}
