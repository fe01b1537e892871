package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 推荐位实体
 * 
 */
public class RecommmendDataInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * recommend_type "1" opens the book recommend_id, "2" the special recommend_id and "3" the web
	 * page recommend_id.
	 */
	public String recommend_id;
	public String recommend_type;
	public String recommend_img_url;
}
