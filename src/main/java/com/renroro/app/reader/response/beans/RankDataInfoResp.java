package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜实体
 * 
 */
public class RankDataInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * rankDataType is a number as text.
	 */
	public String rankDataId;
	public String rankDataType;
	public List<RankDataBookInfoResp> rankDataList;
}
