package com.renroro.app.reader.response.beans;

import com.renroro.app.reader.model.bean.PreferentialBean;

import java.util.List;

/**
 * 折扣信息返回
 * 
 */
public class PreferentialInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Tiers in ascending order of their chapter count c. data "1" switches the discount on.
	 */
	public List<PreferentialBean> preferentialList;
}
