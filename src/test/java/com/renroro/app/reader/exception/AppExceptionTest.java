/*
 * Tests the uncaught exception handler across three app starts driven by AppHost. First an online
 * crash on a worker thread, whose report must reach the stub server's errorReports. Then an
 * offline crash, which must be written as an errorlog_*.log file in the log folder. Finally a
 * later online start, which must send that file and delete it. After each crash the test waits for
 * the process to be marked killed, then resets ShadowProcess and reopens the home screen.
 */
package com.renroro.app.reader.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;

/** The crash handler: the report goes to the server, or offline to the log folder; then the app ends. */
@RunWith(AppTestRunner.class)
public class AppExceptionTest {

	/**
	 * The exception is thrown on a separate thread named worker and joined, so the default handler
	 * has run before crash returns; the report is later expected to name thread worker.
	 */
	private static void crash(final String message) throws InterruptedException {
		Thread t = new Thread("worker") {
			@Override
			public void run() {
				throw new IllegalStateException(message);
			}
		};
		t.start();
		t.join();
	}

	private static File[] logs() {
		File[] files = new File(StorageUtils.LOG_ROOT).listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().startsWith("errorlog_") && f.getName().endsWith(".log");
			}
		});
		// listFiles returns null when the folder is missing or unreadable; the empty array lets
		// callers count zero logs.
		return files == null ? new File[0] : files;
	}

	private static List<String> reportsWith(String text) {
		List<String> l = new ArrayList<String>();
		// The list is read while holding the Data instance's lock, as the tests do around their
		// own changes to Data.
		synchronized (Data.get()) {
			for (String r : Data.get().errorReports) {
				if (r.contains(text)) {
					l.add(r);
				}
			}
		}
		return l;
	}

	private static boolean killed(AppHost host) {
		return host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// Robolectric records a kill of the own process instead of ending the test JVM;
				// the wait gives up after five seconds.
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		}, 5000);
	}

	@Test
	public void aCrashIsReportedOrLoggedAndTheAppEnds() throws Exception {
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppException);
		// Old logs are removed so the count checks below start from zero.
		for (File f : logs()) {
			f.delete();
		}

		// online: the report goes to the server
		crash("崩溃一");
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return reportsWith("崩溃一").size() == 1;
			}
		}, 10000));
		String report = reportsWith("崩溃一").get(0);
		assertTrue(report.contains("thread_name: worker</br>"));
		assertTrue(report.contains("exception_class: java.lang.IllegalStateException</br>"));
		assertTrue(report.contains("appVersionName: 1.0</br>"));
		// Online, the report goes only to the server and no log file is kept.
		assertEquals(0, logs().length);
		assertTrue("the app ends", killed(host));

		// the app started again, offline: the report is kept in the log folder
		ShadowProcess.reset();
		home.finish();
		host.pump(200);
		home = host.home();
		host.setNetwork(false);
		crash("崩溃二");
		// No polling is needed here: the log is written on the crashing thread before join
		// returns.
		assertEquals(1, logs().length);
		String logged = new String(FileUtils.getFileBytes(logs()[0]), "UTF-8");
		assertTrue(logged.contains("exception_stack_message: 崩溃二</br>"));
		assertTrue(killed(host));

		// the next start, online, sends the log and deletes it
		host.setNetwork(true);
		home.finish();
		host.pump(200);
		host.home();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return logs().length == 0 && reportsWith("崩溃二").size() == 1;
			}
		}, 10000));
		assertFalse(reportsWith("崩溃二").get(0).isEmpty());
	}
}
