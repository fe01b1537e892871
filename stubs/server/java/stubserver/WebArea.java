// Stand-in for the app's backend, for tests and the start: the web pages the app shows in web views (plain HTML; recharge pages are not rebuilt).
package stubserver;

import java.io.IOException;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Plain pages. The recharge pages only say that recharging is not offered here (no payment, no SMS or
 * dial links); the record pages list what the data and the server know.
 */
public class WebArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "recharge.jsp", "smsfill-success.jsp", "zfbfill-success.jsp", "signin.jsp",
				"orderflow.jsp", "chargerecord.jsp", "mybuy.jsp", "index.jsp", "paihang.jsp", "tj_list.jsp",
				"fenlei.jsp", "huanqiu.html", "share.jsp" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		Data d = data();
		User u = d.userOf(r);
		if (u == null) {
			u = d.byAccount(r.any("user_id", "mobilenumber", "user_name"));
		}
		if ("recharge.jsp".equals(name)) {
			String who = u == null ? "未登录" : u.nickname + "（" + u.userName() + "）";
			out.html("我的充值", Html.p("账号：" + who) + Html.p("书豆余额：" + (u == null ? 0 : u.balance()))
					+ Html.p("本服务不提供充值。"));
		} else if ("smsfill-success.jsp".equals(name) || "zfbfill-success.jsp".equals(name)) {
			out.html("充值结果", Html.p("没有进行中的充值。"));
		} else if ("signin.jsp".equals(name)) {
			out.html("每日签到", Html.p(u == null ? "登录后可以签到。" : u.nickname + "，欢迎回来。")
					+ Html.p("本服务不发放书豆。"));
		} else if ("orderflow.jsp".equals(name) || "mybuy.jsp".equals(name)) {
			StringBuilder b = new StringBuilder();
			List<String> ids = Billing.ownedBooks(u);
			if (ids.isEmpty()) {
				b.append(Html.p("暂无消费记录。"));
			} else {
				b.append("<ul>");
				for (int i = 0; i < ids.size(); i++) {
					Book k = d.book(ids.get(i));
					if (k != null) {
						b.append("<li>").append(Html.esc(k.name)).append("</li>");
					}
				}
				b.append("</ul>");
			}
			out.html("orderflow.jsp".equals(name) ? "消费记录" : "我的购买", b.toString());
		} else if ("chargerecord.jsp".equals(name)) {
			out.html("充值记录", Html.p("暂无充值记录。"));
		} else if ("index.jsp".equals(name) || "tj_list.jsp".equals(name) || "paihang.jsp".equals(name)) {
			List<Book> list = d.ranked("", "paihang.jsp".equals(name) ? 2 : 1);
			StringBuilder b = new StringBuilder("<ol>");
			for (int i = 0; i < list.size(); i++) {
				Book k = list.get(i);
				b.append("<li>").append(Html.esc(k.name)).append(" — ").append(Html.esc(k.author)).append("</li>");
			}
			b.append("</ol>");
			out.html("paihang.jsp".equals(name) ? "排行" : ("tj_list.jsp".equals(name) ? "推荐" : "书城"), b.toString());
		} else if ("fenlei.jsp".equals(name)) {
			StringBuilder b = new StringBuilder("<ul>");
			for (int i = 0; i < d.labels.size(); i++) {
				JsonObject l = d.labels.get(i);
				b.append("<li>").append(Html.esc(Data.str(l, "name"))).append("（")
						.append(d.withLabel(Data.str(l, "id")).size()).append("本）</li>");
			}
			b.append("</ul>");
			out.html("分类", b.toString());
		} else if ("huanqiu.html".equals(name)) {
			out.html("关于", Html.p("书城共有" + d.books.size() + "本书。"));
		} else if ("share.jsp".equals(name)) {
			Book k = d.book(r.get("bookId"));
			if (k == null) {
				out.html("分享", Html.p("书籍不存在。"));
			} else {
				out.html(k.name, Html.p("作者：" + k.author) + Html.p(k.description));
			}
		}
	}
}
