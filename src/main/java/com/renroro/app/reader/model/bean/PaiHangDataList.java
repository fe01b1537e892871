/*
 * Holds ranking lists. rankList has one RankDataChild per ranking with a name, a type string and a
 * list of LabelColumnData.Book entries, so ranking items share the book model and its selection
 * flag with column pages. Nothing here is computed.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 排行榜栏目实体 */
public class PaiHangDataList extends BaseType {

    private static final long serialVersionUID = 3235589870055909242L;

    /**
     * Public and also exposed through the accessors; the getter returns this same list object.
     */
    public ArrayList<RankDataChild> rankList;

    public ArrayList<RankDataChild> getRankList() {
        return rankList;
    }

    public void setRankList(ArrayList<RankDataChild> rankList) {
        this.rankList = rankList;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing PaiHangDataList instance.
     */
    public class RankDataChild implements Serializable {

        private static final long serialVersionUID = 5364731538202739562L;
        private ArrayList<LabelColumnData.Book> rankDateList;
        private String rankDateName;
        private String rankDateType;

        public ArrayList<LabelColumnData.Book> getRankDateList() {
            return rankDateList;
        }

        public String getRankDateName() {
            return rankDateName;
        }

        public String getRankDateType() {
            return rankDateType;
        }

        public void setRankDateList(ArrayList<LabelColumnData.Book> rankDateList) {
            this.rankDateList = rankDateList;
        }

        public void setRankDateName(String rankDateName) {
            this.rankDateName = rankDateName;
        }

        public void setRankDateType(String rankDateType) {
            this.rankDateType = rankDateType;
        }
    }
}
