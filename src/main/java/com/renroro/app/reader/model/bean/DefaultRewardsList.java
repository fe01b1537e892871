/*
 * Holds the default reward options as groups. Each RewardsChild in rewardsList carries a title, a
 * type string and its own list of BookRewardsBeanResp items, so a caller walks rewardsList and
 * then each group's rewardsChildList. Values are only stored and returned.
 */
package com.renroro.app.reader.model.bean;

import com.renroro.app.reader.response.beans.BookRewardsBeanResp;

import java.io.Serializable;
import java.util.List;

/** 默认打赏选项列表 */
public class DefaultRewardsList extends BaseType {

    /**
     * Fixes the serialized form's version; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * Null until setRewardsList runs. The getter hands back this same list object, so a caller's
     * changes to it show up here.
     */
    private List<RewardsChild> rewardsList;

    public List<RewardsChild> getRewardsList() {
        return rewardsList;
    }

    public void setRewardsList(List<RewardsChild> rewardsList) {
        this.rewardsList = rewardsList;
    }

    /**
     * Static and Serializable, so a group can be built and serialized without an enclosing
     * DefaultRewardsList instance.
     */
    public static class RewardsChild implements Serializable {

        private static final long serialVersionUID = 1610055512405474287L;
        private List<BookRewardsBeanResp> rewardsChildList;
        private String rewardsTitle;
        private String rewardsType;

        public List<BookRewardsBeanResp> getRewardsChildList() {
            return rewardsChildList;
        }

        public String getRewardsTitle() {
            return rewardsTitle;
        }

        public String getRewardsType() {
            return rewardsType;
        }

        public void setRewardsChildList(List<BookRewardsBeanResp> rewardsChildList) {
            this.rewardsChildList = rewardsChildList;
        }

        public void setRewardsTitle(String rewardsTitle) {
            this.rewardsTitle = rewardsTitle;
        }

        public void setRewardsType(String rewardsType) {
            this.rewardsType = rewardsType;
        }

    }
}
