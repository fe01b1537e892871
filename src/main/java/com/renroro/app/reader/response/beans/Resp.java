/*
 * Base reply read by Gson; ret, msg and data are filled from JSON keys of the same names.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 通用返回
 * 
 */
public class Resp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ret;

	private String msg;

	private String data;

	/**
	 * Callers compare this code, read from ret, with "0000" to detect success.
	 */
	public String getInfocode() {
		return ret;
	}

	public void setInfocode(String infocode) {
		this.ret = infocode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getEvent() {
		return data;
	}

	public void setEvent(String event) {
		this.data = event;
	}
}
