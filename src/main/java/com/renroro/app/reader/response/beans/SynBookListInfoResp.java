/*
 * Update reply: Resp's status fields plus the books listed under the JSON key "bookInfoList".
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 更新实体
 * 
 */
public class SynBookListInfoResp extends Resp implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("bookInfoList")
	public List<BookInfo> bookInfoList;
}
