/*
 * Drives the buying path through the running app under a Robolectric host and checks what the user
 * sees at each step. A batch page or the book detail page leads to an order, shown as
 * OrderInfoActivity or as a dialog, and confirming it ends in either the recharge offer or a
 * downloaded chapter. The tests share the static Billing.paid flag and the user's currency string,
 * and resetBilling puts both back after each test so the next one starts unpaid with a balance of
 * "0". buy and moneyDialog wrap the click-then-wait steps the tests repeat.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;

import stubserver.Billing;
import stubserver.Data;
import stubserver.User;

/**
 * Buying: a batch with paid chapters and a whole book lead to the order; the server's billing answers
 * unpaid and the app's own "余额不足"/recharge path follows; cancel sends the cancel broadcast; with the
 * server set to paid (here only) the bought chapter downloads and opens.
 */
@RunWith(AppTestRunner.class)
public class OrderInfoActivityTest {

	/**
	 * Kept in a field only so resetBilling can restore the balance; it stays null in the
	 * whole-book test, which never assigns it.
	 */
	private User user;

	@After
	public void resetBilling() {
		// Billing.paid is static and would otherwise carry a paid server into the following test.
		Billing.paid = false;
		Billing.clear();
		// The null check covers the test that never looks up a user.
		if (user != null) {
			user.currency = "0";
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits up to 10 s for the order screen, then gives it 200 ms of host time before the caller
	 * reads its fields.
	 */
	private static OrderInfoActivity buy(AppHost host, BookBatchDownActivity batch) {
		batch.findViewById(R.id.buy_layout).performClick();
		OrderInfoActivity order = host.waitFor(OrderInfoActivity.class, 10000);
		host.pump(200);
		return order;
	}

	/**
	 * The one-element array lets the anonymous Condition hand the dialog it found back out,
	 * because a captured local must be final. The result of runUntil is ignored, so a timeout
	 * surfaces through the two asserts instead.
	 */
	private static AlertDialog moneyDialog(AppHost host) {
		final AlertDialog[] d = new AlertDialog[1];
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				d[0] = ShadowAlertDialog.getLatestAlertDialog();
				return d[0] != null && d[0].isShowing();
			}
		}, 10000);
		assertNotNull("a dialog", d[0]);
		assertEquals("您的余额不足，是否立即充值？", shadowOf(d[0]).getMessage().toString());
		return d[0];
	}

	@Test
	public void aBatchWithPaidChaptersIsOrderedAndUnpaidEndsInRecharge() {
		final AppHost host = BookTestSupport.startInStore();
		user = BookTestSupport.user(host);
		BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		BookBatchDownActivity batch = BookTestSupport.openBatch(host, info);

		batch.findViewById(R.id.more_btn_choose).performClick();
		host.pump(200);
		assertEquals("the two paid chapters at 3 书豆", "点击购买  (6书豆)", BookTestSupport.bottomBar(batch));
		// Ticking the same chapter twice toggles it: 6 falls to 3 without 第五章 and returns to 6
		// once it is ticked again.
		BookTestSupport.tick(host, batch, "第五章 慢");
		assertEquals("点击购买  (3书豆)", BookTestSupport.bottomBar(batch));
		BookTestSupport.tick(host, batch, "第五章 慢");
		assertEquals("点击购买  (6书豆)", BookTestSupport.bottomBar(batch));

		OrderInfoActivity order = buy(host, batch);
		assertEquals(BookTestSupport.BOOK_NAME, text(order, R.id.bookname_tv));
		// The order counts all five chosen chapters, while its price of 6 comes only from the two
		// paid ones at 3 each.
		assertEquals("第一章 春茶 等5章", text(order, R.id.booktype_tv));
		assertEquals("6书豆", text(order, R.id.bookprice_tv));
		order.findViewById(R.id.close).performClick();
		host.waitFor(BookBatchDownActivity.class, 10000);
		boolean cancelled = false;
		// Scans every broadcast sent so far, and the |= means one intent with this exact action
		// string is enough.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			cancelled |= "com.kongzhong.reader.buyAndDown.cancle".equals(sent.getAction());
		}
		assertTrue("cancel sends the cancel broadcast", cancelled);

		// a balance of 0 is below the price: the app itself says so and offers recharging
		order = buy(host, batch);
		order.findViewById(R.id.confim).performClick();
		moneyDialog(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RechargeWebViewActivity recharge = host.waitFor(RechargeWebViewActivity.class, 10000);
		String url = shadowOf((android.webkit.WebView) recharge.findViewById(R.id.web_content_data)).getLastLoadedUrl();
		// Only the prefix is checked, since the number appended after mobilenumber= is not fixed
		// by this test.
		assertTrue(url, url.startsWith("http://reader.example/android/charge/recharge.jsp?mobilenumber="));
		// Finishing the recharge page returns to the batch page, so the next buy starts from the
		// same place.
		recharge.finish();
		host.waitFor(BookBatchDownActivity.class, 10000);

		// with enough balance the purchase goes to the server, whose billing answers unpaid
		user.currency = "100";
		order = buy(host, batch);
		order.findViewById(R.id.confim).performClick();
		// With "100" the dialog still appears, and this time it follows the server's unpaid
		// answer.
		moneyDialog(host);
		// Gives any download that might start a full second to write its files before the check
		// for chapters 1 to 5.
		host.pump(1000);
		for (int n = 1; n <= 5; n++) {
			assertFalse("nothing of an unpaid batch is downloaded: " + n, BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, n).exists());
		}
	}

	@Test
	public void aPaidChapterBoughtWhileTheServerTakesPaymentDownloadsAndOpens() {
		final AppHost host = BookTestSupport.startInStore();
		user = BookTestSupport.user(host);
		user.currency = "100";
		// Only this test sets the server to paid; resetBilling clears it afterwards.
		Billing.paid = true;
		BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		final BookBatchDownActivity batch = BookTestSupport.openBatch(host, info);
		BookTestSupport.tick(host, batch, "第四章 冬天");
		OrderInfoActivity order = buy(host, batch);
		assertEquals("第四章 冬天", text(order, R.id.booktype_tv));
		assertEquals("3书豆", text(order, R.id.bookprice_tv));
		order.findViewById(R.id.confim).performClick();
		// Both conditions are needed: the file shows the download finished, and batch on top means
		// the row checks below see that page.
		assertTrue("the bought chapter is downloaded", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 4).exists() && host.top() == batch;
			}
		}, 20000));
		host.pump(500);
		// Chapter 5 was not ticked here, so only chapter 4 may appear on disk.
		assertFalse(BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 5).exists());
		assertTrue("the order's ticked auto-buy box turned auto-buy on", Billing.autoBuys(user, Data.get().book(BookTestSupport.BOOK_ID)));
		View row = BookTestSupport.row(batch, "第四章 冬天");
		assertEquals(View.VISIBLE, row.findViewById(R.id.title_right_downloaded).getVisibility());
		row.performClick();
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(4, reader.readerRecord.getChapterIndex());
	}

	@Test
	public void aWholeBookOrderOnTheDetailPageAnswersUnpaidAndOffersRecharge() {
		final AppHost host = BookTestSupport.startInStore();
		BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.WHOLE_BOOK_NAME);
		// On the detail page the order comes as a Dialog rather than an activity, so it is found
		// by the presence of booktype_tv.
		info.findViewById(R.id.download_btn).performClick();
		assertTrue("the order", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.booktype_tv) != null;
			}
		}, 10000));
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals("整本书  共5章", ((TextView) order.findViewById(R.id.booktype_tv)).getText().toString());
		assertEquals("50书豆", ((TextView) order.findViewById(R.id.bookprice_tv)).getText().toString());
		order.findViewById(R.id.confim).performClick();
		// The recharge offer is a different dialog, told apart by lacking booktype_tv and by the
		// "余额不足" toast that accompanies it.
		assertTrue("the recharge offer", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.booktype_tv) == null
						&& "余额不足".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotNull(BookTestSupport.find(offer.getWindow().getDecorView(), "您的书豆余额不足，请充值后再购买。"));
		BookTestSupport.find(offer.getWindow().getDecorView(), "立即充值").performClick();
		host.waitFor(RechargeWebViewActivity.class, 10000);
		// None of the whole book's five chapters may exist after an unpaid order.
		for (int n = 1; n <= 5; n++) {
			assertFalse(BookTestSupport.chapterFile(BookTestSupport.WHOLE_BOOK_ID, n).exists());
		}
	}
}
