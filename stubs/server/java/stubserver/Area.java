// Stand-in for the app's backend, for tests and the start: the base of the per-area handlers, with the reply shapes they share.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One area of the backend. {@link LocalServer} hands it every request whose last path segment is one of
 * {@link #names()} or whose folder (the segment before the last) is one of {@link #dirs()}.
 */
public abstract class Area {

	/** Last path segments answered, e.g. "defaultreg.jsp". */
	public abstract String[] names();

	/** Folders whose files are answered, e.g. "userheadimg". */
	public String[] dirs() {
		return new String[0];
	}

	/** name is the matched segment (or folder). */
	public abstract void handle(String name, Req r, Reply out) throws IOException;

	// ---- reply shapes shared by the areas

	protected static Data data() {
		return Data.get();
	}

	/** {"ret":"0000","msg":msg,"data":""}. */
	protected static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", "0000");
		o.addProperty("msg", msg);
		o.addProperty("data", "");
		return o;
	}

	protected static JsonObject fail(String ret, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("msg", msg);
		o.addProperty("data", "");
		return o;
	}

	/** The app's BookInfo (response.beans.BookInfo) for a book. */
	protected static JsonObject bookInfo(Book b) {
		JsonObject o = new JsonObject();
		o.addProperty("bookId", b.id);
		o.addProperty("bookName", b.name);
		o.addProperty("bookAuthor", b.author);
		o.addProperty("bookDescription", b.description);
		o.addProperty("bookContent", b.description);
		o.addProperty("bookCoverUrl", b.coverUrl());
		o.addProperty("bookCoverDownUrl", b.coverUrl());
		o.addProperty("bookType", b.status);
		o.addProperty("bookUpdateTime", b.updateTime);
		o.addProperty("bookClickNum", String.valueOf(b.clicks[2]));
		o.addProperty("bookWordNum", b.wordsText());
		o.addProperty("bookPrice", b.priceText());
		o.addProperty("catalogNum", String.valueOf(b.chapterCount()));
		o.addProperty("bookFreeStatus", b.sale);
		return o;
	}

	/** The app's LabelColumnData.Book. */
	protected static JsonObject colBook(Book b) {
		JsonObject o = new JsonObject();
		o.addProperty("bookId", b.id);
		o.addProperty("bookName", b.name);
		o.addProperty("bookAuthor", b.author);
		o.addProperty("bookDescription", b.description);
		o.addProperty("bookCoverUrl", b.coverUrl());
		return o;
	}

	/** A store list row (BoutiqueDataInfoResp, ChannelDataInfoResp, RankDataBookInfoResp, TopBook). */
	protected static JsonObject listBook(Book b, boolean cover) {
		JsonObject o = new JsonObject();
		o.addProperty("bookId", b.id);
		o.addProperty("bookName", b.name);
		o.addProperty("bookAuthor", b.author);
		o.addProperty("bookContent", b.description);
		o.addProperty("bookDescription", b.description);
		o.addProperty("bookCoverUrl", b.coverUrl());
		o.addProperty("isbookCover", cover ? "1" : "0");
		return o;
	}

	protected static JsonArray colBooks(List<Book> books) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < books.size(); i++) {
			a.add(colBook(books.get(i)));
		}
		return a;
	}

	protected static JsonArray bookInfos(List<Book> books) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < books.size(); i++) {
			a.add(bookInfo(books.get(i)));
		}
		return a;
	}

	/** Rows start..start+num-1 of a list (num &lt;= 0: everything from start). */
	protected static <T> List<T> page(List<T> list, int start, int num) {
		List<T> out = new ArrayList<T>();
		if (start < 0) {
			start = 0;
		}
		int end = num <= 0 ? list.size() : Math.min(list.size(), start + num);
		for (int i = start; i < end; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	protected static List<Book> booksOf(JsonArray ids) {
		List<Book> out = new ArrayList<Book>();
		if (ids == null) {
			return out;
		}
		for (int i = 0; i < ids.size(); i++) {
			Book b = data().book(ids.get(i).getAsString());
			if (b != null) {
				out.add(b);
			}
		}
		return out;
	}
}
