package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

/**
 * One page of search results: the books found for the keyword.
 */
public class SearchResultInfo extends BaseType {

	private static final long serialVersionUID = 1L;
	private List<LabelColumnData.Book> searchDataList;

	public List<LabelColumnData.Book> getSearchDataList() {
		return searchDataList;
	}
}
