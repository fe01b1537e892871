/*
 * Opens the 男生 channel from the store's channel block and checks its five modules in order: the
 * rolling banner, the boutique list, the label grid, the week, month and total ranks, and the
 * specials. After each tap, opened checks the extra on the started screen's intent, and back
 * returns to the channel page before the next module is tried. The expected books come from the
 * stub Data rankings of channel 1.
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
import static com.renroro.app.reader.ui.StoreTestSupport.texts;
import static com.renroro.app.reader.ui.StoreTestSupport.touch;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.view.RollViewPager;

import stubserver.Book;
import stubserver.Data;
import stubserver.StoreFixtures;

/** A channel page (男生), opened from the store's channel block. */
@RunWith(AppTestRunner.class)
public class BookChannelActivityTest {

	@Test
	public void aChannelPageShowsItsBannerBoutiqueLabelsRanksAndSpecials() {
		AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_STORE);
		LinearLayout store = (LinearLayout) home.findViewById(R.id.bookstore_main_id);
		// The store must hold 8 children before its channel block is used.
		waitForChildren(host, store, 8);
		tap(store.findViewById(R.id.channel_more_btn));
		// The channel page opens with channelId 1, shows 男生 in its title and sets
		// PocketreadingApplication.cc to Constant.CC_CHANNEL_MAN.
		BookChannelActivity channel = opened(host, BookChannelActivity.class, "channelId", "1");
		assertEquals("男生", ((TextView) channel.findViewById(R.id.title_edit)).getText().toString());
		assertEquals(Constant.CC_CHANNEL_MAN, PocketreadingApplication.cc);
		LinearLayout main = (LinearLayout) channel.findViewById(R.id.bookstore_main_id);
		// banner, boutique, labels, ranks, specials
		waitForChildren(host, main, 5);
		// This is channel 1's ranking at index 1, the month list; the banner and boutique books
		// are checked against it.
		List<Book> byMonth = Data.get().ranked("1", 1);

		// the banner rolls the channel's top books
		RollViewPager banner = (RollViewPager) ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0);
		// The RollViewPager is the first child of the viewPager container and holds 3 pages; after
		// moving to item 2, touching its first child must open byMonth.get(2), the third book of
		// the month.
		assertEquals(3, banner.getAdapter().getCount());
		banner.setCurrentItem(2);
		touch(banner.getChildAt(0));
		opened(host, BookInfoActivity.class, "bookId", byMonth.get(2).id);
		back(host, BookChannelActivity.class);

		// boutique: the channel's books of the month, the first two with covers, then text rows
		text(main, "精品推荐");
		// On a channel page the boutique block has no refresh button.
		assertTrue(main.findViewById(R.id.fresh_btn).getVisibility() == View.GONE);
		// Index 5 lies past the two entries with covers, so this taps one of the text rows.
		tapText(main, byMonth.get(5).name);
		opened(host, BookInfoActivity.class, "bookId", byMonth.get(5).id);
		back(host, BookChannelActivity.class);

		// labels of the channel, each opening its column
		GridView labels = (GridView) main.getChildAt(2).findViewById(R.id.gridview);
		// main's children follow the module order, so child 2 is the labels, 3 the ranks and 4 the
		// specials; the label grid holds 6 entries, and 历史 must open its column with that label's
		// id.
		assertEquals(6, labels.getAdapter().getCount());
		tapRow(labels, "历史");
		opened(host, TestViewPagerActivity.class, "labelId", StoreFixtures.labelId("历史"));
		back(host, BookChannelActivity.class);

		// ranks: week, month and total pages; "更多" opens this channel's rank alone
		text(main, "男生排行榜");
		// The ranks pager has three pages, for week, month and total, and tapping 月 selects index
		// 1.
		ViewPager ranks = (ViewPager) main.findViewById(R.id.pager2);
		assertEquals(3, ranks.getAdapter().getCount());
		tapText(main, "月");
		assertEquals(1, ranks.getCurrentItem());
		// The week's top book is found among every matching text in the ranks module, even while
		// the month page is current, and the first match is tapped.
		Book topOfWeek = Data.get().ranked("1", 0).get(0);
		List<TextView> rows = texts(main.getChildAt(3), topOfWeek.name);
		tap(rows.get(0));
		opened(host, BookInfoActivity.class, "bookId", topOfWeek.id);
		back(host, BookChannelActivity.class);
		// 更多 opens the rank screen for this channel alone: rankDataId 1 and an array holding only
		// 1.
		tap(main.findViewById(R.id.more_rank));
		RankViewPagerActivity rank = opened(host, RankViewPagerActivity.class, "rankDataId", "1");
		assertArrayEquals(new String[] { "1" }, rank.getIntent().getStringArrayExtra("rankDataIdArr"));
		back(host, BookChannelActivity.class);

		// specials holding books of the channel
		GridView specials = (GridView) main.getChildAt(4).findViewById(R.id.gridview);
		// The specials grid must not be empty, and its first item must open special 1.
		assertTrue(specials.getAdapter().getCount() > 0);
		specials.performItemClick(specials.getChildAt(0), 0, 0);
		opened(host, BookSpecialInfoActivity.class, "specialId", "1");
		back(host, BookChannelActivity.class);

		// the title bar's back closes the page
		tap(channel.findViewById(R.id.title_left));
		// The title bar's back must return to the home screen.
		host.waitFor(HomeFramentActivity.class, 10000);
	}
}
