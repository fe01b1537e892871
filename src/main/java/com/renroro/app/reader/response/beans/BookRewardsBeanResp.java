package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 打赏实体
 * 
 */
public class BookRewardsBeanResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * rewardsTime is the time of the reward in milliseconds.
	 */
	public String rewardsName;
	public String rewardsLv;
	public String rewardsNum;
	public long rewardsTime;
}
