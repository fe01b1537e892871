/*
 * Topic list reply: a list of topics, null when the key is missing.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 专题列表返回
 * 
 */
public class BookSpecialListHomeResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<SpecialDataInfoResp> specialDataList;
}
