/*
 * Gson fills rewardsChildList by field name with BookRewardsBeanResp entries, on top of BaseType's
 * ret, msg and data.
 */
package com.renroro.app.reader.model.bean;

import com.renroro.app.reader.response.beans.BookRewardsBeanResp;

import java.util.List;

/** 打赏用户分页数据 */
public class RewardsChildListRes extends BaseType {

	private static final long serialVersionUID = 1L;

	private List<BookRewardsBeanResp> rewardsChildList;

	public List<BookRewardsBeanResp> getRewardsChildList() {
		return rewardsChildList;
	}
}
