/*
 * Hot labels reply: a list of labels, null when the key is missing.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 热门标签返回
 * 
 */
public class BookCategoryHotLableInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<CategoryLableListResp> labelList;
}
