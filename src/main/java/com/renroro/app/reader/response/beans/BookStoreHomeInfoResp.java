package com.renroro.app.reader.response.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 书城模块实体
 * 
 */
public class BookStoreHomeInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type ("1" to "6", a number as text) tells which of the lists the module carries.
	 */
	public String type;
	public String title;
	public String channelId;
	public List<RecommmendDataInfoResp> recommendDataList;
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	public List<PromotionDataInfoResp> promotionDataList;
	public List<ChannelDataInfoResp> channelDataList;
	public List<RankDataInfoResp> rankList;
	public List<SpecialDataInfoResp> specialDataList;
}
