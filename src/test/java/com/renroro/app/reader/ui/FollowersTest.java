/*
 * Exercises a book's fans screen: the ranking page, the newest-rewards page and the grid of reward
 * amounts. A reward then fails while the stub billing is unpaid and succeeds once it is paid,
 * adding the user's row to both pages. A second test seeds twelve rewards for one book and scrolls
 * the ranking until paging stops. It then checks that the menu refresh shows and closes a loading
 * dialog and returns the list to the top. Data is reset before each test and the billing flag
 * cleared after, since both are static state shared with other tests.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Billing;
import stubserver.Data;

/** A book's fans: the ranking and the newest rewards, the amount grid, a reward (billing). */
@RunWith(AppTestRunner.class)
public class FollowersTest {

	private AppHost host;

	@Before
	public void setUp() {
		Data.reset();
		// a phone used by touch: a list keeps no selected row that would scroll it by itself
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// Billing.paid is static; left true, it would let later tests' rewards succeed.
		Billing.paid = false;
	}

	@Test
	public void fromTheDetailPageTheFansShowAndARewardIsUnpaidUnlessPaid() {
		SocialTestSupport.openBookFromStore(host, "武神风暴");
		SocialTestSupport.tapText(host, "粉丝榜");
		FollowersViewPagerActivity screen = host.waitFor(FollowersViewPagerActivity.class, 10000);
		final GridView grid = (GridView) screen.findViewById(R.id.gridview);
		ListView rank = page(screen, 0);
		ListView newest = page(screen, 1);
		waitRows(rank, 2);
		waitRows(newest, 2);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return grid.getChildCount() == 4;
			}
		}, 10000));
		assertEquals("10\n50\n100\n500\n", SocialTestSupport.texts(grid));
		assertEquals("1\nLV3\n夜读人\n打赏100书豆\n", SocialTestSupport.texts(rank.getChildAt(0)));
		assertEquals("2\nLV2\n书友小明\n打赏50书豆\n", SocialTestSupport.texts(rank.getChildAt(1)));
		screen.findViewById(R.id.tvLable2).performClick();
		host.pump(300);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("LV2\n书友小明\n2015-03-12\n打赏50书豆\n", SocialTestSupport.texts(newest.getChildAt(0)));

		// Grid item 1 is the second amount, 50, which the rows later show; the commit fails while
		// unpaid and the reward count stays at 3.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		screen.findViewById(R.id.tvCommit).performClick();
		waitToast("打赏失败，请稍后再试");
		assertEquals(3, Data.get().rewards.size());

		// The expected display name is the prefix followed by the stored user id.
		String me = "书友" + StorageUtils.getUserLoginInfo(host.app, "user_id");
		Billing.paid = true;
		screen.findViewById(R.id.tvCommit).performClick();
		waitToast("打赏成功");
		waitRows(rank, 3);
		waitRows(newest, 3);
		assertEquals("3\nLV2\n" + me + "\n打赏50书豆\n", SocialTestSupport.texts(rank.getChildAt(2)));
		assertEquals("LV2\n" + me + "\n刚刚\n打赏50书豆\n", SocialTestSupport.texts(newest.getChildAt(0)));
	}

	@Test
	public void moreOnScrollingUntilAShortPageAndTheRefreshClosesItsDialog() {
		Data d = Data.get();
		// Twelve rewards from distinct users with amounts 10 to 120 and times a minute apart, so
		// reward i ranks 13 − i: user 200012 with 120 is first and user 200001 with 10 is twelfth.
		for (int i = 1; i <= 12; i++) {
			Data.Reward r = new Data.Reward();
			r.bookId = "40010002";
			r.userId = String.valueOf(200000 + i);
			r.num = 10 * i;
			r.time = Data.now() - i * 60000L;
			d.rewards.add(r);
		}
		host.start(new Intent(host.app, FollowersViewPagerActivity.class).putExtra("bookId", "40010002"));
		FollowersViewPagerActivity screen = host.waitFor(FollowersViewPagerActivity.class, 10000);
		final ListView rank = page(screen, 0);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return SocialTestSupport.rows(rank) >= 5;
			}
		}, 10000));
		// At five rows a page the list grows 5, 10, 12; the loop scrolls at most four times and
		// stops once twelve rows show.
		for (int i = 0; i < 4 && SocialTestSupport.rows(rank) < 12; i++) { // five a page: 5, 10, then 2
			SocialTestSupport.scrollToEnd(host, rank);
			host.pump(1000);
		}
		assertEquals(12, SocialTestSupport.rows(rank));
		// One more scroll after the short last page must load nothing, and the footer reports the
		// end.
		SocialTestSupport.scrollToEnd(host, rank);
		host.pump(1000);
		assertEquals(12, SocialTestSupport.rows(rank));
		assertTrue(SocialTestSupport.texts(rank).contains("12\nLV1\n书友200001\n打赏10书豆\n"));
		assertEquals("已经到底了", SocialTestSupport.footerText(rank).getText().toString());

		// Menu item 1 triggers the refresh; its loading dialog is taken as the latest one shown.
		shadowOf(screen).clickMenuItem(1); // 刷新
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue("the refresh's loading dialog closes", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return !loading.isShowing();
			}
		}, 10000));
		assertEquals(0, rank.getFirstVisiblePosition());
		assertEquals("1\nLV3\n书友200012\n打赏120书豆\n", SocialTestSupport.texts(rank.getChildAt(0)));
	}

	// ---- helpers

	/** The list of page 0 (ranking) or 1 (newest rewards). */
	private ListView page(FollowersViewPagerActivity screen, int position) {
		// The pump lets the pager create its page fragments before they are looked up.
		host.pump(200);
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the
		// page's list is found without holding the adapter.
		int pagerId = screen.findViewById(R.id.pager).getId();
		return (ListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView().findViewById(R.id.lv);
	}

	private void waitRows(final ListView lv, final int n) {
		// On failure the message lists every visible text, showing what the screen held instead.
		assertTrue("expected " + n + " rows:\n" + host.visibleTexts(), host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return SocialTestSupport.rows(lv) == n;
			}
		}, 10000));
		// The extra pump lets the rows lay out after the count is reached, before their children
		// are read.
		host.pump(100);
	}

	private void waitToast(final String text) {
		// On failure the message names the latest toast found, for comparison with the expected
		// text.
		assertTrue("toast " + text + ", found " + ShadowToast.getTextOfLatestToast(), AccountSteps.toasted(host, text));
	}
}
