/*
 * Each test starts a fresh AppHost in the store through BookTestSupport and then changes the
 * shared server state: the billing switch, whether the server is running, and its version list.
 * reset undoes all three after every test. Success is judged from what the app leaves behind:
 * files, broadcasts, toasts, dialogs and the database.
 */
package com.renroro.app.reader.down.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookTestSupport;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Billing;
import stubserver.Data;
import stubserver.LocalServer;

/**
 * The download services as the screens use them: the whole book through DownService with the progress
 * and done broadcasts the detail page shows, a failed catalogue download that the catalogue screen
 * reports, and the update package that service/DownloadService fetches.
 */
@RunWith(AppTestRunner.class)
public class DownServiceTest {

	/** The version entry a test adds to the server's site data, as the server's own Gson object. */
	private Object addedVersion;

	/** The server's "versions" array; reached reflectively, as the server's Gson classes are not the sandbox's. */
	private static Object versions() throws Exception {
		// This returns the live array that the server answers from. An entry added to it is served
		// until reset removes it.
		Object site = Data.class.getField("site").get(Data.get());
		return site.getClass().getMethod("getAsJsonArray", String.class).invoke(site, "versions");
	}

	private static Class<?> serverJsonElement() throws ClassNotFoundException {
		// getMethod matches parameter types by class identity. The add and remove lookups
		// therefore need the JsonElement class from the server's loader, not the sandbox's.
		return Data.class.getClassLoader().loadClass("com.google.gson.JsonElement");
	}

	@After
	public void reset() throws Exception {
		// JUnit builds a new instance for each test, so addedVersion is non-null only after the
		// update test. The server is started again because the catalogue test stops it, and a
		// failure between its stop and start would leave it down.
		Billing.paid = false;
		Billing.clear();
		LocalServer.start();
		if (addedVersion != null) {
			Object versions = versions();
			versions.getClass().getMethod("remove", serverJsonElement()).invoke(versions, addedVersion);
		}
	}

	@Test
	public void aBoughtWholeBookDownloadsThroughTheServiceWithItsProgress() {
		final AppHost host = BookTestSupport.startInStore();
		Billing.paid = true;
		final BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.WHOLE_BOOK_NAME);
		info.findViewById(R.id.download_btn).performClick();
		assertTrue("the order", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Requiring the confim view skips any other dialog that is currently the latest
				// one, such as a loading dialog.
				return d != null && d.isShowing() && d.findViewById(R.id.confim) != null;
			}
		}, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.confim).performClick();
		assertTrue("every chapter downloaded", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// Both conditions are required: chapters 1 to 5 must exist on disk and the
				// completion toast must have been shown.
				for (int n = 1; n <= 5; n++) {
					if (!BookTestSupport.chapterFile(BookTestSupport.WHOLE_BOOK_ID, n).exists()) {
						return false;
					}
				}
				return ShadowToast.showedToast("全部可用章节已经下载完成");
			}
		}, 20000));
		// This must equal the fileName extra of this download's broadcasts. Broadcasts for other
		// downloads are then ignored.
		String fileName = BookTestSupport.WHOLE_BOOK_ID + "chapter_down" + StorageUtils.getUserLoginInfo(host.app, "user_id")
				+ "_userId---FreeDown";
		boolean progress = false;
		boolean done = false;
		// The list holds every broadcast sent during the test. OR-ing across it means one progress
		// broadcast carrying process_progress and one completion broadcast are enough.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			if (DownloadManager.ACTION.equals(sent.getAction()) && fileName.equals(sent.getStringExtra("fileName"))) {
				progress |= sent.getIntExtra("type", -1) == DownloadManager.TYPE_PROGRESS && sent.hasExtra("process_progress");
				done |= sent.getIntExtra("type", -1) == DownloadManager.TYPE_COMPLETE;
			}
		}
		assertTrue(progress);
		assertTrue(done);
		assertTrue("the archive itself is gone", !new File(StorageUtils.ONLINE_FILE_ROOT, fileName).exists());
		assertTrue("and the book is on the shelf", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new DaoColumn(host.app, BookColumn.class).queryById(BookTestSupport.WHOLE_BOOK_ID) != null;
			}
		}, 10000));
	}

	@Test
	public void aFailedCatalogueDownloadShowsTheErrorAndRetryLoadsIt() {
		final AppHost host = BookTestSupport.startInStore();
		BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		// The server stops only after the book page has loaded, so the failure hits the catalogue
		// request alone.
		LocalServer.stop();
		BookTestSupport.tapText(host, "目录");
		final CatalogueListActivity catalogue = host.waitFor(CatalogueListActivity.class, 10000);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return catalogue.findViewById(R.id.llError).getVisibility() == View.VISIBLE;
			}
		}, 20000));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		LocalServer.start();
		catalogue.findViewById(R.id.btnRetry).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				ListView lv = (ListView) catalogue.findViewById(R.id.lv);
				// The adapter count includes footer views, so the footer is subtracted before
				// comparing with the 5 chapters.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 5
						&& catalogue.findViewById(R.id.llError).getVisibility() != View.VISIBLE;
			}
		}, 20000));
	}

	@Test
	public void aNewerVersionIsDownloadedByTheUpdateService() throws Exception {
		final AppHost host = BookTestSupport.startInStore();
		// the server offers a newer version (added here only)
		addedVersion = Data.class.getClassLoader().loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class)
				.invoke(null, "{\"vernumber\":\"1.1\",\"vercontent\":\"更快的下载\",\"needUpdate\":\"0\",\"apk\":\"reader-1.1.apk\"}");
		Object versions = versions();
		versions.getClass().getMethod("add", serverJsonElement()).invoke(versions, addedVersion);

		HomeFramentActivity home = (HomeFramentActivity) host.top();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		home.findViewById(R.id.onClick_About_Event).performClick();
		AboutActivity about = host.waitFor(AboutActivity.class, 10000);
		about.findViewById(R.id.btnCheckVersion).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}, 10000));
		// The positive button accepts the offered update. The file name checked next comes from
		// the added entry's apk field.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File apk = new File(StorageUtils.APK_DOWNLOAD_ROOT, "reader-1.1.apk");
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// File.length() is 0 for a missing file, so this waits for the package to exist
				// with content.
				return apk.length() > 0;
			}
		}, 10000));
	}
}
