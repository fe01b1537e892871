// Stand-in for the app's backend, for tests and the start: the comments and rewards area.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Comments are stored and listed (those set on top first, then the newest). A reward is a purchase: it
 * answers that the balance is too low unless {@link Billing#paid} is set; a paid reward is stored and
 * listed, in the ranking (total per reader) and among the newest.
 */
public class SocialArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "commentlist.jsp", "sendcomment.jsp", "sendcomment", "getRewardUserList.jsp",
				"getDefFollowersColumnData.jsp", "getRewardChildUserList.jsp", "getRewardBeanList.jsp", "getNumbers.jsp",
				"AddRewardBook.jsp", "comitNum.jsp", "getBookIsPermitReward.jsp" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		Data d = data();
		if ("commentlist.jsp".equals(name)) {
			List<Data.Comment> list = d.commentsOf(r.get("bookId"));
			JsonArray a = new JsonArray();
			List<Data.Comment> p = page(list, r.getInt("commentStart", 0), r.getInt("commentListNum", 20));
			for (int i = 0; i < p.size(); i++) {
				a.add(comment(p.get(i)));
			}
			JsonObject o = ok("");
			o.add("commentList", a);
			out.json(o);
		} else if ("sendcomment.jsp".equals(name) || "sendcomment".equals(name)) {
			User u = d.userOf(r);
			Book b = d.book(r.get("bookId"));
			String text = r.get("comment");
			if (u == null) {
				out.json(fail("5101", "请先登录"));
			} else if (b == null) {
				out.json(fail("0001", "书籍不存在"));
			} else if (text.length() == 0) {
				out.json(fail("0002", "评论内容不能为空"));
			} else {
				Data.Comment c = d.addComment(b.id, u, text, r.get("parentId"));
				JsonObject o = ok("发表成功");
				o.addProperty("data", c.id);
				out.json(o);
			}
		} else if ("getRewardUserList.jsp".equals(name) || "getDefFollowersColumnData.jsp".equals(name)) {
			String bookId = r.get("bookId");
			int num = r.getInt("rewardsListNum", 5);
			JsonArray lists = new JsonArray();
			lists.add(rewardsChild("1", "打赏榜", page(rewardRank(bookId), 0, num)));
			lists.add(rewardsChild("2", "最新打赏", page(newestRewards(bookId), 0, num)));
			JsonObject o = ok("");
			o.add("rewardsList", lists);
			out.json(o);
		} else if ("getRewardChildUserList.jsp".equals(name)) {
			String bookId = r.get("bookId");
			List<JsonObject> list = "2".equals(r.get("rewardsType")) ? newestRewards(bookId) : rewardRank(bookId);
			JsonArray a = new JsonArray();
			List<JsonObject> p = page(list, r.getInt("rewardsStart", 0), r.getInt("rewardsListNum", 5));
			for (int i = 0; i < p.size(); i++) {
				a.add(p.get(i));
			}
			JsonObject o = ok("");
			o.add("rewardsChildList", a);
			out.json(o);
		} else if ("getRewardBeanList.jsp".equals(name) || "getNumbers.jsp".equals(name)) {
			JsonArray amounts = d.site.getAsJsonArray("rewardAmounts");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < amounts.size(); i++) {
				if (i > 0) {
					b.append("::");
				}
				b.append(amounts.get(i).getAsInt());
			}
			JsonObject o = ok("");
			o.addProperty("data", b.toString());
			out.json(o);
		} else if ("AddRewardBook.jsp".equals(name) || "comitNum.jsp".equals(name)) {
			out.json(reward(r));
		} else if ("getBookIsPermitReward.jsp".equals(name)) {
			JsonObject o = ok("");
			o.addProperty("data", d.book(r.get("bookId")) != null ? "true" : "false");
			out.json(o);
		}
	}

	static JsonObject comment(Data.Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("commentId", c.id);
		o.addProperty("commentAuthor", c.author);
		o.addProperty("commentContent", c.content);
		o.addProperty("commentTime", Data.format(c.time));
		o.addProperty("stick", Boolean.valueOf(c.stick));
		return o;
	}

	private static JsonObject rewardsChild(String type, String title, List<JsonObject> list) {
		JsonObject o = new JsonObject();
		o.addProperty("rewardsType", type);
		o.addProperty("rewardsTitle", title);
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			a.add(list.get(i));
		}
		o.add("rewardsChildList", a);
		return o;
	}

	private static String level(int total) {
		JsonArray levels = data().site.getAsJsonArray("rewardLevels");
		String lv = "";
		for (int i = 0; i < levels.size(); i++) {
			JsonObject l = levels.get(i).getAsJsonObject();
			if (total >= l.get("min").getAsInt()) {
				lv = Data.str(l, "lv");
			}
		}
		return lv;
	}

	private static String nameOf(String userId) {
		User u = data().byAccount(userId);
		return u == null ? "书友" + userId : u.nickname;
	}

	private static JsonObject rewardItem(String userId, int num, int total, long time) {
		JsonObject o = new JsonObject();
		o.addProperty("rewardsName", nameOf(userId));
		o.addProperty("rewardsLv", level(total));
		o.addProperty("rewardsNum", String.valueOf(num));
		o.addProperty("rewardsTime", Long.valueOf(time));
		return o;
	}

	/** One row per reader: the total given to the book, the highest total first. */
	static List<JsonObject> rewardRank(String bookId) {
		List<Data.Reward> list = data().rewardsOf(bookId);
		final Map<String, int[]> totals = new LinkedHashMap<String, int[]>();
		final Map<String, Long> last = new LinkedHashMap<String, Long>();
		for (int i = 0; i < list.size(); i++) {
			Data.Reward r = list.get(i);
			int[] t = totals.get(r.userId);
			if (t == null) {
				t = new int[1];
				totals.put(r.userId, t);
			}
			t[0] += r.num;
			Long l = last.get(r.userId);
			if (l == null || l.longValue() < r.time) {
				last.put(r.userId, Long.valueOf(r.time));
			}
		}
		List<String> users = new ArrayList<String>(totals.keySet());
		Collections.sort(users, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return totals.get(b)[0] - totals.get(a)[0];
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = 0; i < users.size(); i++) {
			int total = totals.get(users.get(i))[0];
			out.add(rewardItem(users.get(i), total, total, last.get(users.get(i)).longValue()));
		}
		return out;
	}

	/** Every reward of the book, the newest first. */
	static List<JsonObject> newestRewards(String bookId) {
		List<Data.Reward> list = new ArrayList<Data.Reward>(data().rewardsOf(bookId));
		Collections.sort(list, new Comparator<Data.Reward>() {
			@Override
			public int compare(Data.Reward a, Data.Reward b) {
				return Long.compare(b.time, a.time);
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = 0; i < list.size(); i++) {
			Data.Reward r = list.get(i);
			int total = 0;
			List<Data.Reward> all = data().rewardsOf(bookId);
			for (int j = 0; j < all.size(); j++) {
				if (all.get(j).userId.equals(r.userId)) {
					total += all.get(j).num;
				}
			}
			out.add(rewardItem(r.userId, r.num, total, r.time));
		}
		return out;
	}

	private JsonObject reward(Req r) {
		Data d = data();
		User u = d.userOf(r);
		Book b = d.book(r.get("bookId"));
		if (u == null) {
			return fail("5101", "请先登录");
		}
		if (b == null) {
			return fail("0002", "书籍不存在");
		}
		int num = r.getInt("rewardsNum", 0);
		boolean known = false;
		JsonArray amounts = d.site.getAsJsonArray("rewardAmounts");
		for (JsonElement e : amounts) {
			if (e.getAsInt() == num) {
				known = true;
			}
		}
		if (!known) {
			return fail("0003", "打赏数额不正确");
		}
		if (!Billing.paid) {
			return fail("0001", "书豆余额不足，请充值");
		}
		Data.Reward rw = new Data.Reward();
		rw.bookId = b.id;
		rw.userId = u.id;
		rw.num = num;
		rw.time = Data.now();
		synchronized (d) {
			d.rewards.add(rw);
		}
		return ok("打赏成功");
	}
}
