// Stand-in for the app's backend, for tests and the start: billing (which chapters cost money, what each account owns).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Whether a chapter must be paid for comes from the book data: chapters 1..freeChapters are free, a
 * limited-free book is free, a book with price 0 is free, every other chapter costs money. A purchase
 * (chapters, a whole book, a reward, auto-buy) never goes through: the server answers that the balance
 * is too low. Only when {@link #paid} is true (only tests set it; the server never does) a purchase is
 * taken as paid and recorded.
 */
public class Billing {

	/** Tests only: when true, purchases and rewards are taken as paid. Default false. */
	public static volatile boolean paid = false;

	/** user id to (book id to chapters bought). */
	private static final Map<String, Map<String, Set<Integer>>> bought = new HashMap<String, Map<String, Set<Integer>>>();
	/** user id to the books bought as a whole. */
	private static final Map<String, Set<String>> wholeBooks = new HashMap<String, Set<String>>();
	/** user id to the books whose next chapters are bought automatically. */
	private static final Map<String, Set<String>> autoBuy = new HashMap<String, Set<String>>();

	public static boolean mustPay(Book b, int chapter) {
		if (b.limitFree || chapter <= b.freeChapters) {
			return false;
		}
		return b.soldWhole() ? b.wholePrice > 0 : b.price > 0;
	}

	public static synchronized boolean owns(User u, Book b, int chapter) {
		if (u == null) {
			return false;
		}
		Set<String> whole = wholeBooks.get(u.id);
		if (whole != null && whole.contains(b.id)) {
			return true;
		}
		Map<String, Set<Integer>> m = bought.get(u.id);
		if (m == null) {
			return false;
		}
		Set<Integer> s = m.get(b.id);
		return s != null && s.contains(Integer.valueOf(chapter));
	}

	/** Whether the account may download the chapter. */
	public static boolean readable(User u, Book b, int chapter) {
		return !mustPay(b, chapter) || owns(u, b, chapter);
	}

	/** The chapters among those given that the account still has to buy. */
	public static List<Integer> unpaid(User u, Book b, List<Integer> chapters) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < chapters.size(); i++) {
			int c = chapters.get(i).intValue();
			if (!readable(u, b, c)) {
				out.add(chapters.get(i));
			}
		}
		return out;
	}

	public static synchronized boolean ownsWhole(User u, Book b) {
		Set<String> whole = u == null ? null : wholeBooks.get(u.id);
		return whole != null && whole.contains(b.id);
	}

	/**
	 * Price in 书豆 of the chapters given (a whole-book sale costs the whole price), after the book's
	 * discount and, when tiers is set (the app sends discount=1), the discount tier the number of paid
	 * chapters reaches (site.json "discount": d tenths from c chapters on).
	 */
	public static int price(Book b, List<Integer> chapters, boolean tiers) {
		Data d = Data.get();
		int percent = d.discountPercent(b.id);
		int sum;
		int n = 0;
		if (b.soldWhole()) {
			sum = b.wholePrice;
		} else {
			for (int i = 0; i < chapters.size(); i++) {
				if (mustPay(b, chapters.get(i).intValue())) {
					n++;
				}
			}
			sum = n * b.price;
		}
		sum = sum * percent / 100;
		JsonObject disc = d.site.getAsJsonObject("discount");
		if (tiers && !b.soldWhole() && disc != null && "1".equals(Data.str(disc, "on"))) {
			JsonArray list = disc.getAsJsonArray("tiers");
			int tenths = 10;
			for (int i = 0; i < list.size(); i++) {
				JsonObject t = list.get(i).getAsJsonObject();
				if (n >= Integer.parseInt(Data.str(t, "c"))) {
					tenths = Integer.parseInt(Data.str(t, "d"));
				}
			}
			sum = sum * tenths / 10;
		}
		return sum;
	}

	/** Records a purchase; only when {@link #paid} is set. Returns whether it was recorded. */
	public static synchronized boolean buy(User u, Book b, List<Integer> chapters) {
		if (!paid || u == null) {
			return false;
		}
		if (b.soldWhole()) {
			Set<String> whole = wholeBooks.get(u.id);
			if (whole == null) {
				whole = new HashSet<String>();
				wholeBooks.put(u.id, whole);
			}
			whole.add(b.id);
			return true;
		}
		Map<String, Set<Integer>> m = bought.get(u.id);
		if (m == null) {
			m = new HashMap<String, Set<Integer>>();
			bought.put(u.id, m);
		}
		Set<Integer> s = m.get(b.id);
		if (s == null) {
			s = new HashSet<Integer>();
			m.put(b.id, s);
		}
		s.addAll(chapters);
		return true;
	}

	public static synchronized boolean autoBuys(User u, Book b) {
		Set<String> s = u == null ? null : autoBuy.get(u.id);
		return s != null && s.contains(b.id);
	}

	/** Turns auto-buy on for a book; a setting made with a purchase, so only when {@link #paid} is set. */
	public static synchronized boolean setAutoBuy(User u, Book b) {
		if (!paid || u == null) {
			return false;
		}
		Set<String> s = autoBuy.get(u.id);
		if (s == null) {
			s = new LinkedHashSet<String>();
			autoBuy.put(u.id, s);
		}
		s.add(b.id);
		return true;
	}

	public static synchronized List<String> autoBuyBooks(User u) {
		Set<String> s = u == null ? null : autoBuy.get(u.id);
		return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
	}

	public static synchronized int cancelAutoBuy(User u, List<String> bookIds) {
		Set<String> s = u == null ? null : autoBuy.get(u.id);
		if (s == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < bookIds.size(); i++) {
			if (s.remove(bookIds.get(i))) {
				n++;
			}
		}
		return n;
	}

	/** Books of which the account bought anything. */
	public static synchronized List<String> ownedBooks(User u) {
		Set<String> out = new LinkedHashSet<String>();
		if (u == null) {
			return new ArrayList<String>();
		}
		Set<String> whole = wholeBooks.get(u.id);
		if (whole != null) {
			out.addAll(whole);
		}
		Map<String, Set<Integer>> m = bought.get(u.id);
		if (m != null) {
			out.addAll(m.keySet());
		}
		return new ArrayList<String>(out);
	}

	/** Forgets every purchase and auto-buy setting (tests). */
	public static synchronized void clear() {
		bought.clear();
		wholeBooks.clear();
		autoBuy.clear();
	}

	/**
	 * Chapter numbers from the app's chapId: "5", "5_6_7", "1-50_53_60-62", "1-10000" (commas also
	 * separate), clipped to 1..max, in order, without repeats. Empty gives every chapter.
	 */
	public static List<Integer> chapters(String chapId, int max) {
		Set<Integer> out = new LinkedHashSet<Integer>();
		if (chapId == null || chapId.trim().length() == 0) {
			for (int i = 1; i <= max; i++) {
				out.add(Integer.valueOf(i));
			}
			return new ArrayList<Integer>(out);
		}
		String[] parts = chapId.split("[_,;]");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() == 0) {
				continue;
			}
			try {
				int dash = p.indexOf('-');
				int a;
				int z;
				if (dash > 0) {
					a = Integer.parseInt(p.substring(0, dash).trim());
					z = Integer.parseInt(p.substring(dash + 1).trim());
				} else {
					a = Integer.parseInt(p);
					z = a;
				}
				for (int c = Math.max(1, a); c <= Math.min(max, z); c++) {
					out.add(Integer.valueOf(c));
				}
			} catch (NumberFormatException e) {
				// not a chapter number
			}
		}
		return new ArrayList<Integer>(out);
	}

	/** "1-3_5" for [1,2,3,5]. */
	public static String ranges(List<Integer> chapters) {
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < chapters.size()) {
			int a = chapters.get(i).intValue();
			int z = a;
			while (i + 1 < chapters.size() && chapters.get(i + 1).intValue() == z + 1) {
				z++;
				i++;
			}
			if (b.length() > 0) {
				b.append('_');
			}
			b.append(a == z ? String.valueOf(a) : a + "-" + z);
			i++;
		}
		return b.toString();
	}
}
