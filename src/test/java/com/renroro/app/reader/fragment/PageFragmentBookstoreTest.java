package com.renroro.app.reader.fragment;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_STORE;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.tapText;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static com.renroro.app.reader.ui.StoreTestSupport.texts;
import static com.renroro.app.reader.ui.StoreTestSupport.touch;
import static com.renroro.app.reader.ui.StoreTestSupport.waitForChildren;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.BookSpecialListActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.view.RollViewPager;

import stubserver.Book;
import stubserver.Data;
import stubserver.StoreFixtures;

/** The store tab: its sections from the server, where their items lead, refreshing, and offline. */
@RunWith(AppTestRunner.class)
public class PageFragmentBookstoreTest {

	@After
	public void resetServer() {
		Data.reset();
	}

	private static HomeFramentActivity storeTab(AppHost host) {
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_STORE);
		return home;
	}

	private static LinearLayout sections(AppHost host, HomeFramentActivity home) {
		LinearLayout main = (LinearLayout) home.findViewById(R.id.bookstore_main_id);
		// banner, boutique, promotion, three channels, ranks, specials
		waitForChildren(host, main, 8);
		return main;
	}

	@Test
	public void theStoreShowsEachKindOfSectionAndOpensWhatItsItemsPointAt() {
		AppHost host = host();
		HomeFramentActivity home = storeTab(host);
		LinearLayout main = sections(host, home);
		List<Book> byMonth = Data.get().ranked("", 1);

		// boutique: the three most read books of the month; a book opens its detail page
		text(main, "精品推荐");
		for (int i = 0; i < 3; i++) {
			text(main, byMonth.get(i).name);
		}
		PocketreadingApplication.cc = "";
		tapText(main, byMonth.get(1).name);
		opened(host, BookInfoActivity.class, "bookId", byMonth.get(1).id);
		assertEquals(Constant.CC_BOOK_STORE_INDEX, PocketreadingApplication.cc);
		back(host, HomeFramentActivity.class);

		// banners roll; a tap opens a book, a special or a web page as the banner's type says
		RollViewPager banner = (RollViewPager) ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0);
		assertEquals(4, banner.getAdapter().getCount());
		banner.setCurrentItem(0);
		touch(banner.getChildAt(0));
		opened(host, BookInfoActivity.class, "bookId", "31912669");
		back(host, HomeFramentActivity.class);
		banner.setCurrentItem(1);
		touch(banner.getChildAt(0));
		opened(host, BookSpecialInfoActivity.class, "specialId", "2");
		back(host, HomeFramentActivity.class);
		banner.setCurrentItem(3);
		touch(banner.getChildAt(0));
		opened(host, PersonalWebViewActivity.class, "url", "http://reader.example/android/new/signin.jsp");
		back(host, HomeFramentActivity.class);

		// promotion: three discounted books with their price, and "更多" to the special prices
		text(main, "特价专区");
		text(main, Data.get().book("32157212").name);
		tap(main.findViewById(R.id.pm02));
		opened(host, BookInfoActivity.class, "bookId", "35088559");
		back(host, HomeFramentActivity.class);
		tap(main.findViewById(R.id.more_sprice_btn));
		opened(host, BookSpecialPriceActivity.class, null, null);
		back(host, HomeFramentActivity.class);

		// channel blocks, each with its books and "更多" to its channel page
		View girls = text(main, "女生");
		text(main, Data.get().ranked("2", 1).get(0).name);
		View girlsBlock = (View) girls.getParent();
		while (girlsBlock.findViewById(R.id.channel_more_btn) == null) {
			girlsBlock = (View) girlsBlock.getParent();
		}
		tap(girlsBlock.findViewById(R.id.channel_more_btn));
		opened(host, BookChannelActivity.class, "channelId", "2");
		back(host, HomeFramentActivity.class);

		// ranks: 男生/女生/出版/完本; a label turns the page, "更多" opens the rank of that page
		for (String label : new String[] { "男生榜", "女生榜", "出版榜", "完本榜" }) {
			text(main, label);
		}
		tapText(main, "出版榜");
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager2)).getCurrentItem());
		tap(main.findViewById(R.id.more_rank));
		RankViewPagerActivity rank = opened(host, RankViewPagerActivity.class, "rankDataId", "3");
		assertEquals(4, rank.getIntent().getStringArrayExtra("rankDataIdArr").length);
		back(host, HomeFramentActivity.class);
		Book topOfPublished = Data.get().ranked("3", 2).get(0);
		tap(texts(main, topOfPublished.name).get(texts(main, topOfPublished.name).size() - 1));
		opened(host, BookInfoActivity.class, "bookId", topOfPublished.id);
		back(host, HomeFramentActivity.class);

		// specials: a grid of specials, and "更多" to the list of all of them
		GridView specials = (GridView) main.getChildAt(main.getChildCount() - 1).findViewById(R.id.gridview);
		assertEquals(StoreFixtures.specialCount(), specials.getAdapter().getCount());
		specials.performItemClick(specials.getChildAt(2), 2, 2);
		opened(host, BookSpecialInfoActivity.class, "specialId", "3");
		back(host, HomeFramentActivity.class);
		tap(main.findViewById(R.id.more_special_id));
		opened(host, BookSpecialListActivity.class, null, null);
		back(host, HomeFramentActivity.class);
	}

	@Test
	public void theStoreRefreshesAndOfflineShowsItsCachedCopyOrTheRetryPanel() {
		AppHost host = host();
		host.setNetwork(false);
		HomeFramentActivity home = storeTab(host);
		// offline without a cached copy: the retry panel
		View storeRoot = storeRoot(home);
		assertTrue(storeRoot.findViewById(R.id.llError).isShown());

		host.setNetwork(true);
		tap(storeRoot.findViewById(R.id.btnRetry));
		LinearLayout main = sections(host, home);
		assertTrue(!storeRoot.findViewById(R.id.llError).isShown());

		// "换一批" moves the boutique on to the next three books
		List<Book> byMonth = Data.get().ranked("", 1);
		text(main, byMonth.get(0).name);
		final ViewGroup boutique = (ViewGroup) main.findViewById(R.id.boutique_content);
		final String fourth = byMonth.get(3).name;
		tap(main.findViewById(R.id.fresh_btn));
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return texts(boutique, fourth).size() > 0;
			}
		}, 10000));
		text(boutique, byMonth.get(5).name);
		assertEquals(0, texts(boutique, byMonth.get(0).name).size());

		// the menu's "刷新书城" reloads the page from the server
		RoboMenu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("刷新书城", String.valueOf(menu.findItem(Menu.FIRST).getTitle()));
		final Book renamed = Data.get().book("32157212");
		renamed.name = "改过名的书";
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Menu.FIRST));
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return texts(storeRoot(host), renamed.name).size() > 0;
			}
		}, 10000);
		text(main, "改过名的书");

		// offline again after a new start: the copy saved by the last load shows, with a warning
		home.finish();
		host.pump(300);
		host.setNetwork(false);
		home = storeTab(host);
		main = sections(host, home);
		text(main, "改过名的书");
		assertTrue(!storeRoot(home).findViewById(R.id.llError).isShown());
		assertEquals("请检测网络", ShadowToast.getTextOfLatestToast());
	}

	private static View storeRoot(AppHost host) {
		return storeRoot((HomeFramentActivity) host.top());
	}

	/** The store tab's own view (the retry panel's ids repeat on the other tabs). */
	private static View storeRoot(HomeFramentActivity home) {
		View v = home.findViewById(R.id.bookstore_main_id);
		while (v.findViewById(R.id.llError) == null) {
			v = (View) v.getParent();
		}
		return v;
	}
}
