package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/**
 * 通用返回 (Volley/Gson 直接解析的基类)
 * 
 */
public class BaseType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson maps by field name, so the JSON keys are "ret", "msg" and "data", as in Resp. A
	 * subclass must not declare another field of these names.
	 */
	public String ret;

	public String msg;

	public String data;
}
