/*
 * One section of the book home reply: a book's details, catalog, comments, rewards, labels and
 * recommendations, plus comment and reward counts. @SerializedName binds each JSON key to a field
 * with another name.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍信息条目实体
 * 
 */
public class BookInfoHomeItemResp implements Serializable {

	private static final long serialVersionUID = 1406765096387038976L;

	public String type = "";
	
	public String commentNum;
	
	public String rewardsTotalNum;
	
	@SerializedName("bookInfoData")
	public BookInfo bookInfoData;
	
	/**
	 * This key fills a single catalog object, not a list.
	 */
	@SerializedName("bookCatalogList")
	public BookCataLogInfo mBookCataLogInfo;
	
	@SerializedName("commentList")
	public List<BookCommentInfo> mcommentList;
	
	@SerializedName("rewardsList")
	public List<BookRewardsBeanResp> mRewardsList;

	@SerializedName("LabelList")
	public List<BookLabelInfo> mLabelList;
	
	@SerializedName("otherRecommend")
	public List<BookInfo> mOtherRecommend;
	
}
