/*
 * Describes the download and unzip state of a book's chapters: a total chapter count plus one
 * DownZip entry per chapter with its index, zip file name and status, all kept as strings. The
 * count is stored separately and is not checked against the size of chapterInfo.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

/** 下载解压返回状态数据结构 */
public class DownZipInfo extends BaseType {
    /**
     * Defaults to 0 until setChapterCount is called.
     */
    private int chapterCount;//总章节数
    private List<DownZip> chapterInfo;

    public int getChapterCount() {
        return chapterCount;
    }

    public List<DownZip> getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapterInfo(List<DownZip> chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    /**
     * Static nested, so entries are created on their own; callers parse or compare the string
     * index and status themselves.
     */
    public static class DownZip{
        private String chapterIndex;//章节索引
        private String chapterFileName;//zip章节名字
        private String downStatus;//当前章节下载或解压状态

        public String getChapterFileName() {
            return chapterFileName;
        }

        public String getChapterIndex() {
            return chapterIndex;
        }

        public String getDownStatus() {
            return downStatus;
        }

        public void setChapterFileName(String chapterFileName) {
            this.chapterFileName = chapterFileName;
        }

        public void setChapterIndex(String chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public void setDownStatus(String downStatus) {
            this.downStatus = downStatus;
        }
    }
}
