package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 频道模块实体
 * 
 */
public class BookChannelHomeInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type ("1" to "5", a number as text) tells which of the lists the module carries. mLabelList
	 * is read under the key "LabelList", as in BookInfoHomeItemResp.
	 */
	public String type;
	public String title;
	public String rankTitle;
	public List<RecommmendDataInfoResp> recommendDataList;
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	@SerializedName("LabelList")
	public List<BookLabelInfo> mLabelList;
	public List<RankDataInfoResp> rankList;
	public List<SpecialDataInfoResp> specialDataList;
}
