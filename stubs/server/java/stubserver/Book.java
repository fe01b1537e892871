// Stand-in for the app's backend, for tests and the start: one book of the data set with its chapters.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A book as stubs/server/data/books.json describes it; the chapters come from
 * data/books/&lt;id&gt;/&lt;n&gt;.txt (first line the chapter title). Chapter ids are the 1-based chapter
 * numbers, as the app's catalogue files and chapter files use them.
 */
public class Book {

	public String id;
	public String name;
	public String author;
	public String description;
	/** "1" 男生, "2" 女生, "3" 出版. */
	public String channel;
	public List<String> labels = new ArrayList<String>();
	/** The app's bookType: "1" 完本, "2" 连载中. */
	public String status;
	/** The app's bookFreeStatus: "3" sold by chapter, "2" sold as a whole book. */
	public String sale;
	/** Price of one paid chapter, in 书豆. */
	public int price;
	/** Price of the whole book when it is sold as a whole, in 书豆. */
	public int wholePrice;
	/** Chapters 1..freeChapters are free. */
	public int freeChapters;
	/** Limited-time free: every chapter is free while this is set. */
	public boolean limitFree;
	/** Clicks of this week, this month and in total (the rank figures). */
	public int[] clicks = new int[3];
	public String updateTime;
	/** The cover colour. */
	public String color;

	public transient List<Chapter> chapters = new ArrayList<Chapter>();

	public static class Chapter {
		public int index;
		public String title;
		/** The whole chapter file: the title line, then the text. */
		public String text;
		public byte[] bytes;
		public int words;
	}

	public int chapterCount() {
		return chapters.size();
	}

	public Chapter chapter(int index) {
		if (index < 1 || index > chapters.size()) {
			return null;
		}
		return chapters.get(index - 1);
	}

	public int words() {
		int n = 0;
		for (int i = 0; i < chapters.size(); i++) {
			n += chapters.get(i).words;
		}
		return n;
	}

	public boolean finished() {
		return "1".equals(status);
	}

	public boolean soldWhole() {
		return "2".equals(sale);
	}

	public long updateMillis() {
		return Data.millis(updateTime);
	}

	public String coverUrl() {
		return Data.HOST + "/android2/book/cover/" + id + ".jpg";
	}

	/** The price shown to readers. */
	public String priceText() {
		if (limitFree) {
			return "限时免费";
		}
		if (soldWhole()) {
			return wholePrice + "书豆/本";
		}
		if (price == 0) {
			return "免费";
		}
		return price + "书豆/章";
	}

	/** The word count as the store shows it. */
	public String wordsText() {
		int w = words();
		if (w >= 10000) {
			return (w / 1000) / 10.0 + "万字";
		}
		return w + "字";
	}
}
