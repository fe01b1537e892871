/*
 * Gson fills rankDataList by field name; it stays null when the key is missing.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

/** 排行榜分页数据 */
public class RankChildListData extends BaseType {

	private static final long serialVersionUID = 1L;

	private List<LabelColumnData.Book> rankDataList;

	public List<LabelColumnData.Book> getRankDataList() {
		return rankDataList;
	}
}
