package com.renroro.app.reader.ui;

import java.lang.reflect.Field;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.Data;

/**
 * The local server's JSON data (site.json, editors.json, fonts.json) as the tests see it. The server's
 * Gson classes come from the test JVM's own class loader, not from Robolectric's sandbox, so the tests
 * pass them as JSON text across that border.
 */
public class ServerJson {

	private static Object field(String name) {
		try {
			Field f = Data.class.getField(name);
			return f.get(Data.get());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A copy of entry i of one of the server's lists of JSON objects ("editors", "fonts", ...). */
	public static com.google.gson.JsonObject listEntry(String list, int i) {
		List<?> l = (List<?>) field(list);
		return JsonParser.parseString(l.get(i).toString()).getAsJsonObject();
	}

	public static int listSize(String list) {
		return ((List<?>) field(list)).size();
	}

	/** A copy of a member of site.json. */
	public static JsonElement site(String key) {
		Object site = field("site");
		try {
			Object v = site.getClass().getMethod("get", String.class).invoke(site, key);
			return JsonParser.parseString(v.toString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Replaces a member of site.json. */
	public static void setSite(String key, JsonElement value) {
		Object site = field("site");
		try {
			ClassLoader server = Data.class.getClassLoader();
			Class<?> parser = Class.forName("com.google.gson.JsonParser", true, server);
			Class<?> element = Class.forName("com.google.gson.JsonElement", true, server);
			Object v = parser.getMethod("parseString", String.class).invoke(null, value.toString());
			synchronized (Data.get()) {
				site.getClass().getMethod("add", String.class, element).invoke(site, key, v);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
