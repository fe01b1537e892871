package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.fragment.ShelfTestSupport;

/** Ways into the app that open a book: the desktop shortcut and a shared hqbook:// link. */
@RunWith(AppTestRunner.class)
public class ShortCutBookActivityTest {

	@Test
	public void theDesktopShortcutStartsTheAppAndOpensItsBook() {
		final AppHost host = ShelfTestSupport.startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		String bookId = "35998235";
		// The long press goes to the shelf cell found by book id, which opens the popup whose
		// info_desktop entry asks for the shortcut.
		ShelfTestSupport.longPress(host, home, ShelfTestSupport.position(home, bookId));
		ShelfTestSupport.popup(host).getContentView().findViewById(R.id.info_desktop).performClick();
		// Pumping lets the click's broadcast be recorded before the broadcast list is read.
		host.pump(100);

		Intent install = null;
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// The loop keeps the last matching broadcast, so if more than one install request was
		// sent, the newest is the one checked.
		for (Intent i : sent) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				install = i;
			}
		}
		assertNotNull("the shortcut is handed to the launcher", install);
		assertEquals("最强霸主", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = (Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Only the package is checked, so the shortcut may name any activity of the app.
		assertEquals(host.app.getPackageName(), shortcut.getComponent().getPackageName());

		// the app is closed; the launcher starts the shortcut
		home.finish();
		host.pump(200);
		try {
			host.start(shortcut);
			TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 40000);
			assertEquals(bookId, reader.getIntent().getStringExtra("bookId"));
		} finally {
			// the flag lives as long as the app's process, which the test JVM outlives
			PocketreadingApplication.isShortCut = false;
		}
	}

	@Test
	public void aSharedLinkPutsTheBookOnTheShelfWithItsCover() throws Exception {
		final AppHost host = ShelfTestSupport.startShelf();
		final String bookId = "40010002";
		// the link on the page the share sends to WeChat
		InputStream in = new URL("http://reader.example/android2/share/share.jsp?bookId=" + bookId + "&scheme=hqbook")
				.openStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop stops at the end of the stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0;) {
			page.write(buf, 0, n);
		}
		in.close();
		Matcher m = Pattern.compile("href=\"(hqbook://[^\"]+)\"").matcher(page.toString("UTF-8"));
		assertTrue(m.find());

		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1))));
		final HomeFramentActivity home = host.waitFor(HomeFramentActivity.class, 30000);
		final DaoColumn dao = new DaoColumn(host.app, BookColumn.class);
		// The row is read right after waitFor with no further wait, so the link must have stored
		// the book by the time the home screen is on top.
		BookColumn row = dao.queryById(bookId);
		assertNotNull(row);
		assertEquals("纸上山河", row.getName());
		assertEquals("1", row.getRemark()); // sold as a whole book
		// The cover may arrive after the row: the path is read again from the database on each
		// poll, and the file must exist within 10 seconds.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new File(dao.queryById(bookId).getImgurl()).exists();
			}
		}, 10000));
		host.pump(300);
		int p = ShelfTestSupport.position(home, bookId);
		assertEquals("newest first", 0, p);
		View cell = ShelfTestSupport.cell(home, p);
		assertEquals("纸上山河", ((TextView) cell.findViewById(R.id.book_name)).getText().toString());
		// An empty no_cover_name text means the cell shows the downloaded image rather than the
		// plain cover with the name printed on it.
		assertEquals("the cover, not the name on the plain cover", "",
				((TextView) cell.findViewById(R.id.no_cover_name)).getText().toString());
	}
}
