// Stand-in for the app's backend, for tests and the start: the shelf area (cloud shelf sync, update check, reading records).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ShelfArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "bookshelf_sync.jsp", "downloadupdate.jsp", "readerrecord.jsp" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		if ("bookshelf_sync.jsp".equals(name)) {
			sync(r, out);
		} else if ("downloadupdate.jsp".equals(name)) {
			update(r, out);
		} else if ("readerrecord.jsp".equals(name)) {
			Data d = data();
			synchronized (d) {
				d.readRecords.add(r.get("userid") + "," + r.get("chapid") + "," + r.get("clicktime"));
			}
			out.json(ok(""));
		}
	}

	/** type "1" adds bookId to the account's cloud shelf, "2" removes it, "0" (and any other) lists the shelf. */
	private void sync(Req r, Reply out) throws IOException {
		Data d = data();
		User u = d.byAccount(r.any("userId", "userid"));
		if (u == null) {
			out.json(fail("5101", "请先登录"));
			return;
		}
		String type = r.get("type");
		String bookId = r.get("bookId");
		synchronized (d) {
			Map<String, Long> shelf = d.shelf(u.id);
			if ("1".equals(type)) {
				if (d.book(bookId) == null) {
					out.json(fail("0001", "书籍不存在"));
					return;
				}
				long time;
				try {
					time = Long.parseLong(r.get("time"));
				} catch (NumberFormatException e) {
					time = Data.now();
				}
				shelf.remove(bookId);
				shelf.put(bookId, Long.valueOf(time));
				out.json(ok("已同步到云书架"));
				return;
			}
			if ("2".equals(type)) {
				out.json(ok(shelf.remove(bookId) != null ? "已从云书架移除" : ""));
				return;
			}
			// newest first
			List<String> ids = new ArrayList<String>(shelf.keySet());
			JsonArray list = new JsonArray();
			for (int i = ids.size() - 1; i >= 0; i--) {
				Book b = d.book(ids.get(i));
				if (b != null) {
					list.add(bookInfo(b));
				}
			}
			JsonObject o = ok("");
			o.add("bookInfoList", list);
			out.json(o);
		}
	}

	/**
	 * For each known book of the comma-separated bookId list: data "id#updateTime@…" and bookUpdateResp
	 * "id#chapterCount@…", in the same order. The app compares the time with the one it stored and keeps
	 * the chapter count as the book's latest chapter.
	 */
	private void update(Req r, Reply out) throws IOException {
		String[] ids = r.get("bookId").split(",");
		StringBuilder times = new StringBuilder();
		StringBuilder counts = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			Book b = data().book(ids[i]);
			if (b == null) {
				continue;
			}
			if (times.length() > 0) {
				times.append('@');
				counts.append('@');
			}
			times.append(b.id).append('#').append(b.updateTime);
			counts.append(b.id).append('#').append(b.chapterCount());
		}
		JsonObject o = ok(times.length() > 0 ? "" : "暂无更新");
		o.addProperty("data", times.toString());
		o.addProperty("bookUpdateResp", counts.toString());
		out.json(o);
	}
}
