/*
 * Exercises the rank screen against the stub server, whose Data.ranked(rankId, page) gives the
 * expected book list for each rank and pager page. Page 0 is the week list, page 1 the month list
 * and page 2 the total list. Data.reset after each test drops the books a test added. The offline
 * test depends on its own first online load of rank "2" to leave a copy that the second, offline
 * opening can show.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_STORE;
import static com.renroro.app.reader.ui.StoreTestSupport.addBooks;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.pageList;
import static com.renroro.app.reader.ui.StoreTestSupport.scrollToEnd;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.tapRow;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Book;
import stubserver.Data;

/** The ranks: choosing a rank, its week/month/total pages, twenty more on scrolling, offline. */
@RunWith(AppTestRunner.class)
public class RankViewPagerActivityTest {

	/**
	 * openRank passes this array both as the rank ids and as the rank types.
	 */
	private static final String[] IDS = { "1", "2", "3", "4" };

	@After
	public void resetServer() {
		Data.reset();
	}

	@Test
	public void aRankShowsItsWeekMonthAndTotalPagesAndLoadsTwentyMoreOnScrolling() {
		// Adds 25 books, more than the 20 a page shows first, so scrolling has a second load to
		// make.
		addBooks(25, "1", "101");
		AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_STORE);
		LinearLayout store = (LinearLayout) home.findViewById(R.id.bookstore_main_id);
		// The store must have laid out its 8 sections before the more_rank entry can be tapped.
		waitForChildren(host, store, 8);
		tap(store.findViewById(R.id.more_rank));
		// opened also checks that the activity was started with rankDataId "1".
		RankViewPagerActivity rank = opened(host, RankViewPagerActivity.class, "rankDataId", "1");
		ViewPager pager = (ViewPager) rank.findViewById(R.id.pager);

		// the boys' rank, its first page the week's twenty most read
		Spinner ranks = (Spinner) rank.findViewById(R.id.spinnermap);
		assertEquals(4, ranks.getCount());
		assertEquals("男生榜单", ranks.getSelectedItem());
		final List<Book> week = Data.get().ranked("1", 0);
		// Waits until page 0 holds its first 20 rows.
		final ListView weekList = pageList(host, pager, 0, 20);
		text(rank.findViewById(R.id.tvLable1), "周榜");
		text(rank.findViewById(R.id.tvLable3), "总榜");
		text(weekList, week.get(0).name);
		// The first scroll loads the rest of the week list; the second reaches the end, where the
		// adapter holds week.size() + 1 rows, the extra one being the "已经到底了" footer.
		scrollToEnd(host, weekList);
		pageList(host, pager, 0, week.size());
		scrollToEnd(host, weekList);
		assertEquals(week.size(), weekList.getAdapter().getCount() - 1);
		text(weekList, "已经到底了");
		// Tapping the last row must open the info page of exactly that book, checked by its bookId
		// extra.
		tapRow(weekList, week.get(week.size() - 1).name);
		opened(host, BookInfoActivity.class, "bookId", week.get(week.size() - 1).id);
		back(host, RankViewPagerActivity.class);

		// the total page
		tap(rank.findViewById(R.id.tvLable3));
		// The total label selects pager item 2.
		assertEquals(2, pager.getCurrentItem());
		ListView total = pageList(host, pager, 2, 20);
		text(total, Data.get().ranked("1", 2).get(0).name);

		// another rank chosen in the spinner: the girls' books
		ranks.setSelection(1);
		List<Book> girls = Data.get().ranked("2", 0);
		ListView girlsWeek = pageList(host, pager, 0, girls.size());
		text(girlsWeek, girls.get(0).name);
		assertEquals(Constant.CC_RANK_WOMAN, PocketreadingApplication.cc);
		text(girlsWeek, "已经到底了");

		tap(rank.findViewById(R.id.ibBack));
		host.waitFor(HomeFramentActivity.class, 10000);
	}

	@Test
	public void offlineARankShowsTheCopyOfItsLastLoadOrTheRetryPanel() {
		AppHost host = host();
		// This online load of rank "2" fills its month page, leaving the copy that is shown
		// offline below.
		RankViewPagerActivity rank = openRank(host, "2");
		List<Book> girls = Data.get().ranked("2", 1);
		pageList(host, (ViewPager) rank.findViewById(R.id.pager), 1, girls.size());
		rank.finish();
		host.pump(300);

		host.setNetwork(false);
		rank = openRank(host, "2");
		assertEquals("获取失败，请检查网络", ShadowToast.getTextOfLatestToast());
		ListView month = pageList(host, (ViewPager) rank.findViewById(R.id.pager), 1, girls.size());
		text(month, girls.get(0).name);
		assertEquals("月榜", ((TextView) rank.findViewById(R.id.tvLable2)).getText().toString());
		// With the copy shown, the retry panel stays hidden even though the load failed.
		assertFalse(rank.findViewById(R.id.llError).isShown());
		rank.finish();
		host.pump(300);

		// Rank "3" was never loaded online, so it has no copy and shows the retry panel.
		rank = openRank(host, "3");
		assertTrue(rank.findViewById(R.id.llError).isShown());
	}

	/**
	 * Opens a rank directly by intent rather than through the store, then gives the activity 500
	 * ms to load.
	 */
	private static RankViewPagerActivity openRank(AppHost host, String id) {
		Intent intent = new Intent(host.app, RankViewPagerActivity.class);
		intent.putExtra("rankDataId", id);
		intent.putExtra("rankDataIdArr", IDS);
		intent.putExtra("rankDataTypeArr", IDS);
		host.start(intent);
		RankViewPagerActivity rank = host.waitFor(RankViewPagerActivity.class, 10000);
		host.pump(500);
		return rank;
	}
}
