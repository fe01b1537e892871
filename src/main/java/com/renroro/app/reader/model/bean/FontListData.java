package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 在线字体列表数据. It does not extend BaseType: the font list comes under the JSON key "data",
 * which BaseType holds as a String.
 */
public class FontListData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ret;

	private List<Font> data;

	public List<Font> getData() {
		return data;
	}

	/** 字体实体. downUrl and picUrl are paths relative to the font host. */
	public static class Font implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String name;
		private String downUrl;
		private String picUrl;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDownUrl() {
			return downUrl;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
