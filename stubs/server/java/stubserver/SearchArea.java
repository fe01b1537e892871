// Stand-in for the app's backend, for tests and the start: the search area (hot words, suggestions, results, the search pages).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A search matches the keyword in book names and authors; suggestions start with what was typed. */
public class SearchArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "searchWord.jsp", "getHotSearchList.jsp", "suggest", "getSearchList.jsp",
				"search_list.jsp", "search.jsp" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		if ("searchWord.jsp".equals(name)) {
			out.text(hotKeys());
		} else if ("getHotSearchList.jsp".equals(name)) {
			JsonObject o = ok("");
			o.addProperty("hotSearchTitle", Data.str(data().site, "hotSearchTitle"));
			boolean refresh = "hotkeys".equals(r.get("type"));
			if (refresh) {
				nextHotKeys();
			}
			o.addProperty("hotKeys", hotKeys());
			JsonArray list = new JsonArray();
			if (!refresh) {
				List<Book> top = data().ranked("", 0);
				for (int i = 0; i < top.size() && i < 10; i++) {
					list.add(listBook(top.get(i), true));
				}
			}
			o.add("hotSearchDataList", list);
			out.json(o);
		} else if ("suggest".equals(name)) {
			out.json(suggest(r.get("q"), r.getInt("spellcheck.count", 10)));
		} else if ("getSearchList.jsp".equals(name)) {
			List<Book> found = search(r.any("keyWord", "search"));
			JsonObject o = ok("");
			o.add("searchDataList", colBooks(page(found, r.getInt("start", 0), r.getInt("num", 5))));
			out.json(o);
		} else if ("search_list.jsp".equals(name)) {
			String key = r.any("search", "keyWord");
			List<Book> found = search(key);
			StringBuilder b = new StringBuilder();
			b.append(Html.p("“" + key + "”的搜索结果：" + found.size() + "本"));
			b.append("<ul>");
			for (int i = 0; i < found.size(); i++) {
				Book k = found.get(i);
				b.append("<li>").append(Html.esc(k.name)).append(" — ").append(Html.esc(k.author)).append("</li>");
			}
			b.append("</ul>");
			out.html("搜索结果", b.toString());
		} else if ("search.jsp".equals(name)) {
			String form = "<form action=\"/android/book/search_list.jsp\" method=\"get\">"
					+ "<input type=\"text\" name=\"search\"> <input type=\"submit\" value=\"搜索\"></form>"
					+ Html.p("热门：" + hotKeys().substring(hotKeys().indexOf(';') + 1));
			out.html("搜索", form);
		}
	}

	/** Where the current batch of hot words starts in the data's list; "换一换" (type=hotkeys) moves it on. */
	private static int hotStart;

	/** "N;w1,w2,…": the hot words of the data from the current batch on (wrapping round), N of them to show. */
	static synchronized String hotKeys() {
		JsonArray keys = data().site.getAsJsonArray("hotKeys");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				b.append(',');
			}
			b.append(keys.get((hotStart + i) % keys.size()).getAsString());
		}
		return Math.min(10, keys.size()) + ";" + b;
	}

	/** The next batch: starts after the N words of the current one. */
	private static synchronized void nextHotKeys() {
		int size = data().site.getAsJsonArray("hotKeys").size();
		if (size > 0) {
			hotStart = (hotStart + Math.min(10, size)) % size;
		}
	}

	/** Books whose name or author contains the keyword (case ignored), the most read first. */
	static List<Book> search(String keyword) {
		List<Book> out = new ArrayList<Book>();
		String k = keyword.trim().toLowerCase();
		if (k.length() == 0) {
			return out;
		}
		List<Book> all = data().ranked("", 2);
		for (int i = 0; i < all.size(); i++) {
			Book b = all.get(i);
			if (b.name.toLowerCase().contains(k) || b.author.toLowerCase().contains(k)) {
				out.add(b);
			}
		}
		return out;
	}

	/** {"spellcheck":{"suggestions":[q,{"numFound":n,"suggestion":[…]}]}}: names, authors and hot words starting with q. */
	private JsonObject suggest(String q, int count) {
		Set<String> words = new LinkedHashSet<String>();
		String k = q.trim().toLowerCase();
		if (k.length() > 0) {
			List<Book> all = data().ranked("", 2);
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).name.toLowerCase().startsWith(k)) {
					words.add(all.get(i).name);
				}
			}
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).author.toLowerCase().startsWith(k)) {
					words.add(all.get(i).author);
				}
			}
			JsonArray keys = data().site.getAsJsonArray("hotKeys");
			for (int i = 0; i < keys.size(); i++) {
				if (keys.get(i).getAsString().toLowerCase().startsWith(k)) {
					words.add(keys.get(i).getAsString());
				}
			}
		}
		JsonArray list = new JsonArray();
		for (String w : words) {
			if (list.size() >= count) {
				break;
			}
			list.add(w);
		}
		JsonObject inner = new JsonObject();
		inner.addProperty("numFound", Integer.valueOf(list.size()));
		inner.addProperty("startOffset", Integer.valueOf(0));
		inner.addProperty("endOffset", Integer.valueOf(q.length()));
		inner.add("suggestion", list);
		JsonArray suggestions = new JsonArray();
		suggestions.add(q);
		suggestions.add(inner);
		JsonObject sc = new JsonObject();
		sc.add("suggestions", suggestions);
		JsonObject o = new JsonObject();
		o.add("spellcheck", sc);
		return o;
	}
}
