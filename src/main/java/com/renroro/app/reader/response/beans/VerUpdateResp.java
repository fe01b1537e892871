package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新返回
 * 
 */
public class VerUpdateResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Read under the JSON key "versionData". Null when that key is absent.
	 */
	@SerializedName("versionData")
	public VersionData mVersionData;
}
