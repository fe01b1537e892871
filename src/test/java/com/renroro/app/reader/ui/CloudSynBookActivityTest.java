/*
 * The first test signs in through the shelf and seeds the account's cloud shelf in Data with seven
 * book ids. It then opens CloudSynBookActivity from the shelf menu and checks the rows, the paging
 * and the download of one book into the database, the chapter folder and the shelf. Data.reset in
 * its finally block removes the seeded entries. The second test stops LocalServer before the
 * screen loads and restarts it in finally, so later tests still have a server.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.fragment.ShelfTestSupport;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;
import stubserver.LocalServer;

/** The cloud shelf: the account's books on the server, five at a time, and downloading one onto the shelf. */
@RunWith(AppTestRunner.class)
public class CloudSynBookActivityTest {

	/** The rows the list shows now: name and button text. */
	private static List<View> rows(CloudSynBookActivity screen) {
		// Only attached children that have a tvName and are shown count, so header and footer
		// views are skipped. The result reflects what is on screen, not the whole adapter.
		ListView list = (ListView) screen.findViewById(R.id.mcloudListView);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.findViewById(R.id.tvName) != null && v.isShown()) {
				rows.add(v);
			}
		}
		return rows;
	}

	private static View row(CloudSynBookActivity screen, String name) {
		for (View v : rows(screen)) {
			if (name.equals(((TextView) v.findViewById(R.id.tvName)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	private static String button(View row) {
		return ((Button) row.findViewById(R.id.btn_download)).getText().toString();
	}

	@Test
	public void theCloudShelfListsTheAccountsBooksAndDownloadsOneOntoTheShelf() {
		final AppHost host = ShelfTestSupport.startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		// The user id read below exists only after login, so the test waits for it.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return BusinessUtil.isLogin(host.app);
			}
		}, 10000));
		String userId = StorageUtils.getUserLoginInfo(host.app, "user_id");
		try {
			Map<String, Long> cloud = Data.get().shelf(Data.get().byAccount(userId).id);
			// six books of the shelf, then one that is not there (the newest comes first)
			String[] ids = { "31912669", "32257238", "36022422", "35998235", "33046047", "32262550", "40010001" };
			for (int i = 0; i < ids.length; i++) {
				// The values run 0, 1000, … 6000, so 40010001 has the largest value and is listed
				// first.
				cloud.put(ids[i], Long.valueOf(1000L * i));
			}

			ShelfTestSupport.menu(host, home, R.id.group_list_cloudsynbook);
			final CloudSynBookActivity screen = host.waitFor(CloudSynBookActivity.class, 5000);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return row(screen, "青石巷的灯") != null;
				}
			}, 10000));
			View fresh = row(screen, "青石巷的灯");
			assertEquals("作者 : " + Data.get().book("40010001").author,
					((TextView) fresh.findViewById(R.id.tvAu)).getText().toString());
			// A book not on the local shelf offers 下载, while one already there shows 已下载.
			assertEquals("下载", button(fresh));
			assertEquals("已下载", button(row(screen, "星戒")));
			// The first page holds five of the seven books.
			assertEquals(5, rows(screen).size());
			// scrolled to the end, the next five come (two are left)
			final ListView list = (ListView) screen.findViewById(R.id.mcloudListView);
			list.scrollListBy(list.getHeight());
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					// Scrolling again on each check lets the list reach its end once the next page
					// has been added.
					list.scrollListBy(list.getHeight());
					return row(screen, "武神风暴") != null;
				}
			}, 10000));
			assertEquals("已下载", button(row(screen, "武神风暴")));
			// The adapter holds all seven books once the headers and footers are taken off.
			assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
			// Going back to the top re-attaches the first row. Its view is fetched again because
			// the earlier one may have been recycled.
			list.setSelection(0);
			host.pump(200);
			fresh = row(screen, "青石巷的灯");

			fresh.findViewById(R.id.btn_download).performClick();
			final DaoColumn dao = new DaoColumn(host.app, BookColumn.class);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					View r = row(screen, "青石巷的灯");
					// Done only when the row reads 已下载 and the book's column row exists in the
					// database.
					return r != null && "已下载".equals(button(r)) && dao.queryById("40010001") != null;
				}
			}, 20000));
			assertTrue("the chapters", new File(StorageUtils.ONLINE_FILE_ROOT + "40010001/1.kz").exists());

			screen.findViewById(R.id.title_left).performClick();
			host.waitFor(HomeFramentActivity.class, 5000);
			host.pump(300);
			// The downloaded book takes position 0 on the shelf.
			assertEquals("the book joins the shelf", 0, ShelfTestSupport.position(home, "40010001"));
		} finally {
			Data.reset();
		}
	}

	@Test
	public void withoutTheServerTheScreenSaysTheRequestTimedOut() {
		AppHost host = new AppHost();
		// The server is stopped before the screen starts, so its very first request fails.
		LocalServer.stop();
		try {
			host.start(new Intent(host.app, CloudSynBookActivity.class));
			host.waitFor(CloudSynBookActivity.class, 5000);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					// 无同步数据 comes last, after 服务器请求超时, which is checked among all the toasts
					// shown.
					return "无同步数据".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 20000));
			assertTrue(ShadowToast.showedToast("服务器请求超时"));
			assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		} finally {
			LocalServer.start();
		}
	}
}
