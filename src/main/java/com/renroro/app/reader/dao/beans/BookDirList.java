/*
 * Builds a BookDirList from a JSON string: parseJson2Obj reads an optional verCode and passes the
 * chapterList value to Gson, which turns it into BookDir objects.
 */
package com.renroro.app.reader.dao.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDirList implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	private int verCode;
	private List<BookDir> chapterList;
	
	/**
	 * On a JSONException the trace is printed and the partly filled object is returned instead of
	 * null. A missing key leaves verCode at 0 or chapterList null.
	 */
	public static BookDirList parseJson2Obj(String str) {
		BookDirList catalogBean = new BookDirList();
		try {
			JSONObject localJSONObject = new JSONObject(str);
			if (localJSONObject.has("verCode")) {
				catalogBean.setVerCode(localJSONObject.getInt("verCode"));
			}
			if (localJSONObject.has("chapterList")) {
				// 把服务器的json数据转为一个list集合
				Gson g = new Gson();
				// The value is turned back into JSON text and given to Gson with a TypeToken,
				// because the erased List type alone would not tell Gson to build BookDir
				// elements.
				List<BookDir> list = g.fromJson(localJSONObject.get("chapterList").toString(),new TypeToken<List<BookDir>>() {}.getType());
				catalogBean.setChapterList((List<BookDir>) list);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return catalogBean;
	}
	
	
	public List<BookDir> getChapterList() {
		return chapterList;
	}
	public int getVerCode() {
		return verCode;
	}
	public void setChapterList(List<BookDir> chapterList) {
		this.chapterList = chapterList;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	
	
}
