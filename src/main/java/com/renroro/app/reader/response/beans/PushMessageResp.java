package com.renroro.app.reader.response.beans;

/**
 * 推送消息返回
 * 
 */
public class PushMessageResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * type is a number as text (1, 2 or 3); link is the URL the notification opens.
	 */
	public String title;
	public String description;
	public String type;
	public String link;
}
