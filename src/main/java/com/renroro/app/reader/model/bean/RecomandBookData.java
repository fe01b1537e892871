/*
 * Holds one recommendation block: a title and a list of LabelColumnData.Book, so these items use
 * the same book model and selection flag as column and ranking data.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

/** 推荐栏目实体 */
public class RecomandBookData extends BaseType {

    private List<LabelColumnData.Book> list;
    private String title;

    public List<LabelColumnData.Book> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setList(List<LabelColumnData.Book> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
