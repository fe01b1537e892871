/*
 * Opens the special-prices screen and checks its four sections. The first test uses the timed book
 * with its day-hour-minute-second countdown, checks discount prices and the free list, and opens
 * the detail, column and reader screens. It then collects the book, confirming it reaches the
 * bookshelf database and that a second tap is refused. The second test sets an end time in the
 * past to check an ended offer refuses reading and collecting. It then moves the clock's end to
 * just over five minutes ahead and checks it keeps counting below five minutes.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_STORE;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.tapRow;
import static com.renroro.app.reader.ui.StoreTestSupport.tapText;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.view.CustomDigitalClock;

import stubserver.Book;
import stubserver.Data;
import stubserver.StoreFixtures;

/** The special prices: the timed free book and its countdown, the discounts, the free list. */
@RunWith(AppTestRunner.class)
public class BookSpecialPriceActivityTest {

	/** A book that is not on the seeded bookshelf. */
	private static final String PRICE_BOOK = "35088559";

	@After
	public void resetServer() {
		// Undoes the price-book and end-time fixtures so neither test affects the other.
		Data.reset();
	}

	@Test
	public void theSpecialPricesOfferTheTimedBookToReadOrCollectAndListDiscountsAndFreeBooks() {
		// Makes this book the timed offer on the special-prices screen.
		StoreFixtures.setPriceBook(PRICE_BOOK);
		final AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_STORE);
		LinearLayout store = (LinearLayout) home.findViewById(R.id.bookstore_main_id);
		waitForChildren(host, store, 8);
		tap(store.findViewById(R.id.more_sprice_btn));
		BookSpecialPriceActivity prices = opened(host, BookSpecialPriceActivity.class, null, null);
		assertEquals("特价", ((TextView) prices.findViewById(R.id.title_edit)).getText().toString());
		LinearLayout main = (LinearLayout) prices.findViewById(R.id.bookstore_main_id);
		// the timed book, two discount sections, the free list
		waitForChildren(host, main, 4);

		// the timed book with its countdown to the end of the offer
		Book priceBook = Data.get().book(PRICE_BOOK);
		text(main, priceBook.name);
		text(main, priceBook.author);
		String left = ((TextView) main.findViewById(R.id.time)).getText().toString();
		// One or two whole days with two-digit hours, minutes and seconds, so the offer's default
		// end must leave between one and three days.
		assertTrue(left, left.matches("[12]天\\d\\d小时\\d\\d分钟\\d\\d秒"));
		assertEquals("no raw milliseconds left on the card", View.GONE, main.findViewById(R.id.tvNum).getVisibility());
		text(main, "领取");

		// discounts: original and discount price in 书豆; a tap opens the book
		text(main, "五折特惠");
		text(main, "八折好书");
		// Child 1 is the first discount section; discountBooks(0) gives its book ids in grid
		// order.
		GridView half = (GridView) main.getChildAt(1).findViewById(R.id.gridview);
		String[] halfIds = StoreFixtures.discountBooks(0);
		assertEquals(halfIds.length, half.getAdapter().getCount());
		Book first = Data.get().book(halfIds[0]);
		View cell = half.getAdapter().getView(0, null, half);
		assertEquals(first.price + "书豆", ((TextView) cell.findViewById(R.id.TvOprice)).getText().toString());
		// The discount price text begins with half the original price followed by "书豆".
		assertTrue(((TextView) cell.findViewById(R.id.TvDprice)).getText().toString().startsWith(first.price / 2 + "书豆"));
		tapRow(half, first.name);
		opened(host, BookInfoActivity.class, "bookId", first.id);
		// Opening a book from this screen sets the application's static cc to the special-price
		// constant.
		assertEquals(Constant.CC_SPECIAL_PRICE, PocketreadingApplication.cc);
		back(host, BookSpecialPriceActivity.class);

		// the free list: its books, and "更多" to the free label's column
		text(main, "限时免费");
		Book free = null;
		// Keeps the last limit-free book; the stub needs at least one, or the tap below fails on a
		// null book.
		for (Book b : Data.get().allBooks()) {
			if (b.limitFree) {
				free = b;
			}
		}
		tapText(main, free.name);
		opened(host, BookInfoActivity.class, "bookId", free.id);
		back(host, BookSpecialPriceActivity.class);
		// Child 3 is the free list; its "更多" opens the column for label 401.
		tap(main.getChildAt(3).findViewById(R.id.channel_more_btn));
		opened(host, TestViewPagerActivity.class, "labelId", "401");
		back(host, BookSpecialPriceActivity.class);

		// "阅读" opens the book in the reader
		tap(main.findViewById(R.id.tvRead));
		opened(host, TurnPageActivity.class, "bookId", PRICE_BOOK);
		back(host, BookSpecialPriceActivity.class);

		// "领取" collects the book onto the bookshelf, opens it, and then shows it as collected
		tap(main.findViewById(R.id.tvGet));
		// The toast is read right after the tap, so it must be raised synchronously by the tap.
		assertEquals("已领取", ShadowToast.getTextOfLatestToast());
		opened(host, TurnPageActivity.class, "bookId", PRICE_BOOK);
		// The bookshelf row is written after the tap, so the database is polled for up to twenty
		// seconds.
		assertTrue("the book is on the bookshelf", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new DaoColumn(host.app, BookColumn.class).queryById(PRICE_BOOK) != null;
			}
		}, 20000));
		back(host, BookSpecialPriceActivity.class);
		// Back on the price screen the button reads "已收藏", and a second tap only gives the
		// already-collected toast.
		assertEquals("已收藏", ((TextView) main.findViewById(R.id.tvGet)).getText().toString());
		tap(main.findViewById(R.id.tvGet));
		assertEquals("已经领取,请到书架阅读", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCountdownGoesOnPastItsFiveMinuteMarkAndAnEndedOfferRefusesTheBook() {
		StoreFixtures.setPriceBook(PRICE_BOOK);
		// An end time in the past makes the offer already ended when the screen loads.
		StoreFixtures.setPriceEnd("2015-01-01 00:00:00");
		AppHost host = host();
		host.start(new Intent(host.app, BookSpecialPriceActivity.class));
		BookSpecialPriceActivity prices = host.waitFor(BookSpecialPriceActivity.class, 10000);
		LinearLayout main = (LinearLayout) prices.findViewById(R.id.bookstore_main_id);
		waitForChildren(host, main, 4);

		// an offer that has ended: the countdown stands at zero, and the book is refused
		CustomDigitalClock clock = (CustomDigitalClock) main.findViewById(R.id.time);
		// An ended offer shows the clock as "00:00:00", a different format from the running
		// countdown.
		assertEquals("00:00:00", clock.getText().toString());
		assertEquals("已过时", ((TextView) main.findViewById(R.id.tvGet)).getText().toString());
		tap(main.findViewById(R.id.tvRead));
		assertEquals("已经过时，无法阅读", ShadowToast.getTextOfLatestToast());
		tap(main.findViewById(R.id.tvGet));
		assertEquals("已经过时，无法领取", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof BookSpecialPriceActivity);

		// a countdown that ticks at five minutes before its end (the clock's listener hook) goes on
		clock.setEndTime((System.currentTimeMillis() / 1000 + 5 * 60) * 1000 + 999);
		ViewGroup row = (ViewGroup) clock.getParent();
		int at = row.indexOfChild(clock);
		// The clock is detached and reattached at its old index so it is attached anew after
		// setEndTime. The test relies on this to get it ticking toward the new end.
		row.removeView(clock);
		row.addView(clock, at);
		// Either 05:00 or 04:59, depending on how much of the current second has passed.
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("0天00小时0(5分钟00|4分钟59)秒"));
		final CustomDigitalClock ticking = clock;
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// Reaching 4:50 to 4:58 proves the countdown went on past its five-minute tick.
				return ticking.getText().toString().matches("0天00小时04分钟5[0-8]秒");
			}
		}, 10000));
	}
}
