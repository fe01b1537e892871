package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

/**
 * One page of the books set to auto-buy. The reply to cancelling auto-buy has no list.
 */
public class AutoBuyResultInfo extends BaseType {

	private static final long serialVersionUID = 1L;
	private List<LabelColumnData.Book> searchDataList;

	public List<LabelColumnData.Book> getSearchDataList() {
		return searchDataList;
	}
}
