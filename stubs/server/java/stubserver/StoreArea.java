// Stand-in for the app's backend, for tests and the start: the store area (store home, categories, channels, ranks, specials, special prices, label columns).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class StoreArea extends Area {

	private static final String[] RANK_NAMES = new String[] { "周榜", "月榜", "总榜" };
	private static final int BOUTIQUE_SIZE = 3;

	/** How far each account has paged through the boutique list (the store's refresh button). */
	private final Map<String, Integer> boutiqueOffset = new HashMap<String, Integer>();
	private int hotLabelOffset;
	/** Hot labels per batch: the category page shows the first batch, 换一批 the next ones. */
	private static final int HOT_LABELS = 6;

	@Override
	public String[] names() {
		return new String[] { "getBookStore.jsp", "getBookStoreBoutique.jsp", "getCategoryList.jsp",
				"getCategoryRotateLable.jsp", "getChannelData.jsp", "getSpecialPriceBook.jsp", "getSpecialList.jsp",
				"getSpecialBookList.jsp", "getRankAllDataList.jsp", "getRankDataList.jsp", "getColumnData.jsp",
				"getChildColumnData.jsp" };
	}

	@Override
	public String[] dirs() {
		return new String[] { "img" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		if ("getBookStore.jsp".equals(name)) {
			out.json(storeHome(r));
		} else if ("getBookStoreBoutique.jsp".equals(name)) {
			JsonObject o = ok("");
			o.add("boutiqueDataList", boutique(r.any("userId", "userid"), true));
			out.json(o);
		} else if ("getCategoryList.jsp".equals(name)) {
			out.json(categoryHome());
		} else if ("getCategoryRotateLable.jsp".equals(name)) {
			out.json(hotLabels());
		} else if ("getChannelData.jsp".equals(name)) {
			out.json(channel(r.get("channelId")));
		} else if ("getSpecialPriceBook.jsp".equals(name)) {
			out.json(specialPrice());
		} else if ("getSpecialList.jsp".equals(name)) {
			JsonObject o = ok("");
			o.add("specialDataList", specials(data().specials.getAsJsonArray("specials")));
			out.json(o);
		} else if ("getSpecialBookList.jsp".equals(name)) {
			out.json(specialInfo(r.get("specialId")));
		} else if ("getRankAllDataList.jsp".equals(name)) {
			out.json(rankAll(r.get("rankDataId"), r.getInt("rankListNum", 20)));
		} else if ("getRankDataList.jsp".equals(name)) {
			int figure = r.getInt("rankDateType", 1) - 1;
			List<Book> list = rankGroup(r.get("rankDataId"), Math.max(0, Math.min(2, figure)));
			JsonObject o = ok("");
			o.add("rankDataList", colBooks(page(list, r.getInt("rankDataStart", 0), r.getInt("rankDataNum", 20))));
			out.json(o);
		} else if ("getColumnData.jsp".equals(name)) {
			out.json(column(r.get("labelId"), r.getInt("labelListNum", 20)));
		} else if ("getChildColumnData.jsp".equals(name)) {
			List<Book> list = columnBooks(r.get("labelId"), r.get("columnChildId"));
			JsonObject o = list == null ? fail("0001", "栏目不存在") : ok("");
			o.add("columnChildList", colBooks(list == null ? new ArrayList<Book>()
					: page(list, r.getInt("labelStart", 0), r.getInt("labelListNum", 20))));
			out.json(o);
		} else if ("img".equals(name)) {
			image(r, out);
		}
	}

	// ---- store home

	private JsonObject storeHome(Req r) {
		Data d = data();
		JsonArray sections = new JsonArray();

		JsonObject s1 = section("1", "");
		s1.add("recommendDataList", banners());
		sections.add(s1);

		JsonObject s2 = section("2", "精品推荐");
		s2.add("boutiqueDataList", boutique(r.any("userId", "userid"), false));
		sections.add(s2);

		JsonObject s3 = section("3", "特价专区");
		JsonArray rec = new JsonArray();
		JsonObject pb = d.specials.getAsJsonObject("priceBook");
		Book priceBook = d.book(Data.str(pb, "bookId"));
		if (priceBook != null) {
			rec.add(recommend(priceBook.id, "1", imageUrl("book_" + priceBook.id)));
		}
		s3.add("recommendDataList", rec);
		JsonArray promo = new JsonArray();
		List<Book> discounted = discountedBooks();
		for (int i = 0; i < discounted.size() && promo.size() < 3; i++) {
			Book b = discounted.get(i);
			JsonObject p = new JsonObject();
			p.addProperty("bookId", b.id);
			p.addProperty("bookName", b.name);
			p.addProperty("bookCoverUrl", b.coverUrl());
			p.addProperty("bookPayment", discountPrice(b) + (b.soldWhole() ? "书豆/本" : "书豆/章"));
			promo.add(p);
		}
		s3.add("promotionDataList", promo);
		sections.add(s3);

		for (int c = 0; c < d.channels.size(); c++) {
			JsonObject ch = d.channels.get(c);
			String id = Data.str(ch, "id");
			JsonObject s4 = section("4", Data.str(ch, "name"));
			s4.addProperty("channelId", id);
			JsonArray rows = new JsonArray();
			List<Book> list = d.ranked(id, 1);
			for (int i = 0; i < list.size() && i < 4; i++) {
				rows.add(listBook(list.get(i), i == 0));
			}
			s4.add("channelDataList", rows);
			sections.add(s4);
		}

		JsonObject s5 = section("5", "排行榜");
		JsonArray ranks = new JsonArray();
		for (int g = 1; g <= 4; g++) {
			JsonObject rank = new JsonObject();
			rank.addProperty("rankDataId", String.valueOf(g));
			rank.addProperty("rankDataType", String.valueOf(g));
			JsonArray rows = new JsonArray();
			List<Book> list = rankGroup(String.valueOf(g), 2);
			for (int i = 0; i < list.size() && i < 3; i++) {
				rows.add(listBook(list.get(i), i == 0));
			}
			rank.add("rankDataList", rows);
			ranks.add(rank);
		}
		s5.add("rankList", ranks);
		sections.add(s5);

		JsonObject s6 = section("6", "专题");
		s6.add("specialDataList", specials(d.specials.getAsJsonArray("specials")));
		sections.add(s6);

		JsonObject o = ok("");
		o.add("bookStoreHomeList", sections);
		return o;
	}

	private static JsonObject section(String type, String title) {
		JsonObject s = new JsonObject();
		s.addProperty("type", type);
		s.addProperty("title", title);
		return s;
	}

	/** The next few books of the boutique list (ordered by this month's clicks); a refresh moves on. */
	private JsonArray boutique(String userId, boolean next) {
		List<Book> list = data().ranked("", 1);
		int offset;
		synchronized (boutiqueOffset) {
			Integer o = boutiqueOffset.get(userId);
			offset = o == null ? 0 : o.intValue();
			if (next) {
				offset = (offset + BOUTIQUE_SIZE) % list.size();
				boutiqueOffset.put(userId, Integer.valueOf(offset));
			}
		}
		JsonArray a = new JsonArray();
		for (int i = 0; i < BOUTIQUE_SIZE && i < list.size(); i++) {
			a.add(listBook(list.get((offset + i) % list.size()), true));
		}
		return a;
	}

	private JsonArray banners() {
		JsonArray list = data().site.getAsJsonArray("banners");
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			JsonObject b = list.get(i).getAsJsonObject();
			a.add(recommend(Data.str(b, "id"), Data.str(b, "type"), imageUrl("banner_" + i)));
		}
		return a;
	}

	private static JsonObject recommend(String id, String type, String img) {
		JsonObject o = new JsonObject();
		o.addProperty("recommend_id", id);
		o.addProperty("recommend_type", type);
		o.addProperty("recommend_img_url", img);
		return o;
	}

	private JsonArray specials(JsonArray list) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			JsonObject s = list.get(i).getAsJsonObject();
			String id = Data.str(s, "id");
			JsonObject o = new JsonObject();
			o.addProperty("special_id", id);
			o.addProperty("special_type", "1");
			o.addProperty("special_img_url", imageUrl("special_" + id));
			o.addProperty("specialId", id);
			o.addProperty("specialTitle", Data.str(s, "title"));
			o.addProperty("specialDescription", Data.str(s, "description"));
			o.addProperty("specialCoverUrl", imageUrl("special_" + id));
			a.add(o);
		}
		return a;
	}

	// ---- categories

	private JsonObject categoryHome() {
		Data d = data();
		JsonArray sections = new JsonArray();

		JsonObject nav = new JsonObject();
		nav.addProperty("type", "4");
		JsonArray navList = new JsonArray();
		for (int i = 0; i < d.channels.size(); i++) {
			JsonObject ch = d.channels.get(i);
			navList.add(labelItem(Data.str(ch, "id"), Data.str(ch, "name"), Data.str(ch, "color"), i == 0 ? "1" : "2", null));
		}
		navList.add(labelItem("0", "排行", "#e0584f", "3", null));
		navList.add(labelItem("0", "特价", "#ffa626", "4", null));
		nav.add("labelList", navList);
		sections.add(nav);

		JsonObject rec = new JsonObject();
		rec.addProperty("type", "1");
		rec.add("recommendDataList", banners());
		sections.add(rec);

		JsonObject hot = new JsonObject();
		hot.addProperty("type", "2");
		hot.addProperty("labelTitle", "热门标签");
		JsonArray hotList = new JsonArray();
		List<JsonObject> byCount = labelsByBookCount();
		for (int i = 0; i < Math.min(HOT_LABELS, byCount.size()); i++) {
			hotList.add(label(byCount.get(i)));
		}
		hot.add("labelList", hotList);
		sections.add(hot);

		for (int i = 0; i < d.channels.size(); i++) {
			JsonObject ch = d.channels.get(i);
			String id = Data.str(ch, "id");
			JsonObject s = new JsonObject();
			s.addProperty("type", "3");
			s.addProperty("title", Data.str(ch, "name") + "频道");
			JsonArray labels = new JsonArray();
			for (int j = 0; j < d.labels.size(); j++) {
				if (id.equals(Data.str(d.labels.get(j), "channel"))) {
					labels.add(label(d.labels.get(j)));
				}
			}
			s.add("labelList", labels);
			sections.add(s);
		}
		JsonObject o = ok("");
		o.add("bookCategoryList", sections);
		return o;
	}

	/** A few labels at a time, moving on with every call; the most used labels first. */
	private JsonObject hotLabels() {
		List<JsonObject> byCount = labelsByBookCount();
		int n = Math.min(HOT_LABELS, byCount.size());
		int start;
		synchronized (this) {
			// the category page already shows the first batch
			hotLabelOffset = byCount.isEmpty() ? 0 : (hotLabelOffset + n) % byCount.size();
			start = hotLabelOffset;
		}
		JsonArray a = new JsonArray();
		for (int i = 0; i < n; i++) {
			a.add(label(byCount.get((start + i) % byCount.size())));
		}
		JsonObject o = ok("");
		o.add("labelList", a);
		return o;
	}

	private List<JsonObject> labelsByBookCount() {
		final Data d = data();
		List<JsonObject> list = new ArrayList<JsonObject>(d.labels);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return d.withLabel(Data.str(b, "id")).size() - d.withLabel(Data.str(a, "id")).size();
			}
		});
		return list;
	}

	private JsonObject label(JsonObject l) {
		String id = Data.str(l, "id");
		return labelItem(id, Data.str(l, "name"), Data.str(l, "color"), "0", data().withLabel(id));
	}

	private static JsonObject labelItem(String id, String title, String color, String type, List<Book> books) {
		JsonObject o = new JsonObject();
		o.addProperty("labelId", id);
		o.addProperty("labelTitle", title);
		o.addProperty("labelColor", color);
		o.addProperty("labelType", type);
		if (books != null) {
			o.add("labelDataList", bookInfos(page(books, 0, 3)));
		}
		return o;
	}

	// ---- channels

	private JsonObject channel(String channelId) {
		Data d = data();
		JsonObject ch = null;
		for (int i = 0; i < d.channels.size(); i++) {
			if (channelId.equals(Data.str(d.channels.get(i), "id"))) {
				ch = d.channels.get(i);
			}
		}
		if (ch == null) {
			return fail("0001", "频道不存在");
		}
		JsonArray sections = new JsonArray();
		List<Book> byMonth = d.ranked(channelId, 1);

		JsonObject s1 = new JsonObject();
		s1.addProperty("type", "1");
		JsonArray rec = new JsonArray();
		for (int i = 0; i < byMonth.size() && i < 3; i++) {
			rec.add(recommend(byMonth.get(i).id, "1", imageUrl("book_" + byMonth.get(i).id)));
		}
		s1.add("recommendDataList", rec);
		sections.add(s1);

		JsonObject s2 = new JsonObject();
		s2.addProperty("type", "2");
		s2.addProperty("title", "精品推荐");
		JsonArray rows = new JsonArray();
		for (int i = 0; i < byMonth.size() && i < 6; i++) {
			rows.add(listBook(byMonth.get(i), i < 2));
		}
		s2.add("boutiqueDataList", rows);
		sections.add(s2);

		JsonObject s3 = new JsonObject();
		s3.addProperty("type", "3");
		JsonArray labels = new JsonArray();
		for (int j = 0; j < d.labels.size(); j++) {
			JsonObject l = d.labels.get(j);
			if (channelId.equals(Data.str(l, "channel"))) {
				JsonObject bl = new JsonObject();
				bl.addProperty("labelId", Data.str(l, "id"));
				bl.addProperty("labelName", Data.str(l, "name"));
				labels.add(bl);
			}
		}
		s3.add("LabelList", labels);
		sections.add(s3);

		JsonObject s4 = new JsonObject();
		s4.addProperty("type", "4");
		s4.addProperty("rankTitle", Data.str(ch, "name") + "排行榜");
		JsonArray ranks = new JsonArray();
		for (int f = 0; f < 3; f++) {
			JsonObject rank = new JsonObject();
			rank.addProperty("rankDataId", channelId);
			rank.addProperty("rankDataType", String.valueOf(f + 1));
			JsonArray list = new JsonArray();
			List<Book> ranked = d.ranked(channelId, f);
			for (int i = 0; i < ranked.size() && i < 5; i++) {
				list.add(listBook(ranked.get(i), i == 0));
			}
			rank.add("rankDataList", list);
			ranks.add(rank);
		}
		s4.add("rankList", ranks);
		sections.add(s4);

		JsonObject s5 = new JsonObject();
		s5.addProperty("type", "5");
		JsonArray all = d.specials.getAsJsonArray("specials");
		JsonArray mine = new JsonArray();
		for (int i = 0; i < all.size(); i++) {
			List<Book> books = booksOf(all.get(i).getAsJsonObject().getAsJsonArray("books"));
			for (int j = 0; j < books.size(); j++) {
				if (channelId.equals(books.get(j).channel)) {
					mine.add(all.get(i));
					break;
				}
			}
		}
		s5.add("specialDataList", specials(mine));
		sections.add(s5);

		JsonObject o = ok("");
		o.add("bookChannelList", sections);
		return o;
	}

	// ---- special prices, specials

	private List<Book> discountedBooks() {
		List<Book> out = new ArrayList<Book>();
		JsonArray ds = data().specials.getAsJsonArray("discounts");
		for (int i = 0; i < ds.size(); i++) {
			List<Book> books = booksOf(ds.get(i).getAsJsonObject().getAsJsonArray("books"));
			for (int j = 0; j < books.size(); j++) {
				if (!out.contains(books.get(j))) {
					out.add(books.get(j));
				}
			}
		}
		return out;
	}

	private static int basePrice(Book b) {
		return b.soldWhole() ? b.wholePrice : b.price;
	}

	private static int discountPrice(Book b) {
		return basePrice(b) * data().discountPercent(b.id) / 100;
	}

	private static JsonObject priced(Book b) {
		JsonObject o = bookInfo(b);
		o.addProperty("bookOriginalPirce", String.valueOf(basePrice(b)));
		o.addProperty("bookDiscountPirce", String.valueOf(discountPrice(b)));
		return o;
	}

	private JsonObject specialPrice() {
		Data d = data();
		JsonObject o = ok("");
		JsonObject pbData = d.specials.getAsJsonObject("priceBook");
		Book pb = d.book(Data.str(pbData, "bookId"));
		if (pb != null) {
			JsonObject info = priced(pb);
			// today's special ends at the data's "end" time, else at midnight after tomorrow
			Calendar end = Calendar.getInstance();
			end.set(Calendar.HOUR_OF_DAY, 0);
			end.set(Calendar.MINUTE, 0);
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);
			end.add(Calendar.DAY_OF_MONTH, 2);
			if (pbData.has("end")) {
				end.setTimeInMillis(Data.millis(Data.str(pbData, "end")));
			}
			info.addProperty("remainingNum", String.valueOf(end.getTimeInMillis() - Data.now()));
			o.add("specialPriceBook", info);
		}
		JsonArray list = new JsonArray();
		JsonArray ds = d.specials.getAsJsonArray("discounts");
		for (int i = 0; i < ds.size(); i++) {
			JsonObject dd = ds.get(i).getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("specialPriceTitle", Data.str(dd, "title"));
			JsonArray books = new JsonArray();
			List<Book> bs = booksOf(dd.getAsJsonArray("books"));
			for (int j = 0; j < bs.size(); j++) {
				books.add(priced(bs.get(j)));
			}
			item.add("specialDiscountPriceList", books);
			list.add(item);
		}
		o.add("specialPriceList", list);
		JsonObject free = new JsonObject();
		free.addProperty("freePriceTitle", Data.str(d.specials, "freeTitle"));
		free.addProperty("freePriceType", Data.str(d.specials, "freeLabel"));
		free.add("freePriceList", bookInfos(limitFreeBooks()));
		o.add("freePrice", free);
		return o;
	}

	private List<Book> limitFreeBooks() {
		List<Book> out = new ArrayList<Book>();
		List<Book> all = data().ranked("", 2);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).limitFree) {
				out.add(all.get(i));
			}
		}
		return out;
	}

	private JsonObject specialInfo(String id) {
		JsonObject s = data().special(id);
		if (s == null) {
			JsonObject o = fail("0001", "专题不存在");
			o.add("specialChildList", new JsonArray());
			return o;
		}
		JsonObject o = ok("");
		o.addProperty("specialTitle", Data.str(s, "title"));
		o.addProperty("specialDescription", Data.str(s, "description"));
		o.addProperty("specialCoverUrl", imageUrl("special_" + id));
		o.add("specialChildList", bookInfos(booksOf(s.getAsJsonArray("books"))));
		return o;
	}

	// ---- ranks

	/** Rank groups: "1".."3" a channel, "4" finished books; the figure 0 week, 1 month, 2 total. */
	private List<Book> rankGroup(String group, int figure) {
		if ("4".equals(group)) {
			return data().finishedRanked(figure);
		}
		if ("1".equals(group) || "2".equals(group) || "3".equals(group)) {
			return data().ranked(group, figure);
		}
		return data().ranked("", figure);
	}

	private JsonObject rankAll(String group, int num) {
		JsonArray list = new JsonArray();
		for (int f = 0; f < 3; f++) {
			JsonObject child = new JsonObject();
			child.addProperty("rankDateType", String.valueOf(f + 1));
			child.addProperty("rankDateName", RANK_NAMES[f]);
			child.add("rankDateList", colBooks(page(rankGroup(group, f), 0, num)));
			list.add(child);
		}
		JsonObject o = ok("");
		o.add("rankList", list);
		return o;
	}

	// ---- label columns

	private String labelTitle(String labelId) {
		if (labelId.equals(Data.str(data().specials, "freeLabel"))) {
			return Data.str(data().specials, "freeTitle");
		}
		JsonObject l = data().label(labelId);
		return l == null ? null : Data.str(l, "name");
	}

	/** The books of a label's column: "1" most read, "2" newest, "3" finished. Null for an unknown label. */
	private List<Book> columnBooks(String labelId, String columnId) {
		if (labelTitle(labelId) == null) {
			return null;
		}
		List<Book> books = labelId.equals(Data.str(data().specials, "freeLabel")) ? limitFreeBooks()
				: data().withLabel(labelId);
		List<Book> list = new ArrayList<Book>(books);
		if ("2".equals(columnId)) {
			Collections.sort(list, new Comparator<Book>() {
				@Override
				public int compare(Book a, Book b) {
					return Long.compare(b.updateMillis(), a.updateMillis());
				}
			});
			return list;
		}
		Collections.sort(list, new Comparator<Book>() {
			@Override
			public int compare(Book a, Book b) {
				return b.clicks[2] - a.clicks[2];
			}
		});
		if ("3".equals(columnId)) {
			List<Book> done = new ArrayList<Book>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).finished()) {
					done.add(list.get(i));
				}
			}
			return done;
		}
		return list;
	}

	private JsonObject column(String labelId, int num) {
		String title = labelTitle(labelId);
		if (title == null) {
			JsonObject o = fail("0001", "标签不存在");
			o.add("columnList", new JsonArray());
			return o;
		}
		String[] names = new String[] { "热门", "最新", "完本" };
		JsonArray cols = new JsonArray();
		for (int i = 0; i < 3; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("columnType", String.valueOf(i + 1));
			c.addProperty("columngName", names[i]);
			c.addProperty("columnChildId", String.valueOf(i + 1));
			c.add("columnChildList", colBooks(page(columnBooks(labelId, String.valueOf(i + 1)), 0, num)));
			cols.add(c);
		}
		JsonObject o = ok("");
		o.addProperty("columnTitle", title);
		o.add("columnList", cols);
		return o;
	}

	// ---- images

	static String imageUrl(String name) {
		return Data.HOST + "/android2/book/img/" + name + ".png";
	}

	/** banner_&lt;n&gt;, special_&lt;id&gt;, book_&lt;id&gt;: one colour from the data each. */
	private void image(Req r, Reply out) throws IOException {
		String file = r.lastSegment();
		if (file.endsWith(".png")) {
			file = file.substring(0, file.length() - 4);
		}
		Data d = data();
		String color = null;
		int w = 480;
		int h = 200;
		if (file.startsWith("banner_")) {
			JsonArray list = d.site.getAsJsonArray("banners");
			try {
				int i = Integer.parseInt(file.substring(7));
				if (i >= 0 && i < list.size()) {
					color = Data.str(list.get(i).getAsJsonObject(), "color");
				}
			} catch (NumberFormatException e) {
				color = null;
			}
		} else if (file.startsWith("special_")) {
			JsonObject s = d.special(file.substring(8));
			if (s != null) {
				color = Data.str(s, "color");
				h = 160;
			}
		} else if (file.startsWith("book_")) {
			Book b = d.book(file.substring(5));
			if (b != null) {
				color = b.color;
			}
		}
		if (color == null) {
			out.notFound(r.path);
			return;
		}
		out.bytes(Images.png(color, w, h), "image/png");
	}
}
