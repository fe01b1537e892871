// Stand-in for the app's backend, for tests and the start: one parsed request (path, host, parameters, uploaded files).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * A request as the handlers see it. Parameters come from the query string, from a form-encoded body
 * and from the plain fields of a multipart body; the first value of a name wins. The request line may
 * carry an absolute URI (a proxy-style request): then the host is taken from it.
 */
public class Req {

	public final String method;
	public final String host;
	/** The path, decoded, without a trailing "/" (but "/" stays "/"). */
	public final String path;
	public final String rawQuery;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Multipart file parts by part name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final HttpExchange exchange;

	Req(HttpExchange ex) throws IOException {
		exchange = ex;
		method = ex.getRequestMethod();
		URI uri = ex.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') > 0) {
				h = h.substring(0, h.indexOf(':'));
			}
		}
		host = h == null ? "" : h;
		String p = uri.getPath();
		if (p == null || p.length() == 0) {
			p = "/";
		}
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		path = utf8(p);
		rawQuery = utf8(uri.getRawQuery());
		parseForm(rawQuery);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null) {
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"));
			} else if (lower.startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			}
		}
	}

	/** The parameter, or "" when it is missing. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** The first non-empty parameter of the names given, or "". */
	public String any(String... names) {
		for (int i = 0; i < names.length; i++) {
			String v = get(names[i]);
			if (v.length() > 0 && !"null".equals(v)) {
				return v;
			}
		}
		return "";
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The last segment of the path, e.g. "defaultreg.jsp". */
	public String lastSegment() {
		int i = path.lastIndexOf('/');
		return path.substring(i + 1);
	}

	/** The segment before the last one, e.g. "userheadimg" for ".../userheadimg/x.jpg". */
	public String parentSegment() {
		int i = path.lastIndexOf('/');
		if (i <= 0) {
			return "";
		}
		String head = path.substring(0, i);
		return head.substring(head.lastIndexOf('/') + 1);
	}

	private void parseForm(String s) {
		if (s == null || s.length() == 0) {
			return;
		}
		String[] pairs = s.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int eq = pairs[i].indexOf('=');
			String k = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String v = eq < 0 ? "" : pairs[i].substring(eq + 1);
			k = decode(k);
			if (!params.containsKey(k)) {
				params.put(k, decode(v));
			}
		}
	}

	/** Raw UTF-8 bytes in a request line arrive as one char per byte; this turns them back into text. */
	static String utf8(String s) {
		if (s == null) {
			return null;
		}
		boolean high = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0xff) {
				return s;
			}
			if (c >= 0x80) {
				high = true;
			}
		}
		if (!high) {
			return s;
		}
		try {
			return new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			// a value sent without encoding (a raw "%")
			return s;
		}
	}

	private void parseMultipart(byte[] body, String type) throws UnsupportedEncodingException {
		int bi = type.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = type.substring(bi + 9).trim();
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip CRLF after the delimiter
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd < 0 || headerEnd > next) {
				pos = next;
				continue;
			}
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // the CRLF before the next delimiter
			if (dataEnd < dataStart) {
				dataEnd = dataStart;
			}
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
				} else if (!params.containsKey(name)) {
					params.put(name, new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String lower = headers.toLowerCase();
		int i = lower.indexOf("; " + key + "=\"");
		int skip = key.length() + 4;
		if (i < 0) {
			i = lower.indexOf(";" + key + "=\"");
			skip = key.length() + 3;
		}
		if (i < 0) {
			return null;
		}
		int s = i + skip;
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
