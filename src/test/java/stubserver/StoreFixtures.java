package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Test set-up for the store's tests: changes the server's data in memory (until Data.reset()).
 * It lies in the server's package, so that it works on the server's own Gson objects.
 */
public class StoreFixtures {

	/** How many specials the data set holds. */
	public static int specialCount() {
		return Data.get().specials.getAsJsonArray("specials").size();
	}

	/** Adds a special listing these books. */
	public static void addSpecial(String id, String title, String... bookIds) {
		Data d = Data.get();
		synchronized (d) {
			JsonObject s = new JsonObject();
			s.addProperty("id", id);
			s.addProperty("title", title);
			s.addProperty("description", title + "的介绍");
			s.addProperty("color", "#808080");
			JsonArray books = new JsonArray();
			for (String b : bookIds) {
				books.add(b);
			}
			s.add("books", books);
			d.specials.getAsJsonArray("specials").add(s);
		}
	}

	/** Makes this book today's timed special price. */
	public static void setPriceBook(String bookId) {
		Data d = Data.get();
		synchronized (d) {
			d.specials.getAsJsonObject("priceBook").addProperty("bookId", bookId);
		}
	}

	/** Makes today's special price end at this time (yyyy-MM-dd HH:mm:ss). */
	public static void setPriceEnd(String time) {
		Data d = Data.get();
		synchronized (d) {
			d.specials.getAsJsonObject("priceBook").addProperty("end", time);
		}
	}

	/** The books of a discount section, by ids. */
	public static String[] discountBooks(int section) {
		JsonArray a = Data.get().specials.getAsJsonArray("discounts").get(section).getAsJsonObject().getAsJsonArray("books");
		String[] out = new String[a.size()];
		for (int i = 0; i < a.size(); i++) {
			out[i] = a.get(i).getAsString();
		}
		return out;
	}

	/** The id of the label with this name. */
	public static String labelId(String name) {
		for (JsonObject l : Data.get().labels) {
			if (name.equals(Data.str(l, "name"))) {
				return Data.str(l, "id");
			}
		}
		throw new AssertionError("no label " + name);
	}
}
