package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 分类标签实体
 * 
 */
public class CategoryLableListResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * labelColor is "#RRGGBB". labelType "1"/"2" opens the channel labelId, "3" the ranks and "4"
	 * the special prices.
	 */
	public String labelId;
	public String labelTitle;
	public String labelColor;
	public String labelType;
	public List<BookInfo> labelDataList;
}
