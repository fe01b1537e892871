/*
 * Recommended-books reply; the list stays null when its key is absent.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 精品推荐返回
 * 
 */
public class BookBoutiqueInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<BoutiqueDataInfoResp> boutiqueDataList;
}
