// Stand-in for the app's backend, for tests and the start: the local HTTP server that answers every URL the app calls.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's backend can't be had; this small server stands in for it. It binds 127.0.0.1 (port from the
 * system property {@code stubserver.port}, default 80) and runs in the same JVM as the app. Every app host
 * name points here (stubs/hosts given as {@code -Djdk.net.hosts.file}), and HttpURLConnection users reach
 * it as a proxy ({@code http.proxyHost}), so the host is ignored and a request line may carry an absolute
 * URI. One context "/" hands each request to the area that answers its last path segment (e.g.
 * "defaultreg.jsp") or its folder (e.g. "userheadimg"); each area is one class.
 */
public class LocalServer {

	private static HttpServer server;
	private static ExecutorService executor;
	private static final Map<String, Area> byName = new HashMap<String, Area>();
	private static final Map<String, Area> byDir = new HashMap<String, Area>();
	/** Lower-case name to the name as the area spells it. */
	private static final Map<String, String> canonical = new HashMap<String, String>();

	private static final Area[] AREAS = new Area[] { new UserArea(), new ShelfArea(), new StoreArea(),
			new BookArea(), new SearchArea(), new SocialArea(), new MessageArea(), new WebArea() };

	static {
		for (int i = 0; i < AREAS.length; i++) {
			String[] names = AREAS[i].names();
			for (int j = 0; j < names.length; j++) {
				byName.put(names[j].toLowerCase(), AREAS[i]);
				canonical.put(names[j].toLowerCase(), names[j]);
			}
			String[] dirs = AREAS[i].dirs();
			for (int j = 0; j < dirs.length; j++) {
				byDir.put(dirs[j].toLowerCase(), AREAS[i]);
				canonical.put(dirs[j].toLowerCase(), dirs[j]);
			}
		}
	}

	/** Starts the server once; later calls do nothing while it runs. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		int port = Integer.parseInt(System.getProperty("stubserver.port", "80"));
		try {
			Data.get();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			final AtomicInteger count = new AtomicInteger();
			executor = Executors.newFixedThreadPool(6, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
			s.setExecutor(executor);
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					dispatch(ex);
				}
			});
			s.start();
			server = s;
		} catch (IOException e) {
			// a second copy of these classes (another class loader in the same JVM) finds the port taken
			throw new IllegalStateException("the local server cannot listen on 127.0.0.1:" + port
					+ " (port in use, perhaps by a copy of this server loaded by another class loader)", e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public static synchronized boolean isRunning() {
		return server != null;
	}

	static void dispatch(HttpExchange ex) throws IOException {
		Reply out = new Reply(ex);
		try {
			Req r = new Req(ex);
			String name = r.lastSegment();
			String dir = r.parentSegment();
			// URLs such as "http://host?book/getNumbers.jsp" carry the page in the query
			if ("/".equals(r.path) && r.rawQuery != null && r.rawQuery.startsWith("book/")) {
				String q = r.rawQuery;
				int amp = q.indexOf('&');
				if (amp > 0) {
					q = q.substring(0, amp);
				}
				int qm = q.indexOf('?');
				if (qm > 0) {
					q = q.substring(0, qm);
				}
				name = q.substring(q.lastIndexOf('/') + 1);
				dir = "book";
			}
			Area a = byName.get(name.toLowerCase());
			String key = canonical.get(name.toLowerCase());
			if (a == null) {
				a = byDir.get(dir.toLowerCase());
				key = canonical.get(dir.toLowerCase());
			}
			if (a == null && name.toLowerCase().endsWith(".apk")) {
				a = byDir.get("apk");
				key = "apk";
			}
			if (a == null) {
				out.notFound(r.path);
				return;
			}
			a.handle(key, r, out);
			if (!out.isSent()) {
				out.notFound(r.path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			out.error(t);
		} finally {
			ex.close();
		}
	}
}
