// Stand-in for the app's backend, for tests and the start: the data set (files under stubs/server/data) and what the server stores in memory.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * The data set, read once from the data folder (system property {@code stubserver.data}, else
 * stubs/server/data found from the working directory upwards), and everything the server stores while
 * it runs (accounts, comments, rewards, feedback, shelves, head images). Nothing is written back to the
 * files. All access goes through the one instance, {@link #get()}, and is synchronized on it.
 */
public class Data {

	/** Host of the URLs the server hands out (covers, images, downloads). Every app host reaches this server. */
	public static final String HOST = "http://reader.example";
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static Data instance;

	public final File dir;
	public final Map<String, Book> books = new LinkedHashMap<String, Book>();
	public final List<JsonObject> labels = new ArrayList<JsonObject>();
	public final List<JsonObject> channels = new ArrayList<JsonObject>();
	public final List<JsonObject> editors = new ArrayList<JsonObject>();
	public final List<JsonObject> fonts = new ArrayList<JsonObject>();
	public final JsonObject specials;
	public final JsonObject site;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Reward> rewards = new ArrayList<Reward>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<JsonObject> notices = new ArrayList<JsonObject>();
	/** Push messages waiting for their user; each is handed out once. None by default. */
	public final List<Push> pushes = new ArrayList<Push>();
	/** Cloud shelf: user id to (book id to time added). */
	public final Map<String, Map<String, Long>> shelves = new HashMap<String, Map<String, Long>>();
	/** Uploaded head images by file name (without ".jpg"). */
	public final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	/** Reading records, "userId,chapId,clickTime". */
	public final List<String> readRecords = new ArrayList<String>();
	/** Crash reports: the user id, a line break, the report. */
	public final List<String> errorReports = new ArrayList<String>();
	/** Push reports, user ids. */
	public final List<String> pushReports = new ArrayList<String>();

	private final Random random = new Random();
	private int nextUserId = 100001;
	private int nextCommentId = 1;

	public static class Comment {
		public String id;
		public String bookId;
		public String userId;
		public String author;
		public String content;
		public String parentId = "";
		public long time;
		public boolean stick;
	}

	public static class Reward {
		public String bookId;
		public String userId;
		public int num;
		public long time;
	}

	public static class Feedback {
		public String userId;
		public String question;
		public String answer = "";
		public long time;
	}

	public static class Message {
		public String id;
		/** "*" for every user. */
		public String userId;
		public String title;
		public String content;
		public String type;
		public String url;
		public String params;
		public long time;
	}

	public static class Push {
		public String userId;
		public String title;
		public String description;
		public String type;
		public String link;
	}

	public static synchronized Data get() {
		if (instance == null) {
			instance = new Data(findDir());
		}
		return instance;
	}

	/** Drops everything stored in memory; the next {@link #get()} reads the files again. */
	public static synchronized void reset() {
		instance = null;
	}

	static File findDir() {
		String p = System.getProperty("stubserver.data");
		if (p != null && p.length() > 0) {
			return new File(p);
		}
		File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (d != null) {
			File f = new File(d, "stubs/server/data");
			if (new File(f, "books.json").exists()) {
				return f;
			}
			d = d.getParentFile();
		}
		throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
	}

	private Data(File dir) {
		this.dir = dir;
		Gson gson = new Gson();
		try {
			Type bookList = new TypeToken<List<Book>>() {
			}.getType();
			List<Book> list = gson.fromJson(readText("books.json"), bookList);
			for (int i = 0; i < list.size(); i++) {
				Book b = list.get(i);
				b.chapters = new ArrayList<Book.Chapter>();
				for (int n = 1;; n++) {
					File f = new File(dir, "books/" + b.id + "/" + n + ".txt");
					if (!f.exists()) {
						break;
					}
					Book.Chapter c = new Book.Chapter();
					c.index = n;
					c.bytes = readBytes(f);
					c.text = new String(c.bytes, "UTF-8");
					int nl = c.text.indexOf('\n');
					c.title = (nl < 0 ? c.text : c.text.substring(0, nl)).trim();
					c.words = countWords(nl < 0 ? "" : c.text.substring(nl + 1));
					b.chapters.add(c);
				}
				books.put(b.id, b);
			}
			addAll(labels, readArray("labels.json"));
			addAll(channels, readArray("channels.json"));
			addAll(editors, readArray("editors.json"));
			addAll(fonts, readArray("fonts.json"));
			specials = readObject("specials.json");
			site = readObject("site.json");
			Type userList = new TypeToken<List<User>>() {
			}.getType();
			List<User> us = gson.fromJson(readText("users.json"), userList);
			for (int i = 0; i < us.size(); i++) {
				User u = us.get(i);
				users.put(u.id, u);
				nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
			}
			JsonArray cs = readArray("comments.json");
			for (int i = 0; i < cs.size(); i++) {
				JsonObject o = cs.get(i).getAsJsonObject();
				Comment c = new Comment();
				c.id = String.valueOf(nextCommentId++);
				c.bookId = str(o, "bookId");
				c.userId = str(o, "userId");
				c.author = str(o, "author");
				c.content = str(o, "content");
				c.time = millis(str(o, "time"));
				c.stick = o.has("stick") && o.get("stick").getAsBoolean();
				comments.add(c);
			}
			JsonArray rs = readArray("rewards.json");
			for (int i = 0; i < rs.size(); i++) {
				JsonObject o = rs.get(i).getAsJsonObject();
				Reward r = new Reward();
				r.bookId = str(o, "bookId");
				r.userId = str(o, "userId");
				r.num = o.get("num").getAsInt();
				r.time = millis(str(o, "time"));
				rewards.add(r);
			}
			JsonArray fs = readArray("feedback.json");
			for (int i = 0; i < fs.size(); i++) {
				JsonObject o = fs.get(i).getAsJsonObject();
				Feedback f = new Feedback();
				f.userId = str(o, "userId");
				f.question = str(o, "question");
				f.answer = str(o, "answer");
				f.time = millis(str(o, "time"));
				feedback.add(f);
			}
			JsonObject ms = readObject("messages.json");
			addAll(notices, ms.getAsJsonArray("notices"));
			JsonArray center = ms.getAsJsonArray("center");
			for (int i = 0; i < center.size(); i++) {
				JsonObject o = center.get(i).getAsJsonObject();
				Message m = new Message();
				m.id = str(o, "id");
				m.userId = str(o, "userId");
				m.title = str(o, "title");
				m.content = str(o, "content");
				m.type = str(o, "type");
				m.url = str(o, "url");
				m.params = str(o, "params");
				m.time = millis(str(o, "time"));
				messages.add(m);
			}
			JsonArray ps = ms.getAsJsonArray("push");
			for (int i = 0; i < ps.size(); i++) {
				JsonObject o = ps.get(i).getAsJsonObject();
				Push p = new Push();
				p.userId = str(o, "userId");
				p.title = str(o, "title");
				p.description = str(o, "description");
				p.type = str(o, "type");
				p.link = str(o, "link");
				pushes.add(p);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the data in " + dir, e);
		}
	}

	// ---- books

	public synchronized Book book(String id) {
		return id == null ? null : books.get(id.trim());
	}

	public synchronized List<Book> allBooks() {
		return new ArrayList<Book>(books.values());
	}

	/** Books of a channel ("" = all), ordered by the rank figure (0 week, 1 month, 2 total), highest first. */
	public synchronized List<Book> ranked(String channel, final int figure) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : books.values()) {
			if (channel == null || channel.length() == 0 || channel.equals(b.channel)) {
				list.add(b);
			}
		}
		Collections.sort(list, new Comparator<Book>() {
			@Override
			public int compare(Book a, Book b) {
				return b.clicks[figure] - a.clicks[figure];
			}
		});
		return list;
	}

	public synchronized List<Book> finishedRanked(int figure) {
		List<Book> list = ranked("", figure);
		List<Book> out = new ArrayList<Book>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).finished()) {
				out.add(list.get(i));
			}
		}
		return out;
	}

	public synchronized List<Book> withLabel(String labelId) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : books.values()) {
			if (b.labels.contains(labelId)) {
				list.add(b);
			}
		}
		return list;
	}

	public synchronized JsonObject label(String id) {
		for (int i = 0; i < labels.size(); i++) {
			if (str(labels.get(i), "id").equals(id)) {
				return labels.get(i);
			}
		}
		return null;
	}

	public synchronized JsonObject special(String id) {
		JsonArray list = specials.getAsJsonArray("specials");
		for (int i = 0; i < list.size(); i++) {
			JsonObject o = list.get(i).getAsJsonObject();
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The discount in percent of the price (100 = none) the special-price data gives a book. */
	public synchronized int discountPercent(String bookId) {
		int best = 100;
		JsonObject pb = specials.getAsJsonObject("priceBook");
		if (pb != null && bookId.equals(str(pb, "bookId"))) {
			best = Math.min(best, pb.get("percent").getAsInt());
		}
		JsonArray ds = specials.getAsJsonArray("discounts");
		for (int i = 0; i < ds.size(); i++) {
			JsonObject d = ds.get(i).getAsJsonObject();
			JsonArray ids = d.getAsJsonArray("books");
			for (int j = 0; j < ids.size(); j++) {
				if (bookId.equals(ids.get(j).getAsString())) {
					best = Math.min(best, d.get("percent").getAsInt());
				}
			}
		}
		return best;
	}

	// ---- users

	/**
	 * The account a request speaks for: by user_key, then by the user id parameters, then by
	 * mobilenumber as an id or as a phone number. The app sends the user id under several names.
	 */
	public synchronized User userOf(Req r) {
		String key = r.get("user_key");
		if (key.length() > 0) {
			for (User u : users.values()) {
				if (key.equals(u.key)) {
					return u;
				}
			}
		}
		String[] idNames = new String[] { "userId", "userid", "uid", "userID", "user_id", "rewardstId" };
		for (int i = 0; i < idNames.length; i++) {
			User u = users.get(r.get(idNames[i]));
			if (u != null) {
				return u;
			}
		}
		return byAccount(r.get("mobilenumber"));
	}

	/** An account by id or by phone number. */
	public synchronized User byAccount(String account) {
		if (account == null || account.length() == 0) {
			return null;
		}
		User u = users.get(account);
		if (u != null) {
			return u;
		}
		for (User v : users.values()) {
			if (account.equals(v.phone)) {
				return v;
			}
		}
		return null;
	}

	public synchronized User newUser(String imei) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.key = Long.toHexString(random.nextLong() & 0xffffffffffffL) + u.id;
		u.nickname = "书友" + u.id;
		u.imei = imei == null ? "" : imei;
		u.createTime = format(now());
		users.put(u.id, u);
		return u;
	}

	// ---- comments, rewards

	public synchronized Comment addComment(String bookId, User u, String content, String parentId) {
		Comment c = new Comment();
		c.id = String.valueOf(nextCommentId++);
		c.bookId = bookId;
		c.userId = u.id;
		c.author = u.nickname;
		c.content = content;
		c.parentId = parentId == null ? "" : parentId;
		c.time = now();
		comments.add(c);
		return c;
	}

	/** A book's comments, those set on top first, then the newest first. */
	public synchronized List<Comment> commentsOf(String bookId) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < comments.size(); i++) {
			if (comments.get(i).bookId.equals(bookId)) {
				list.add(comments.get(i));
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				if (a.stick != b.stick) {
					return a.stick ? -1 : 1;
				}
				return a.time < b.time ? 1 : (a.time > b.time ? -1 : 0);
			}
		});
		return list;
	}

	public synchronized List<Reward> rewardsOf(String bookId) {
		List<Reward> list = new ArrayList<Reward>();
		for (int i = 0; i < rewards.size(); i++) {
			if (rewards.get(i).bookId.equals(bookId)) {
				list.add(rewards.get(i));
			}
		}
		return list;
	}

	// ---- cloud shelf

	public synchronized Map<String, Long> shelf(String userId) {
		Map<String, Long> s = shelves.get(userId);
		if (s == null) {
			s = new LinkedHashMap<String, Long>();
			shelves.put(userId, s);
		}
		return s;
	}

	// ---- files

	public byte[] file(String relative) throws IOException {
		File f = new File(dir, relative);
		if (!f.isFile()) {
			return null;
		}
		return readBytes(f);
	}

	public Set<String> fileNames(String folder) {
		Set<String> out = new LinkedHashSet<String>();
		String[] names = new File(dir, folder).list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				out.add(names[i]);
			}
		}
		return out;
	}

	private String readText(String name) throws IOException {
		return new String(readBytes(new File(dir, name)), "UTF-8");
	}

	private JsonArray readArray(String name) throws IOException {
		return JsonParser.parseString(readText(name)).getAsJsonArray();
	}

	private JsonObject readObject(String name) throws IOException {
		return JsonParser.parseString(readText(name)).getAsJsonObject();
	}

	private static void addAll(List<JsonObject> to, JsonArray from) {
		if (from == null) {
			return;
		}
		for (int i = 0; i < from.size(); i++) {
			to.add(from.get(i).getAsJsonObject());
		}
	}

	static byte[] readBytes(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return Req.readAll(in);
		} finally {
			in.close();
		}
	}

	// ---- helpers

	public static String str(JsonObject o, String key) {
		if (o == null) {
			return "";
		}
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static long millis(String time) {
		if (time == null || time.length() == 0) {
			return 0;
		}
		try {
			return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The wall clock. Read through Date so that a test host that fakes System.currentTimeMillis() in
	 * the code it loads (Robolectric) does not move the server's clock.
	 */
	public static long now() {
		return new Date().getTime();
	}

	public static String format(long millis) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(millis));
	}

	/** Letters and digits, CJK characters counted one each; blanks and line breaks not counted. */
	static int countWords(String text) {
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '\u3000') {
				n++;
			}
		}
		return n;
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < d.length; i++) {
				b.append(String.format("%02x", d[i] & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
