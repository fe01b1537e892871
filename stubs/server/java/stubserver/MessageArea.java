// Stand-in for the app's backend, for tests and the start: messages, push, feedback, version check, fonts and editors.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Push messages: pushmessage.jsp hands out (once) the first waiting {@link Data.Push} of the account and
 * answers ret "0001" when there is none; the data has none, a test may add one to {@link Data#pushes}.
 */
public class MessageArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "feedmessage.jsp", "messagecenter.jsp", "pushmessage.jsp", "pushreport.jsp",
				"feedback.jsp", "addfeedback.jsp", "feedbacklist.jsp", "feedversion.jsp", "fontlist.jsp",
				"editorlist.jsp", "editordetaillist.jsp", "errorreport.jsp" };
	}

	@Override
	public String[] dirs() {
		return new String[] { "fontfile", "fontpic", "editorimg", "apk" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		Data d = data();
		if ("feedmessage.jsp".equals(name)) {
			JsonArray list = new JsonArray();
			synchronized (d) {
				for (int i = 0; i < d.notices.size(); i++) {
					list.add(d.notices.get(i).deepCopy());
				}
			}
			JsonObject o = ok("");
			o.add("messageList", list);
			out.json(o);
		} else if ("messagecenter.jsp".equals(name)) {
			out.json(center(r.any("userId", "userid")));
		} else if ("pushmessage.jsp".equals(name)) {
			out.json(push(r.any("userid", "userId")));
		} else if ("pushreport.jsp".equals(name)) {
			synchronized (d) {
				d.pushReports.add(r.any("userid", "userId"));
			}
			out.json(ok(""));
		} else if ("feedback.jsp".equals(name) || "addfeedback.jsp".equals(name)) {
			String text = r.any("suggestContent", "content");
			User u = d.userOf(r);
			if (text.length() == 0) {
				out.json(fail("0002", "反馈内容不能为空"));
				return;
			}
			Data.Feedback f = new Data.Feedback();
			f.userId = u != null ? u.id : r.any("userId", "mobilenumber");
			f.question = text;
			f.time = Data.now();
			synchronized (d) {
				d.feedback.add(f);
			}
			out.json(ok("提交成功，感谢您的反馈"));
		} else if ("errorreport.jsp".equals(name)) {
			String report = r.get("content");
			if (report.length() == 0) {
				out.json(fail("0002", "报告为空"));
				return;
			}
			synchronized (d) {
				d.errorReports.add(r.any("userid", "userId") + "\n" + report);
			}
			out.json(ok("已收到"));
		} else if ("feedbacklist.jsp".equals(name)) {
			out.json(feedbackList(r.any("userId", "userid")));
		} else if ("feedversion.jsp".equals(name)) {
			out.json(version());
		} else if ("fontlist.jsp".equals(name)) {
			JsonArray list = new JsonArray();
			for (int i = 0; i < d.fonts.size(); i++) {
				JsonObject f = d.fonts.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("id", Integer.valueOf(f.get("id").getAsInt()));
				o.addProperty("name", Data.str(f, "name"));
				o.addProperty("downUrl", "/android2/font/fontfile/" + Data.str(f, "file"));
				o.addProperty("picUrl", "/android2/font/fontpic/" + f.get("id").getAsInt() + ".png");
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("ret", "0000");
			o.add("data", list);
			out.json(o);
		} else if ("fontfile".equals(name)) {
			byte[] b = d.fileNames("fonts").contains(r.lastSegment()) ? d.file("fonts/" + r.lastSegment()) : null;
			if (b == null) {
				out.notFound(r.path);
			} else {
				out.bytes(b, "application/octet-stream");
			}
		} else if ("fontpic".equals(name)) {
			String id = r.lastSegment().replace(".png", "");
			for (int i = 0; i < d.fonts.size(); i++) {
				if (id.equals(String.valueOf(d.fonts.get(i).get("id").getAsInt()))) {
					out.bytes(Images.png(Data.str(d.fonts.get(i), "color"), 200, 60), "image/png");
					return;
				}
			}
			out.notFound(r.path);
		} else if ("editorlist.jsp".equals(name)) {
			JsonArray list = new JsonArray();
			for (int i = 0; i < d.editors.size(); i++) {
				JsonObject e = d.editors.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("editorId", Data.str(e, "id"));
				o.addProperty("editorName", Data.str(e, "name"));
				o.addProperty("editorHeaderUrl", editorImage("head_" + Data.str(e, "id")));
				list.add(o);
			}
			JsonObject o = ok("");
			o.add("editorInfoList", list);
			out.json(o);
		} else if ("editordetaillist.jsp".equals(name)) {
			JsonObject e = editor(r.get("editorId"));
			if (e == null) {
				out.json(fail("0001", "编辑不存在"));
				return;
			}
			JsonObject o = ok("");
			o.addProperty("editorBgUrl", editorImage("bg_" + Data.str(e, "id")));
			o.addProperty("editorContent", Data.str(e, "content"));
			o.add("editorBookList", bookInfos(booksOf(e.getAsJsonArray("books"))));
			out.json(o);
		} else if ("editorimg".equals(name)) {
			String file = r.lastSegment().replace(".png", "");
			String color = null;
			if (file.startsWith("head_") || file.startsWith("bg_")) {
				JsonObject e = editor(file.substring(file.indexOf('_') + 1));
				color = e == null ? null : Data.str(e, "color");
			} else if (file.startsWith("msg_")) {
				color = Images.colorOf(file);
			}
			if (color == null) {
				out.notFound(r.path);
			} else {
				boolean head = !file.startsWith("bg_");
				out.bytes(Images.png(color, head ? 96 : 480, head ? 96 : 200), "image/png");
			}
		} else if ("apk".equals(name)) {
			out.bytes(Zips.apk(r.lastSegment()), "application/vnd.android.package-archive");
		}
	}

	private static String editorImage(String name) {
		return Data.HOST + "/android2/usercenter/editorimg/" + name + ".png";
	}

	private JsonObject editor(String id) {
		List<JsonObject> editors = data().editors;
		for (int i = 0; i < editors.size(); i++) {
			if (Data.str(editors.get(i), "id").equals(id)) {
				return editors.get(i);
			}
		}
		return null;
	}

	/** The account's messages and those for everyone, the newest first. */
	private JsonObject center(String userId) {
		Data d = data();
		List<Data.Message> list = new ArrayList<Data.Message>();
		synchronized (d) {
			for (int i = 0; i < d.messages.size(); i++) {
				Data.Message m = d.messages.get(i);
				if ("*".equals(m.userId) || m.userId.equals(userId)) {
					list.add(m);
				}
			}
		}
		Collections.sort(list, new Comparator<Data.Message>() {
			@Override
			public int compare(Data.Message a, Data.Message b) {
				return Long.compare(b.time, a.time);
			}
		});
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			Data.Message m = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("msgId", m.id);
			o.addProperty("msgTitle", m.title);
			o.addProperty("msgContent", m.content);
			o.addProperty("msgType", m.type);
			o.addProperty("msgUrl", m.url);
			o.addProperty("msgTime", String.valueOf(m.time));
			o.addProperty("msgParams", m.params);
			o.addProperty("msgHeadUrl", editorImage("msg_" + m.id));
			o.addProperty("id", m.id);
			o.addProperty("vermessage", m.content);
			o.addProperty("type", m.type);
			o.addProperty("url", m.url);
			o.addProperty("title", m.title);
			o.addProperty("params", m.params);
			a.add(o);
		}
		JsonObject o = ok("");
		o.add("messageInfoList", a);
		return o;
	}

	private JsonObject push(String userId) {
		Data d = data();
		Data.Push p = null;
		synchronized (d) {
			for (int i = 0; i < d.pushes.size(); i++) {
				Data.Push q = d.pushes.get(i);
				if ("*".equals(q.userId) || q.userId.equals(userId)) {
					p = q;
					d.pushes.remove(i);
					break;
				}
			}
		}
		if (p == null) {
			return fail("0001", "没有推送消息");
		}
		JsonObject o = ok("");
		o.addProperty("title", p.title);
		o.addProperty("description", p.description);
		o.addProperty("type", p.type);
		o.addProperty("link", p.link);
		return o;
	}

	private JsonObject feedbackList(String userId) {
		Data d = data();
		List<Data.Feedback> list = new ArrayList<Data.Feedback>();
		synchronized (d) {
			for (int i = 0; i < d.feedback.size(); i++) {
				if (d.feedback.get(i).userId.equals(userId)) {
					list.add(d.feedback.get(i));
				}
			}
		}
		Collections.sort(list, new Comparator<Data.Feedback>() {
			@Override
			public int compare(Data.Feedback a, Data.Feedback b) {
				return Long.compare(b.time, a.time);
			}
		});
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			Data.Feedback f = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("questionContent", f.question);
			o.addProperty("suggestContent", f.answer == null ? "" : f.answer);
			o.addProperty("suggestTime", String.valueOf(f.time));
			a.add(o);
		}
		JsonObject o = ok("");
		o.add("suggestInfoList", a);
		return o;
	}

	/** The newest version of the data (highest number). */
	private JsonObject version() {
		JsonArray vs = data().site.getAsJsonArray("versions");
		JsonObject best = null;
		for (int i = 0; i < vs.size(); i++) {
			JsonObject v = vs.get(i).getAsJsonObject();
			if (best == null || compare(Data.str(v, "vernumber"), Data.str(best, "vernumber")) > 0) {
				best = v;
			}
		}
		if (best == null) {
			return fail("0001", "没有版本信息");
		}
		JsonObject vd = new JsonObject();
		vd.addProperty("vernumber", Data.str(best, "vernumber"));
		vd.addProperty("vercontent", Data.str(best, "vercontent"));
		vd.addProperty("verdownloadurl", Data.HOST + "/android/apk/" + Data.str(best, "apk"));
		vd.addProperty("needUpdate", Data.str(best, "needUpdate"));
		JsonObject o = ok("");
		o.add("versionData", vd);
		return o;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0;
			int q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
