/*
 * Gson fills columnChildList from the key of the same name. It stays null when that key is absent,
 * next to BaseType's ret, msg and data.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

/** 栏目分页数据 */
public class ChildLabelColumnData extends BaseType {

	private static final long serialVersionUID = 1L;

	private List<LabelColumnData.Book> columnChildList;

	public List<LabelColumnData.Book> getColumnChildList() {
		return columnChildList;
	}
}
