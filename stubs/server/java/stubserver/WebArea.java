// Stand-in for the app's backend, for tests and the start: the web pages the app shows in web views (plain HTML; recharge pages are not rebuilt).
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
				String total = k.soldWhole() ? "1" : "0";
				b.append("<li>").append(Html.esc(k.name)).append(" — ").append(Html.esc(k.author))
						.append(" ").append(bridge("收藏", "on_collect", k.id))
						.append(" ").append(bridge("免费试读", "on_freeRead", k.id, total))
						.append(" ").append(bridge("下载", "on_downLoad", k.id, k.soldWhole() ? "2" : "3")).append("</li>");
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
				out.html(k.name, Html.p("作者：" + k.author) + Html.p(k.description)
						+ "<p>" + Html.link(shareLink(k, r.get("scheme")), "在书架中打开") + "</p>");
			}
		}
	}

	/** The key the app decodes share links with (ShortCutBookActivity). */
	static final String SHARE_KEY = "DECODE_KEY_PLACEHOLDER";
	/** The app's Aes.DEFAULT_IV. */
	static final String SHARE_IV = "!1abcdefghijkl0#";

	/**
	 * The link that opens the shared book in the app: scheme "://" + the book's fields
	 * ("bookId=..#bookName=..#bookAuthor=..#maxChapterIndex=..#isChapTotalBuy=true|false") URL-encoded,
	 * encrypted with AES/CBC/PKCS5Padding (key: the UTF-8 bytes of SHARE_KEY padded with zeros to 16, 24 or
	 * 32 bytes; IV SHARE_IV), then Base64 and URL-encoded, as the app's CyptoStringUtils reads it.
	 */
	static String shareLink(Book k, String scheme) throws IOException {
		String plain = "bookId=" + k.id + "#bookName=" + k.name + "#bookAuthor=" + k.author + "#maxChapterIndex="
				+ k.chapterCount() + "#isChapTotalBuy=" + k.soldWhole();
		try {
			byte[] key = SHARE_KEY.getBytes("UTF-8");
			int length = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, length), "AES"),
					new IvParameterSpec(SHARE_IV.getBytes("UTF-8")));
			byte[] sealed = cipher.doFinal(URLEncoder.encode(plain, "utf-8").getBytes("UTF-8"));
			return (scheme.length() > 0 ? scheme : "hqbook") + "://"
					+ URLEncoder.encode(Base64.getEncoder().encodeToString(sealed), "utf-8");
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** A link that calls the app's bridge, window.JsListener, with the book's arguments. */
	private static String bridge(String text, String method, String... args) {
		StringBuilder call = new StringBuilder("javascript:window.JsListener.").append(method).append("(");
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? "," : "").append('\'').append(args[i]).append('\'');
		}
		return Html.link(call.append(")").toString(), text);
	}
}
