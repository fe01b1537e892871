package com.renroro.app.reader.http;

/**
 * 服务器回复的 ret 码。
 */
public class ResponseCodes {

	/** 用户未登录 */
	public static final String USER_NO_LOGIN = "5101";
}
