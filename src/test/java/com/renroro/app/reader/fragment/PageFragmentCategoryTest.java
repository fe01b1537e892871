/*
 * Tests the category tab against the stub server. The first test starts offline to see the retry
 * panel, then loads the sections and checks where each top label, recommendation, hot label and
 * channel label leads. The second test adds 25 books under one label and pages through that
 * label's column. The "排行" label needs rank ids, which are filled in once the store tab has
 * loaded, so the first test clears BusinessUtil's static arrays and loads the store between its
 * two taps on that label. The labels and labelAt helpers read a grid's cells by asking its adapter
 * to draw them.
 */
package com.renroro.app.reader.fragment;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_CATEGORY;
import static com.renroro.app.reader.ui.StoreTestSupport.TAB_STORE;
import static com.renroro.app.reader.ui.StoreTestSupport.addBooks;
import static com.renroro.app.reader.ui.StoreTestSupport.around;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.pageList;
import static com.renroro.app.reader.ui.StoreTestSupport.scrollToEnd;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.tapRow;
import static com.renroro.app.reader.ui.StoreTestSupport.tapText;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static com.renroro.app.reader.ui.StoreTestSupport.texts;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.BusinessUtil;

import stubserver.Book;
import stubserver.Data;
import stubserver.StoreFixtures;

/** The category tab: its sections, the hot labels' refresh, each label's target, and a label's column. */
@RunWith(AppTestRunner.class)
public class PageFragmentCategoryTest {

	/**
	 * Resets the stub server's shared Data after each test, since the second test adds 25 books to
	 * it.
	 */
	@After
	public void resetServer() {
		Data.reset();
	}

	@Test
	public void theCategoriesShowTheirSectionsAndEachLabelOpensItsTarget() {
		// These rank arrays are static, so a value left by an earlier test would let "排行" open at
		// once; clearing them makes the first tap show the waiting toast instead.
		BusinessUtil.rankDataIdArr = null;
		BusinessUtil.rankDataTypeArr = null;
		AppHost host = host();
		// Being offline from the start leaves the tab with no saved copy, so it shows its retry
		// panel.
		host.setNetwork(false);
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_CATEGORY);
		LinearLayout main = (LinearLayout) home.findViewById(R.id.bookcategory_main_id);
		View page = around(main, R.id.title_name);

		// offline without a copy: the retry panel, whose "去书架" goes back to the bookshelf tab
		assertTrue(page.findViewById(R.id.llError).isShown());
		ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
		// "去书架" turns the home pager to item 0, the bookshelf; the pump lets the switch take
		// effect before the check.
		tap(page.findViewById(R.id.btnGo2BookShelf));
		host.pump(300);
		assertEquals(0, tabs.getCurrentItem());

		// The retry tap moved the pager to the bookshelf, so the category tab is selected again
		// before retrying with the network on.
		host.setNetwork(true);
		tab(host, home, TAB_CATEGORY);
		tap(page.findViewById(R.id.btnRetry));
		// top labels, recommendations, hot labels, three channels
		waitForChildren(host, main, 6);
		assertFalse(page.findViewById(R.id.llError).isShown());
		assertEquals("分类", ((TextView) page.findViewById(R.id.title_name)).getText().toString());

		// top labels: channels, ranks (once the store has given its ranks), special prices
		tapText(main, "女生");
		BookChannelActivity channel = opened(host, BookChannelActivity.class, "channelId", "2");
		assertEquals("女生", ((TextView) channel.findViewById(R.id.title_edit)).getText().toString());
		back(host, HomeFramentActivity.class);
		// The rank ids are still null at this point, so the tap only shows the waiting toast and
		// the home screen stays on top.
		tapText(main, "排行");
		host.pump(300);
		assertEquals("获取数据中，请稍等", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof HomeFramentActivity);
		// Loading the store's eight sections supplies the rank ids, so the next "排行" tap opens the
		// rank page at id "1" with four rank types.
		tab(host, home, TAB_STORE);
		View store = around(home.findViewById(R.id.bookstore_main_id), R.id.llError);
		tap(store.findViewById(R.id.btnRetry));
		waitForChildren(host, (ViewGroup) home.findViewById(R.id.bookstore_main_id), 8);
		tab(host, home, TAB_CATEGORY);
		tapText(main, "排行");
		RankViewPagerActivity rank = opened(host, RankViewPagerActivity.class, "rankDataId", "1");
		assertEquals(4, rank.getIntent().getStringArrayExtra("rankDataTypeArr").length);
		back(host, HomeFramentActivity.class);
		tapText(main, "特价");
		opened(host, BookSpecialPriceActivity.class, null, null);
		back(host, HomeFramentActivity.class);

		// recommendations: a book or a special
		GridView recommended = (GridView) main.getChildAt(1).findViewById(R.id.gridview);
		// In the fixtures, position 0 of the recommendations is a book and position 1 is a
		// special.
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		opened(host, BookInfoActivity.class, "bookId", "31912669");
		back(host, HomeFramentActivity.class);
		recommended.performItemClick(recommended.getChildAt(1), 1, 1);
		opened(host, BookSpecialInfoActivity.class, "specialId", "2");
		back(host, HomeFramentActivity.class);

		// hot labels: "换一批" shows the next labels, and a tap opens the label it shows
		final GridView hot = (GridView) main.getChildAt(2).findViewById(R.id.gridview);
		text(main, "热门标签");
		// The hot label grid shows six labels at a time.
		assertEquals(6, hot.getAdapter().getCount());
		String top = labelAt(hot, 0);
		tapRow(hot, top);
		opened(host, TestViewPagerActivity.class, "labelId", StoreFixtures.labelId(top));
		back(host, HomeFramentActivity.class);
		// Runs two turns of "换一批". Each turn snapshots the six shown labels and waits until the
		// first cell shows one outside that snapshot; runUntil gives false after 10 seconds, and
		// that fails the assertion.
		for (int turn = 0; turn < 2; turn++) {
			final List<String> shown = labels(hot);
			tap(main.getChildAt(2).findViewById(R.id.fresh_btn));
			assertTrue("换一批 " + turn + " brings labels not shown", host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return !shown.contains(labelAt(hot, 0));
				}
			}, 10000));
		}
		// Stepping by 5 over six positions taps 0 and 5, the first and last cells. Each cell is
		// drawn fresh by the adapter and passed to performItemClick.
		for (int i = 0; i < hot.getAdapter().getCount(); i += 5) {
			String shown = labelAt(hot, i);
			hot.performItemClick(hot.getAdapter().getView(i, null, hot), i, i);
			opened(host, TestViewPagerActivity.class, "labelId", StoreFixtures.labelId(shown));
			back(host, HomeFramentActivity.class);
		}

		// channel sections: their labels, three a row, each opening its label's column
		text(main, "女生频道");
		// "医术" can match more than one view in main, so the last match is tapped.
		List<TextView> medicine = texts(main, "医术");
		tap(medicine.get(medicine.size() - 1));
		opened(host, TestViewPagerActivity.class, "labelId", StoreFixtures.labelId("医术"));
		back(host, HomeFramentActivity.class);
	}

	/**
	 * Collects each of the grid's labels in adapter order through labelAt; it serves as the
	 * snapshot taken before a "换一批" tap.
	 */
	private static List<String> labels(GridView grid) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			list.add(labelAt(grid, i));
		}
		return list;
	}

	/**
	 * Passes no recycled view, so the adapter builds a new cell for the position; in this grid the
	 * R.id.ItemImage view holds the label's text.
	 */
	private static String labelAt(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.ItemImage)).getText().toString();
	}

	@Test
	public void aLabelsColumnListsItsBooksAndLoadsTwentyMoreOnScrolling() {
		// Runs before the app starts, so the first load already sees these books; 25 extra books
		// give the label more than one page of 20.
		List<Book> extra = addBooks(25, "1", StoreFixtures.labelId("玄幻"));
		AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_CATEGORY);
		LinearLayout main = (LinearLayout) home.findViewById(R.id.bookcategory_main_id);
		waitForChildren(host, main, 6);
		List<TextView> fantasy = texts(main, "玄幻");
		tap(fantasy.get(fantasy.size() - 1));
		TestViewPagerActivity column = opened(host, TestViewPagerActivity.class, "labelId", StoreFixtures.labelId("玄幻"));

		// the first page: the label's twenty most read books; the last one is further down
		final ListView hot = pageList(host, (ViewPager) column.findViewById(R.id.pager), 0, 20);
		assertEquals("玄幻", ((TextView) column.findViewById(R.id.tvTitleInfo)).getText().toString());
		// The adapter counts one row beyond the books, so the book count is getCount() minus one.
		assertEquals(20, hot.getAdapter().getCount() - 1);
		// Scrolling to the end asks for the next page. The wait ends when the list holds every
		// book with the label: with 20 on the first page and, say, 33 in all, the count goes from
		// 21 to 34.
		scrollToEnd(host, hot);
		final int all = Data.get().withLabel(StoreFixtures.labelId("玄幻")).size();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return hot.getAdapter().getCount() - 1 == all;
			}
		}, 10000));
		// a short page ends the paging
		scrollToEnd(host, hot);
		assertEquals(all, hot.getAdapter().getCount() - 1);
		text(hot, "已经到底了");

		// The last added book is found by name in the loaded rows; back must land on the column,
		// not the home screen.
		Book last = extra.get(extra.size() - 1);
		tapRow(hot, last.name);
		opened(host, BookInfoActivity.class, "bookId", last.id);
		back(host, TestViewPagerActivity.class);

		// the finished books' page is shorter than a page from the start: it ends at once
		assertEquals("最新", ((TextView) column.findViewById(R.id.tvLable2)).getText().toString());
		// Tapping tvLable3 turns the column's pager to page 2, the finished books.
		tap(column.findViewById(R.id.tvLable3));
		assertEquals(2, ((ViewPager) column.findViewById(R.id.pager)).getCurrentItem());
		// Counts the label's finished books on the stub server; pageList waits for that many rows
		// on page 2.
		int done = 0;
		for (Book b : Data.get().withLabel(StoreFixtures.labelId("玄幻"))) {
			done += b.finished() ? 1 : 0;
		}
		ListView finished = pageList(host, (ViewPager) column.findViewById(R.id.pager), 2, done);
		assertEquals(done, finished.getAdapter().getCount() - 1);
		text(finished, "已经到底了");
	}
}
