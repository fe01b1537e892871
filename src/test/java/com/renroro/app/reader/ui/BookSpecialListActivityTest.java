/*
 * Adds eight specials to the stub store: seven with one book each and one with twelve. The test
 * opens the specials list from the store tab's "more" button and pages through it. It expects ten
 * rows at first, every special after one scroll to the end, and the end footer after a second
 * scroll. It then opens the twelve-book special and checks its title, its description, ten books
 * and then twelve after scrolling, and that a book row opens its detail page.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_STORE;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.rowWithText;
import static com.renroro.app.reader.ui.StoreTestSupport.scrollToEnd;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.tapRow;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Book;
import stubserver.Data;
import stubserver.StoreFixtures;

/** The specials: the list, ten more on "load more", and one special's books. */
@RunWith(AppTestRunner.class)
public class BookSpecialListActivityTest {

	@After
	public void resetServer() {
		// Undoes the added specials after each test so they don't carry into the next.
		Data.reset();
	}

	@Test
	public void theSpecialsListTenAtATimeAndASpecialListsItsBooks() {
		List<Book> all = Data.get().allBooks();
		String[] twelve = new String[12];
		// Takes the first twelve stub books, so the stub must hold at least twelve.
		for (int i = 0; i < twelve.length; i++) {
			twelve[i] = all.get(i).id;
		}
		for (int i = 1; i <= 7; i++) {
			// Ids "11" to "17", each holding book i for i from 1 to 7; the twelve-book special
			// gets id "18".
			StoreFixtures.addSpecial(String.valueOf(10 + i), "专题" + i, all.get(i).id);
		}
		StoreFixtures.addSpecial("18", "十二本好书", twelve);
		// The expected total is read from the fixtures rather than assumed to be eight, since it
		// also counts specials seeded before this test.
		int specials = StoreFixtures.specialCount();

		final AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_STORE);
		LinearLayout store = (LinearLayout) home.findViewById(R.id.bookstore_main_id);
		// Waits for the store's eight sections before tapping its "more" button.
		waitForChildren(host, store, 8);
		tap(store.findViewById(R.id.more_special_id));
		BookSpecialListActivity list = opened(host, BookSpecialListActivity.class, null, null);
		assertEquals("专题", ((TextView) list.findViewById(R.id.title_edit)).getText().toString());

		// ten specials first, the rest on "load more", then the end
		final ListView specialList = (ListView) list.findViewById(R.id.mSpecialListView);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// The adapter is set only once data arrives, so the adapter is checked for null
				// before the rows are counted.
				return specialList.getAdapter() != null && books(specialList) == 10;
			}
		}, 10000));
		// One "load more" is expected to bring the list to every special, so the total must not
		// exceed twenty.
		scrollToEnd(host, specialList);
		assertEquals(specials, books(specialList));
		// A second scroll finds nothing more: the footer reads "已全部加载" and the count is unchanged.
		scrollToEnd(host, specialList);
		text(specialList, "已全部加载");
		assertEquals(specials, books(specialList));

		// a special: its title, its description above its books, ten books first
		rowWithText(specialList, "十二本好书");
		tapRow(specialList, "十二本好书");
		BookSpecialInfoActivity special = opened(host, BookSpecialInfoActivity.class, "specialId", "18");
		final ListView books = (ListView) special.findViewById(R.id.mSpecialListView);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return books.getAdapter() != null && books(books) == 10;
			}
		}, 10000));
		assertEquals("十二本好书", ((TextView) special.findViewById(R.id.title_edit)).getText().toString());
		text(books, "十二本好书的介绍");
		scrollToEnd(host, books);
		assertEquals(12, books(books));

		// a book opens its detail page
		Book last = Data.get().book(twelve[11]);
		tapRow(books, last.name);
		opened(host, BookInfoActivity.class, "bookId", last.id);
		back(host, BookSpecialInfoActivity.class);
	}

	/** Rows of the screen's own data (the list's header and footer left out). */
	private static int books(ListView list) {
		// Strips the list's header and footer rows from the adapter count. For example, ten data
		// rows with one header and one footer give an adapter count of 12, and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
