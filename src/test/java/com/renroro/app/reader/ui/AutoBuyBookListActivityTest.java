/*
 * Covers the auto-buy list reached through the personal tab and the user edit page. The Billing
 * stub gives three books auto-buy, then the list is opened with the local server stopped, shows
 * its error view, and loads after Retry. One ticked book is cancelled, then the remaining books
 * are cancelled through select-all. resetBilling restores the Billing stub and restarts the
 * server, which the test stops midway.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Billing;
import stubserver.Data;
import stubserver.LocalServer;
import stubserver.User;

/** Auto-buy settings: the books with auto-buy on, some or all ticked and their auto-buy cancelled. */
@RunWith(AppTestRunner.class)
public class AutoBuyBookListActivityTest {

	/**
	 * Runs after the test even when it fails partway, so a stopped server, the paid flag or
	 * auto-buy entries do not carry into the next test.
	 */
	@After
	public void resetBilling() {
		Billing.paid = false;
		Billing.clear();
		LocalServer.start();
	}

	/**
	 * Counts data rows only, since the adapter count includes footer views: with 3 books and 1
	 * footer it gives 4 - 1 = 3.
	 */
	private static int rows(AutoBuyBookListActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvBook);
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void theAutoBuyBooksAreListedAndTheTickedOnesCancelled() {
		final AppHost host = BookTestSupport.startInStore();
		final User user = BookTestSupport.user(host);
		// auto-buy is turned on with a purchase: set up here with the server taking payment
		Billing.paid = true;
		for (String id : Arrays.asList("40010003", "40010002", "32157212")) {
			Billing.setAutoBuy(user, Data.get().book(id));
		}
		// Payment is turned off again before any screen is opened, so only the setup above runs
		// with payment taken.
		Billing.paid = false;

		HomeFramentActivity home = (HomeFramentActivity) host.top();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		home.findViewById(R.id.rlHead).performClick();
		BookUserEditActivity edit = host.waitFor(BookUserEditActivity.class, 10000);

		// the list fails while the server is away, and Retry loads it
		LocalServer.stop();
		// The server is stopped before the list opens, so its first load must end in the llError
		// view, polled for up to 20000.
		edit.findViewById(R.id.autoBuyBookList_Event).performClick();
		final AutoBuyBookListActivity list = host.waitFor(AutoBuyBookListActivity.class, 10000);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return list.findViewById(R.id.llError).getVisibility() == View.VISIBLE;
			}
		}, 20000));
		// The server is restarted before Retry, and the reload must then show the three books set
		// up above.
		LocalServer.start();
		list.findViewById(R.id.btnRetry).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return rows(list) == 3;
			}
		}, 10000));
		host.pump(200);
		assertTrue(host.visibleTexts(), host.visibleTexts().contains(BookTestSupport.BOOK_NAME));

		// Ticks only the row of BOOK_NAME; the remaining ids asserted below show it is book
		// 40010003.
		BookTestSupport.row(list, BookTestSupport.BOOK_NAME).findViewById(R.id.select_default).performClick();
		list.findViewById(R.id.btnCancelAutoBuy).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return rows(list) == 2;
			}
		}, 10000));
		// The remaining ids keep the order in which setAutoBuy was called.
		assertEquals(Arrays.asList("40010002", "32157212"), Billing.autoBuyBooks(user));

		TextView all = (TextView) list.findViewById(R.id.more_btn);
		// more_btn ticks every row, and its label turning to 取消 shows that all rows are selected.
		all.performClick();
		assertEquals("取消", all.getText().toString());
		list.findViewById(R.id.btnCancelAutoBuy).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return list.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		// The empty view on screen and the stub's empty list together confirm that every
		// cancellation reached the server.
		assertTrue(Billing.autoBuyBooks(user).isEmpty());
	}
}
