/*
 * Models a column page: a title and a list of ColumnChild sub-columns, each with an id, a type, a
 * name and a list of Book entries. Book is static and is reused by PaiHangDataList and
 * RecomandBookData, so changes to it affect ranking and recommendation data too. Book also carries
 * an isSelected flag for the current page. ColumnChild is an inner class, so each instance belongs
 * to an enclosing LabelColumnData.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 栏目数据结构 */
public class LabelColumnData extends BaseType {

    /**
     * Both fields are public, so they can be read or replaced directly as well as through the
     * accessors; the getter returns this same list object.
     */
    public ArrayList<ColumnChild> columnList;
    public String columnTitle;

    /**  书籍实体*/
    public static class Book implements Serializable {

        /**
         * Only has to stay equal across builds of Book for serialized books to load again.
         */
        private static final long serialVersionUID = 93878389228060384L;
        private String bookAuthor;
        private String bookCoverUrl;
        private String bookDescription;
        private String bookId;
        private String bookName;

        /**
         * Starts false and changes only through setSelected. It is not transient, so a serialized
         * Book keeps its selection.
         */
        private boolean isSelected = false;// 是否被用户选中(当前页面)

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public String getBookDescription() {
            return bookDescription;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setBookAuthor(String bookAuthor) {
            this.bookAuthor = bookAuthor;
        }

        public void setBookCoverUrl(String bookCoverUrl) {
            this.bookCoverUrl = bookCoverUrl;
        }

        public void setBookDescription(String bookDescription) {
            this.bookDescription = bookDescription;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

    }

    /**
     * Returns the stored reference, or null if nothing was set.
     */
    public ArrayList<ColumnChild> getColumnList() {
        return columnList;
    }

    public String getColumnTitle() {
        return columnTitle;
    }

    public void setColumnList(ArrayList<ColumnChild> columnList) {
        this.columnList = columnList;
    }

    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }

    /**
     * Non-static inner class: constructing one needs an enclosing LabelColumnData instance
     * (outer.new ColumnChild()).
     */
    public class ColumnChild implements Serializable {

        private static final long serialVersionUID = 5364731538202739562L;

        /**
         * The books shown under this sub-column, null until setColumnChildList is called.
         */
        private ArrayList<Book> columnChildList;
        private String columnChildId;
        private String columnType;
        /**
         * The accessors follow this field's spelling, so the bean property is columngName.
         */
        private String columngName;

        public String getColumnChildId() {
            return columnChildId;
        }

        public ArrayList<Book> getColumnChildList() {
            return columnChildList;
        }

        public String getColumnType() {
            return columnType;
        }

        public String getColumngName() {
            return columngName;
        }

        public void setColumnChildId(String columnChildId) {
            this.columnChildId = columnChildId;
        }

        public void setColumnChildList(ArrayList<Book> columnChildList) {
            this.columnChildList = columnChildList;
        }

        public void setColumnType(String columnType) {
            this.columnType = columnType;
        }

        public void setColumngName(String columngName) {
            this.columngName = columngName;
        }

    }

}
