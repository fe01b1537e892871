/*
 * Tests the download manager against a local HTTP server on a free loopback port. The server
 * answers any path ending in downloadfeenew.jsp with a zip of two chapter files and a downinfo
 * file, and answers every other path with 404. Each test queues a task through addTask and polls
 * the broadcasts Robolectric records until one for that url has a type other than 0. It then
 * checks the files on disk and that the manager no longer holds the task. The server is started
 * before each test and stopped after it, so each test gets its own port in base.
 */
package com.renroro.app.reader.down.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download service's tasks and the broadcast the catalogue, book detail, font and cloud-sync
 * screens wait for: progress (type 0), then done (type 1) once a chapter archive is unpacked into
 * the book folder with its chapters renamed; a missing file ends in type 3.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class DownloadManagerTest {

	private HttpServer server;
	/**
	 * Scheme, loopback host and the port the system chose, with no trailing slash, so test urls
	 * append a path that starts with "/".
	 */
	private String base;

	/**
	 * Arguments come in name and text pairs; for example zip("a", "x") gives one entry named a
	 * that holds the UTF-8 bytes of x.
	 */
	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}

	@Before
	public void startServer() throws IOException {
		// Two chapter entries plus 10001downinfo.txt; the first test expects the second chapter to
		// end up as 2.kz and the info file to be gone after unpacking.
		final byte[] chapters = zip("90001.kz", "第一章", "90002.kz", "第二章", "10001downinfo.txt", "90001_1#90002_2#");
		// Port 0 lets the system pick a free port, read back for base, and a backlog of 0 leaves
		// the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the path is matched, so the query string the chapter url carries does not
				// change the answer.
				if (exchange.getRequestURI().getPath().endsWith("downloadfeenew.jsp")) {
					exchange.sendResponseHeaders(200, chapters.length);
					OutputStream body = exchange.getResponseBody();
					body.write(chapters);
					body.close();
				} else {
					// A length of -1 sends the status with no body, which the download task has to
					// treat as a failed download.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Waits for the task's last broadcast (type other than 0) and returns it. */
	private static Intent awaitEnd(Application app, String url) throws InterruptedException {
		// 500 rounds with a 20 ms sleep allow about ten seconds before the AssertionError; each
		// round scans from the newest broadcast backwards.
		for (int i = 0; i < 500; i++) {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			for (int j = sent.size() - 1; j >= 0; j--) {
				Intent intent = sent.get(j);
				// Broadcasts with another action or url are skipped; a missing type extra reads as
				// -1 and so counts as an end.
				if (DownloadManager.ACTION.equals(intent.getAction()) && url.equals(intent.getStringExtra("url"))
						&& intent.getIntExtra("type", -1) != 0) {
					return intent;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no end broadcast for " + url);
	}

	@Test
	public void freeChapterDownloadIsUnpackedIntoTheBookFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager manager = new DownloadManager(app);
		String url = base + "/android/book/downloadfeenew.jsp?bookId=9000&chapId=1-2";
		// The task's file name must come back unchanged in the end broadcast's fileName extra.
		String fileName = "9000chapter_down10001_userId---FreeDown";

		manager.addTask(url, fileName, StorageUtils.ONLINE_FILE_ROOT);
		Intent end = awaitEnd(app, url);

		assertEquals(1, end.getIntExtra("type", -1));
		assertEquals(fileName, end.getStringExtra("fileName"));
		// The book folder is built by appending the book id straight onto ONLINE_FILE_ROOT.
		File bookDir = new File(StorageUtils.ONLINE_FILE_ROOT + "9000");
		assertEquals("第二章", new String(FileUtils.getFileBytes(new File(bookDir, "2.kz")), "UTF-8"));
		// After unpacking, both the info file and the downloaded archive itself must be removed.
		assertFalse(new File(bookDir, "10001downinfo.txt").exists());
		assertFalse(new File(StorageUtils.ONLINE_FILE_ROOT, fileName).exists());
		assertFalse(manager.hasTask(url));
		boolean progress = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getIntExtra("type", -1) == 0 && url.equals(intent.getStringExtra("url"))) {
				progress = true;
				// parseInt throws if process_progress is not a whole number, which fails the test.
				Integer.parseInt(intent.getStringExtra("process_progress"));
			}
		}
		assertTrue(progress);
	}

	@Test
	public void missingFileEndsInFailureAndLeavesNoFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager manager = new DownloadManager(app);
		String url = base + "/font/missing.ttf";
		// A missing file must end in type 3 without leaving a partial file in the target folder.
		File fontDir = new File(StorageUtils.FONT_ROOT);

		manager.addTask(url, "missing.ttf", fontDir.getPath());

		assertEquals(3, awaitEnd(app, url).getIntExtra("type", -1));
		assertFalse(new File(fontDir, "missing.ttf").exists());
		assertFalse(manager.hasTask(url));
	}
}
