// Stand-in for the app's backend, for tests and the start: writes one reply (JSON, text, HTML or bytes, UTF-8).
package stubserver;

import java.io.IOException;
import java.io.OutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

/**
 * Writes the reply of one exchange. Every reply has a body: the app's JSON callers never get an empty
 * one.
 */
public class Reply {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpExchange exchange;
	private boolean sent;

	Reply(HttpExchange exchange) {
		this.exchange = exchange;
	}

	public boolean isSent() {
		return sent;
	}

	public void json(JsonElement body) throws IOException {
		send(200, "application/json; charset=UTF-8", GSON.toJson(body).getBytes("UTF-8"));
	}

	public void text(String body) throws IOException {
		send(200, "text/plain; charset=UTF-8", body.getBytes("UTF-8"));
	}

	/** A plain HTML page with a title and a body made of the given HTML fragment. */
	public void html(String title, String bodyHtml) throws IOException {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Html.esc(title)
				+ "</title></head><body>\n<h3>" + Html.esc(title) + "</h3>\n" + bodyHtml + "\n</body></html>\n";
		send(200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
	}

	public void bytes(byte[] body, String contentType) throws IOException {
		send(200, contentType, body);
	}

	public void notFound(String what) throws IOException {
		String body = "{\"ret\":\"9404\",\"msg\":\"" + what.replace("\"", "'") + " not found\",\"data\":\"\"}";
		send(404, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
	}

	public void error(Throwable t) throws IOException {
		String body = "{\"ret\":\"9500\",\"msg\":\"server error\",\"data\":\"\"}";
		send(500, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
	}

	private void send(int code, String type, byte[] body) throws IOException {
		if (sent) {
			return;
		}
		sent = true;
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}
}
