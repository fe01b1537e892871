package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 分类模块实体
 * 
 */
public class BookCategoryHomeInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type ("1" to "4", a number as text) tells which of the lists the module carries.
	 */
	public String type;
	public String title;
	public String labelTitle;
	public List<RecommmendDataInfoResp> recommendDataList;
	public List<CategoryLableListResp> labelList;
}
