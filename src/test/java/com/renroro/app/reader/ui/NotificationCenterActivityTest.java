/*
 * Covers the notification centre: it lists the messages meant for the current user or for everyone
 * (userId "*"), with each row's content and age, and shows what a tap opens for each message type.
 * Types are two parts joined by a dash. Known pairs map to screens, while unknown or malformed
 * types open nothing, and recharge and profile messages go to login when no user id is stored. An
 * empty message list and a stopped server each give their own toast. Tests that change the shared
 * stub messages or stop the server undo that in finally blocks, so later tests see the original
 * state.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;
import stubserver.LocalServer;

/** The notification centre: the user's messages with their age, each opening what its type names. */
@RunWith(AppTestRunner.class)
public class NotificationCenterActivityTest {

	/**
	 * The compared count excludes footer views, which the adapter also counts.
	 */
	private static ListView waitForList(AppHost host, final NotificationCenterActivity centre, final int count) {
		final ListView list = (ListView) centre.findViewById(R.id.mcloudListView);
		assertTrue("the message list", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count;
			}
		}, 10000));
		return list;
	}

	/**
	 * Returns the adapter position of the message with this title, skipping non-message items such
	 * as footers; titles must be unique, and a missing one fails the test.
	 */
	private static int rowOf(ListView list, String title) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof MessageNewBean && title.equals(((MessageNewBean) o).msgTitle)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * The row index serves as both position and id, and the adapter builds the clicked view.
	 */
	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void theCentreListsTheUsersMessagesAndOpensOne() {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		home.findViewById(R.id.msg_btn).performClick();
		NotificationCenterActivity centre = host.waitFor(NotificationCenterActivity.class, 5000);

		String userId = StorageUtils.getUserLoginInfo(host.app, "user_id");
		List<Data.Message> mine = new ArrayList<Data.Message>();
		// The expected rows are the stub messages addressed to everyone ("*") or to this user.
		for (Data.Message m : Data.get().messages) {
			if ("*".equals(m.userId) || m.userId.equals(userId)) {
				mine.add(m);
			}
		}
		ListView list = waitForList(host, centre, mine.size());
		host.pump(200);
		for (Data.Message m : mine) {
			View row = list.getAdapter().getView(rowOf(list, m.title), null, list);
			assertEquals(m.content, ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
			// The expected age is built with the same helper against the current time, followed by
			// 前.
			assertEquals(CommonUtil.getTimebetween(m.time, System.currentTimeMillis()) + "前",
					((TextView) row.findViewById(R.id.tvTime)).getText().toString());
		}

		tap(list, rowOf(list, "欢迎使用"));
		BaseWebViewActivity page = host.waitFor(BaseWebViewActivity.class, 5000);
		assertEquals("http://reader.example/huanqiu.html", page.getIntent().getStringExtra("baseUrl"));
	}

	/**
	 * Builds a message for everyone, a minute old, whose id and title embed the type so each one
	 * can be found by title.
	 */
	private static Data.Message message(String type, String params) {
		Data.Message m = new Data.Message();
		m.id = "t" + type;
		m.userId = "*";
		m.title = "类型" + type;
		m.content = "内容";
		m.type = type;
		m.url = "http://reader.example/android/new/tj_list.jsp";
		m.params = params;
		m.time = System.currentTimeMillis() - 60000;
		return m;
	}

	/** The screen a tap would open (taken before the host starts it), or null. */
	private static Intent tapAndTake(AppHost host, ListView list, String title) {
		// Drains intents queued by earlier taps, so the one read after this tap is its own; a tap
		// that starts nothing yields null.
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
		tap(list, rowOf(list, title));
		return shadowOf(host.app).getNextStartedActivity();
	}

	private static String target(Intent i) {
		// Keeps only the simple class name after the last dot, or null when nothing was started.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** "A-B": 1 web pages, 2 books, 3 the user centre; recharge and the profile need a login. */
	@Test
	public void aMessageTypeNamesItsTarget() {
		AppHost host = new AppHost();
		// Eleven types: each known pair, plus an unknown first part, a missing second part and a
		// non-numeric first part.
		String[] types = { "1-1", "1-2", "2-1", "2-3", "2-4", "2-5", "3-1", "3-2", "9-1", "2", "x-1" };
		List<Data.Message> added = new ArrayList<Data.Message>();
		for (String t : types) {
			added.add(message(t, "31912669"));
		}
		Data d = Data.get();
		synchronized (d) {
			d.messages.addAll(added);
		}
		try {
			// With user 100001 the login-gated types open their screens; the list holds the eleven
			// added messages plus three existing ones for this user.
			StorageUtils.setUserLoginInfo(host.app, "user_id", "100001");
			host.start(new Intent(host.app, NotificationCenterActivity.class));
			NotificationCenterActivity centre = host.waitFor(NotificationCenterActivity.class, 5000);
			ListView list = waitForList(host, centre, added.size() + 3);

			Intent i = tapAndTake(host, list, "类型1-1");
			assertEquals("BaseWebViewActivity", target(i));
			assertEquals("http://reader.example/android/new/tj_list.jsp", i.getStringExtra("baseUrl"));
			assertTrue(i.getBooleanExtra("fromNotify", false));
			assertEquals("RechargeWebViewActivity", target(tapAndTake(host, list, "类型1-2")));
			i = tapAndTake(host, list, "类型2-1");
			assertEquals("BookInfoActivity", target(i));
			assertEquals("31912669", i.getStringExtra("bookId"));
			assertEquals("BookSpecialPriceActivity", target(tapAndTake(host, list, "类型2-3")));
			i = tapAndTake(host, list, "类型2-4");
			assertEquals("RankViewPagerActivity", target(i));
			assertEquals("31912669", i.getStringExtra("rankDataId"));
			i = tapAndTake(host, list, "类型2-5");
			assertEquals("TestCommentListActivity", target(i));
			assertEquals("31912669", i.getStringExtra("bookId"));
			assertEquals("BookUserEditActivity", target(tapAndTake(host, list, "类型3-1")));
			assertNull(target(tapAndTake(host, list, "类型3-2")));
			assertNull(target(tapAndTake(host, list, "类型9-1")));
			assertNull(target(tapAndTake(host, list, "类型2")));
			assertNull(target(tapAndTake(host, list, "类型x-1")));
			centre.finish();
			host.pump(100);

			// without a login, recharge and the profile ask for one
			StorageUtils.setUserLoginInfo(host.app, "user_id", "");
			host.start(new Intent(host.app, NotificationCenterActivity.class));
			centre = host.waitFor(NotificationCenterActivity.class, 5000);
			list = waitForList(host, centre, added.size() + 2);
			assertEquals("BookLoginActivity", target(tapAndTake(host, list, "类型1-2")));
			assertEquals("BookLoginActivity", target(tapAndTake(host, list, "类型3-1")));
			assertEquals("BaseWebViewActivity", target(tapAndTake(host, list, "类型1-1")));
		} finally {
			synchronized (d) {
				d.messages.removeAll(added);
			}
		}
	}

	@Test
	public void noMessagesOrNoServerGiveTheAppsOwnMessage() {
		AppHost host = new AppHost();
		Data d = Data.get();
		List<Data.Message> saved;
		synchronized (d) {
			// The messages are copied before clearing so the finally block can restore them.
			saved = new ArrayList<Data.Message>(d.messages);
			d.messages.clear();
		}
		try {
			host.start(new Intent(host.app, NotificationCenterActivity.class));
			host.waitFor(NotificationCenterActivity.class, 5000);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return "没有最新消息".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 10000));
		} finally {
			synchronized (d) {
				d.messages.addAll(saved);
			}
		}
		host.top().finish();
		// Stopping the stub server makes the request fail; the finally block restarts it whatever
		// the outcome.
		LocalServer.stop();
		try {
			host.start(new Intent(host.app, NotificationCenterActivity.class));
			host.waitFor(NotificationCenterActivity.class, 5000);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return "数据获取失败".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 15000));
		} finally {
			LocalServer.start();
		}
	}
}
