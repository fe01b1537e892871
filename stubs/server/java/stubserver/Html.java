// Stand-in for the app's backend, for tests and the start: small helpers for the plain HTML pages.
package stubserver;

public class Html {

	public static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '&') {
				b.append("&amp;");
			} else if (c == '"') {
				b.append("&quot;");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	public static String p(String text) {
		return "<p>" + esc(text) + "</p>";
	}

	public static String link(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
	}
}
