package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 版本信息实体
 * 
 */
public class VersionData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * vernumber is digits and dots, e.g. "1.0.1". vercontent separates its lines with ";".
	 * needUpdate "1" marks a forced update.
	 */
	public String vernumber;
	public String vercontent;
	public String verdownloadurl;
	public String needUpdate;
}
