package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息返回
 * 
 */
public class PersonalInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Read under the JSON key "personalInfo". Null when that key is absent.
	 */
	@SerializedName("personalInfo")
	public PersonalInfo mPersonalInfo;
}
