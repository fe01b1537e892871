package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 频道首页返回
 * 
 */
public class BookChannelHomeResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Read under the JSON key "bookChannelList". Null when that key is absent.
	 */
	@SerializedName("bookChannelList")
	public List<BookChannelHomeInfoResp> mbookChannelList;
}
