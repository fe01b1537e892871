/*
 * Topic reply with two field sets, snake_case and camelCase; Gson fills whichever keys the JSON
 * carries, and the rest keep their defaults.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 专题信息实体
 * 
 */
public class SpecialDataInfoResp extends Resp implements Serializable {
	private static final long serialVersionUID = 1L;

	public String special_id = "";
	public String special_type = "";
	public String special_img_url = "";
	
	public String specialId;
	public String specialTitle;
	public String specialDescription;
	public String specialCoverUrl;
}
