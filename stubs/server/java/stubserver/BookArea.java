// Stand-in for the app's backend, for tests and the start: the book area (detail, catalogue, downloads, purchases, auto-buy, covers).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Chapter purchase follows {@link Billing}: free chapters download at once, paid ones need buying, and a
 * purchase answers that the balance is too low (isNeedBuy "-1") unless {@link Billing#paid} is set.
 * isNeedBuy as the app reads it: "0" free or bought (bookInfo.bookDownUrl is the archive), "1" chapters to
 * buy (bookBuyInfo), "2" a batch (type "3") with chapters to buy, "3" the whole book to buy, "4" whole book
 * already bought, "-1" balance too low.
 */
public class BookArea extends Area {

	/**
	 * Routes each book request by its last path segment in handle(), and cover files by the
	 * "cover" folder, to either a JSON reply built from Data and Billing or raw zip or image
	 * bytes. The account comes from the request on each call. An unknown book id gives a "0001"
	 * reply or a not-found.
	 */
	@Override
	public String[] names() {
		return new String[] { "getBookDetail.jsp", "getItemlist.jsp", "downloadbookinfo.jsp", "downloadfeenew.jsp",
				"downloadfee.jsp", "bookcharge.jsp", "vippay.jsp", "getIsLimitFree.jsp", "isFree.jsp",
				"getAutoBuyBookList.jsp", "cancelAutoBuyBook.jsp", "cancel.jsp", "img.jsp" };
	}

	@Override
	public String[] dirs() {
		return new String[] { "cover" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		if ("getBookDetail.jsp".equals(name)) {
			out.json(detail(r));
		} else if ("getItemlist.jsp".equals(name)) {
			out.json(items(r));
		} else if ("downloadbookinfo.jsp".equals(name)) {
			Book b = data().book(r.get("bookId"));
			if (b == null) {
				out.notFound("book " + r.get("bookId"));
			} else {
				out.bytes(Zips.catalogueZip(b), "application/zip");
			}
		} else if ("downloadfeenew.jsp".equals(name) || "downloadfee.jsp".equals(name)) {
			download(r, out);
		} else if ("bookcharge.jsp".equals(name)) {
			out.json(charge(r));
		} else if ("vippay.jsp".equals(name)) {
			out.json(pay(r));
		} else if ("getIsLimitFree.jsp".equals(name) || "isFree.jsp".equals(name)) {
			Book b = data().book(r.get("bookId"));
			if (b == null) {
				out.json(fail("0001", "书籍不存在"));
			} else {
				JsonObject o = ok("");
				o.addProperty("data", b.limitFree ? "true" : "false");
				out.json(o);
			}
		} else if ("getAutoBuyBookList.jsp".equals(name)) {
			User u = data().userOf(r);
			List<Book> books = new ArrayList<Book>();
			List<String> ids = Billing.autoBuyBooks(u);
			for (int i = 0; i < ids.size(); i++) {
				Book b = data().book(ids.get(i));
				if (b != null) {
					books.add(b);
				}
			}
			JsonObject o = ok("");
			o.add("searchDataList", colBooks(page(books, r.getInt("sinceIndex", 0), r.getInt("count", 20))));
			out.json(o);
		} else if ("cancelAutoBuyBook.jsp".equals(name) || "cancel.jsp".equals(name)) {
			User u = data().userOf(r);
			if (u == null) {
				out.json(fail("5101", "请先登录"));
				return;
			}
			List<String> ids = new ArrayList<String>();
			String[] parts = r.get("bookIds").split(";");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].trim().length() > 0) {
					ids.add(parts[i].trim());
				}
			}
			int n = Billing.cancelAutoBuy(u, ids);
			out.json(n > 0 ? ok("已取消自动购买") : fail("0001", "没有可取消的书籍"));
		} else if ("img.jsp".equals(name) || "cover".equals(name)) {
			String id = "img.jsp".equals(name) ? r.get("id") : r.lastSegment();
			if (id.endsWith(".jpg")) {
				id = id.substring(0, id.length() - 4);
			}
			Book b = data().book(id);
			byte[] img = b == null ? null : data().file("covers/" + b.id + ".jpg");
			if (img == null) {
				out.notFound("cover " + id);
			} else {
				out.bytes(img, "image/jpeg");
			}
		}
	}

	// ---- detail

	private JsonObject detail(Req r) {
		Data d = data();
		Book b = d.book(r.get("bookId"));
		if (b == null) {
			return fail("0001", "书籍不存在");
		}
		JsonArray items = new JsonArray();

		JsonObject i1 = item("1");
		i1.add("bookInfoData", bookInfo(b));
		items.add(i1);

		JsonObject i2 = item("2");
		JsonObject cat = new JsonObject();
		cat.addProperty("catalogNum", String.valueOf(b.chapterCount()));
		cat.addProperty("catalogUpdateTime", b.updateTime);
		i2.add("bookCatalogList", cat);
		items.add(i2);

		JsonObject i3 = item("3");
		JsonArray labels = new JsonArray();
		for (int i = 0; i < b.labels.size(); i++) {
			JsonObject l = d.label(b.labels.get(i));
			if (l != null) {
				JsonObject bl = new JsonObject();
				bl.addProperty("labelId", Data.str(l, "id"));
				bl.addProperty("labelName", Data.str(l, "name"));
				labels.add(bl);
			}
		}
		i3.add("LabelList", labels);
		items.add(i3);

		List<Data.Comment> comments = d.commentsOf(b.id);
		JsonObject i4 = item("4");
		i4.addProperty("commentNum", String.valueOf(comments.size()));
		JsonArray cs = new JsonArray();
		for (int i = 0; i < comments.size() && i < 3; i++) {
			cs.add(SocialArea.comment(comments.get(i)));
		}
		i4.add("commentList", cs);
		items.add(i4);

		JsonObject i5 = item("5");
		JsonArray others = new JsonArray();
		List<Book> same = d.ranked(b.channel, 2);
		for (int i = 0; i < same.size() && others.size() < 4; i++) {
			if (!same.get(i).id.equals(b.id)) {
				others.add(bookInfo(same.get(i)));
			}
		}
		i5.add("otherRecommend", others);
		items.add(i5);

		List<JsonObject> rank = SocialArea.rewardRank(b.id);
		JsonObject i6 = item("6");
		int rewardsTotal = 0;
		for (Data.Reward reward : d.rewardsOf(b.id)) {
			rewardsTotal += reward.num;
		}
		i6.addProperty("rewardsTotalNum", String.valueOf(rewardsTotal));
		JsonArray rs = new JsonArray();
		for (int i = 0; i < rank.size() && i < 3; i++) {
			rs.add(rank.get(i));
		}
		i6.add("rewardsList", rs);
		items.add(i6);

		JsonObject o = ok("");
		o.add("bookInfoList", items);
		return o;
	}

	private static JsonObject item(String type) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		return o;
	}

	/** The web catalogue: catalogNum entries from catalogStart, ascending or ("des") descending. */
	private JsonObject items(Req r) {
		Book b = data().book(r.get("bookId"));
		if (b == null) {
			return fail("0001", "书籍不存在");
		}
		List<Book.Chapter> list = new ArrayList<Book.Chapter>(b.chapters);
		if ("des".equals(r.get("sort")) || "desc".equals(r.get("sort"))) {
			List<Book.Chapter> rev = new ArrayList<Book.Chapter>();
			for (int i = list.size() - 1; i >= 0; i--) {
				rev.add(list.get(i));
			}
			list = rev;
		}
		JsonArray a = new JsonArray();
		List<Book.Chapter> p = page(list, r.getInt("catalogStart", 0), r.getInt("catalogNum", 50));
		for (int i = 0; i < p.size(); i++) {
			Book.Chapter c = p.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("catalogId", String.valueOf(c.index));
			o.addProperty("catalogName", c.title);
			o.addProperty("catalogIndex", String.valueOf(c.index));
			o.addProperty("isFree", Billing.mustPay(b, c.index) ? "0" : "1");
			a.add(o);
		}
		JsonObject o = ok("");
		o.addProperty("catalogLen", String.valueOf(b.chapterCount()));
		o.add("bookCatalogList", a);
		return o;
	}

	// ---- downloads and purchases

	/** The chapter archive: the requested chapters the account may read (never an unpaid one). */
	private void download(Req r, Reply out) throws IOException {
		Book b = data().book(r.get("bookId"));
		if (b == null) {
			out.notFound("book " + r.get("bookId"));
			return;
		}
		User u = data().userOf(r);
		List<Integer> wanted = Billing.chapters(r.get("chapId"), b.chapterCount());
		List<Integer> allowed = new ArrayList<Integer>();
		for (int i = 0; i < wanted.size(); i++) {
			if (Billing.readable(u, b, wanted.get(i).intValue())) {
				allowed.add(wanted.get(i));
			}
		}
		String userId = u != null ? u.id : r.any("mobilenumber", "userId");
		out.bytes(Zips.chapterZip(b, allowed, userId), "application/zip");
	}

	static String downUrl(Book b, List<Integer> chapters, Req r, User u, String type) {
		return "http://books.example/android/book/downloadfeenew.jsp?bookId=" + b.id + "&chapId=" + Billing.ranges(chapters)
				+ "&type=" + type + "&downloadtype=" + r.get("downloadtype") + "&user_key=" + u.key + "&mobilenumber=" + u.id;
	}

	private static JsonObject chargeBookInfo(Book b) {
		JsonObject o = bookInfo(b);
		o.addProperty("lastChapterIndex", String.valueOf(b.chapterCount()));
		return o;
	}

	private static JsonObject buyInfo(Book b, User u, List<Integer> chapters, boolean tiers) {
		JsonObject o = new JsonObject();
		o.addProperty("bookId", b.id);
		o.addProperty("bookName", b.name);
		o.addProperty("bookType", b.status);
		o.addProperty("bookUpdateTime", b.updateTime);
		o.addProperty("lastChapterIndex", String.valueOf(b.chapterCount()));
		o.addProperty("chapId", Billing.ranges(chapters));
		int words = 0;
		for (int i = 0; i < chapters.size(); i++) {
			words += b.chapter(chapters.get(i).intValue()).words;
		}
		// several chapters: the app itself adds "等N章" after the first chapter's name
		String chapName;
		if (b.soldWhole()) {
			chapName = "全本";
		} else {
			chapName = b.chapter(chapters.get(0).intValue()).title;
		}
		o.addProperty("chapName", chapName);
		o.addProperty("price", String.valueOf(Billing.price(b, chapters, tiers)));
		o.addProperty("wordNumber", String.valueOf(words));
		o.addProperty("account_overage", String.valueOf(u.balance()));
		o.addProperty("auto_buy", Billing.autoBuys(u, b) ? "true" : "false");
		return o;
	}

	/**
	 * bookcharge.jsp: may the account have these chapters? type "1" (reading) is decided by the first
	 * chapter asked for, and then only the readable ones are sent; type "2" (whole book) and "3" (batch)
	 * need every chapter asked for.
	 */
	private JsonObject charge(Req r) {
		Data d = data();
		User u = d.userOf(r);
		if (u == null) {
			return fail("5101", "请先登录");
		}
		Book b = d.book(r.get("bookId"));
		if (b == null) {
			return fail("0001", "书籍不存在");
		}
		String type = r.get("type");
		List<Integer> wanted = Billing.chapters(r.get("chapId"), b.chapterCount());
		if (wanted.isEmpty()) {
			return fail("0002", "章节不存在");
		}
		List<Integer> unpaid = Billing.unpaid(u, b, wanted);
		JsonObject o = ok("");
		if ("2".equals(type) && b.soldWhole() && Billing.ownsWhole(u, b)) {
			o.addProperty("isNeedBuy", "4");
			JsonObject info = chargeBookInfo(b);
			info.addProperty("bookDownUrl", downUrl(b, wanted, r, u, type));
			o.add("bookInfo", info);
			return o;
		}
		boolean first = Billing.readable(u, b, wanted.get(0).intValue());
		if (unpaid.isEmpty() || ("1".equals(type) && first)) {
			List<Integer> allowed = new ArrayList<Integer>(wanted);
			allowed.removeAll(unpaid);
			o.addProperty("isNeedBuy", "0");
			JsonObject info = chargeBookInfo(b);
			info.addProperty("bookDownUrl", downUrl(b, allowed, r, u, type));
			o.add("bookInfo", info);
			return o;
		}
		if (b.soldWhole()) {
			List<Integer> paidPart = new ArrayList<Integer>();
			for (int i = 1; i <= b.chapterCount(); i++) {
				if (Billing.mustPay(b, i)) {
					paidPart.add(Integer.valueOf(i));
				}
			}
			o.addProperty("isNeedBuy", "3");
			o.add("bookInfo", chargeBookInfo(b));
			o.add("bookBuyInfo", buyInfo(b, u, paidPart, "1".equals(r.get("discount"))));
			return o;
		}
		if ("3".equals(type)) {
			// a batch (the batch download page): one order for the chapters asked for, charged for the unpaid ones
			o.addProperty("isNeedBuy", "2");
			o.add("bookInfo", chargeBookInfo(b));
			JsonObject buy = buyInfo(b, u, wanted, "1".equals(r.get("discount")));
			buy.addProperty("price", String.valueOf(Billing.price(b, unpaid, "1".equals(r.get("discount")))));
			o.add("bookBuyInfo", buy);
			return o;
		}
		o.addProperty("isNeedBuy", "1");
		o.add("bookInfo", chargeBookInfo(b));
		o.add("bookBuyInfo", buyInfo(b, u, unpaid, "1".equals(r.get("discount"))));
		return o;
	}

	/** vippay.jsp: the purchase. Unpaid (balance too low) unless {@link Billing#paid} is set. */
	private JsonObject pay(Req r) {
		Data d = data();
		User u = d.userOf(r);
		if (u == null) {
			return fail("5101", "请先登录");
		}
		Book b = d.book(r.get("bookId"));
		if (b == null) {
			return fail("0001", "书籍不存在");
		}
		List<Integer> wanted = Billing.chapters(r.get("chapId"), b.chapterCount());
		List<Integer> unpaid = Billing.unpaid(u, b, wanted);
		// Billing.buy ignores the account's balance (u.balance() is only reported back) and
		// succeeds only when Billing.paid is set. With it unset, every request that still has
		// unpaid chapters ends here. A request whose chapters are all free or owned skips to the
		// download link without calling buy.
		if (!unpaid.isEmpty() && !Billing.buy(u, b, unpaid)) {
			JsonObject o = ok("余额不足，请充值");
			o.addProperty("isNeedBuy", "-1");
			o.add("bookInfo", chargeBookInfo(b));
			o.add("bookBuyInfo", buyInfo(b, u, unpaid, "1".equals(r.get("discount"))));
			return o;
		}
		if ("1".equals(r.get("autoBuy"))) {
			Billing.setAutoBuy(u, b);
		}
		JsonObject o = ok(unpaid.isEmpty() ? "" : "购买成功");
		o.addProperty("isNeedBuy", "0");
		JsonObject info = chargeBookInfo(b);
		info.addProperty("bookDownUrl", downUrl(b, wanted, r, u, "1"));
		o.add("bookInfo", info);
		return o;
	}
}
