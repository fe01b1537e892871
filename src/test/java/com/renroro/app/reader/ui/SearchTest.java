package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.view.KeywordsFlow;

import stubserver.Book;
import stubserver.Data;
import stubserver.LocalServer;

/** Searching for books: the search page, suggestions, the results, the old search screen. */
@RunWith(AppTestRunner.class)
public class SearchTest {

	// ---- the jobs, from the app's start

	@Test
	public void searchPageFloatsTheHotWordsRefreshesThemAndSearchesATappedOne() {
		final AppHost host = new AppHost();
		final SearchPageActivity page = openSearchPage(host, 1, R.id.bookstore_main_id);
		final KeywordsFlow cloud = (KeywordsFlow) page.findViewById(R.id.keywordsFlow);
		final LinearLayout top = (LinearLayout) page.findViewById(R.id.llContainer);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return cloud.getChildCount() == 10 && top.getChildCount() == 10;
			}
		}, 20000));
		List<String> hot = hotWords();
		List<String> first = words(cloud);
		assertTrue(first.toString(), hot.containsAll(first));
		assertTrue(host.visibleTexts().contains("大家都在搜"));
		assertEquals("1", ((TextView) top.getChildAt(0).findViewById(R.id.tvIndex)).getText().toString());

		// 换一换 brings words that were not shown.
		page.findViewById(R.id.llKeysRefresh).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return "刷新成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		List<String> second = words(cloud);
		assertEquals(10, second.size());
		assertTrue(hot.containsAll(second));
		assertFalse(second + " after " + first, first.containsAll(second));

		// A tapped word is searched.
		String word = second.contains("神医") ? "神医" : "狂尊";
		wordView(cloud, word).performClick();
		SearchResultListActivity results = host.waitFor(SearchResultListActivity.class, 5000);
		assertEquals(word, results.getIntent().getStringExtra("searchKey"));
		List<String> expected = "神医".equals(word) ? Arrays.asList("帝凰之神医弃妃", "全能神医") : Arrays.asList("狂尊");
		assertEquals(expected, waitForResults(host, results, expected.size()));

		// Back on the search page, the box offers the earlier searches.
		back(host, results);
		AutoCompleteTextView box = (AutoCompleteTextView) page.findViewById(R.id.actInput);
		List<String> history = waitForDropDown(host, box);
		assertEquals(word, history.get(history.size() - 1));
	}

	@Test
	public void typingOffersSuggestionsAndAChosenOneIsSearched() {
		AppHost host = new AppHost();
		SearchPageActivity page = openSearchPage(host, 2, R.id.bookcategory_main_id);
		AutoCompleteTextView box = (AutoCompleteTextView) page.findViewById(R.id.actInput);
		box.setText("武");
		// Names, authors and hot words that start with what was typed.
		assertEquals(Arrays.asList("武神风暴", "武神"), waitForDropDown(host, box));

		box.setListSelection(0);
		box.performCompletion();
		SearchResultListActivity results = host.waitFor(SearchResultListActivity.class, 5000);
		assertEquals("武神风暴", results.getIntent().getStringExtra("searchKey"));
		assertEquals(Arrays.asList("武神风暴"), waitForResults(host, results, 1));
	}

	@Test
	public void resultsComeFiveAPageOpenABookAndANewSearchReplacesThem() {
		AppHost host = new AppHost();
		List<Book> extra = addBooks("神之一", "神之二", "神之三");
		try {
			SearchPageActivity page = openSearchPage(host, 1, R.id.bookstore_main_id);
			((AutoCompleteTextView) page.findViewById(R.id.actInput)).setText("神");
			page.findViewById(R.id.ibSearch).performClick();
			SearchResultListActivity results = host.waitFor(SearchResultListActivity.class, 5000);
			List<String> five = Arrays.asList("武神风暴", "帝凰之神医弃妃", "星戒", "女总裁的神级保镖", "全能神医");
			assertEquals(five, waitForResults(host, results, 5));
			assertFalse(host.visibleTexts().contains("已经到底了"));
			// Scrolling to the end brings the next page.
			ListView lv = (ListView) results.findViewById(R.id.lv);
			lv.setSelection(lv.getCount() - 1);
			List<String> all = new ArrayList<String>(five);
			all.addAll(Arrays.asList("神之一", "神之二", "神之三"));
			assertEquals(all, waitForResults(host, results, 8));
			assertTrue(host.visibleTexts().contains("已经到底了"));
			// The end row under the last book opens nothing.
			lv.performItemClick(null, 8, 8);

			// A book opens its detail page.
			lv.setSelection(0);
			host.pump(100);
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			BookInfoActivity info = host.waitFor(BookInfoActivity.class, 5000);
			assertEquals("31912669", info.getIntent().getStringExtra("bookId"));
			info.finish();
			host.waitFor(SearchResultListActivity.class, 5000);

			// A new search from the results' own box replaces the list.
			AutoCompleteTextView box = (AutoCompleteTextView) results.findViewById(R.id.actInput);
			box.setText("妃");
			results.findViewById(R.id.ibSearch).performClick();
			assertEquals(Arrays.asList("帝凰之神医弃妃", "相门庶女：弃妃有毒"), waitForResults(host, results, 2));

			// An empty box is refused; the list stays.
			box.setText("  ");
			results.findViewById(R.id.ibSearch).performClick();
			assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
			host.pump(300);
			assertEquals(2, names(lv).size());

			// No match shows the empty view.
			box.setText("没有这本书");
			results.findViewById(R.id.ibSearch).performClick();
			final View empty = results.findViewById(R.id.rlEmpty);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return empty.getVisibility() == View.VISIBLE;
				}
			}, 10000));
			assertEquals(View.GONE, lv.getVisibility());
		} finally {
			removeBooks(extra);
		}
	}

	@Test
	public void oldSearchScreenFloatsTheServersWordsAndSearchesOne() {
		AppHost host = new AppHost();
		host.home();
		// The old web store's search tab. Nothing in the app starts that store any more, and its
		// TabHost of embedded activities does not run under Robolectric: the tab's activity is
		// started as the store starts it, with the tab's page as baseUrl.
		host.start(new Intent(host.app, SearchBookActivity.class).putExtra("baseUrl",
				"http://reader.app.example/android/book/search.jsp"));
		SearchBookActivity search = host.waitFor(SearchBookActivity.class, 5000);
		final KeywordsFlow cloud = (KeywordsFlow) search.findViewById(R.id.keywordsFlow);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return cloud.getChildCount() == 10 && hotWords().containsAll(words(cloud));
			}
		}, 15000));

		// A word is searched: the result page of the server is loaded for it.
		String word = words(cloud).get(0);
		wordView(cloud, word).performClick();
		host.pump(100);
		assertEquals(1, ((ViewFlipper) search.findViewById(R.id.content)).getDisplayedChild());
		WebView web = (WebView) search.findViewById(R.id.web_content_data);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("/android/book/search_list.jsp", page.getPath());
		assertEquals(word, page.getQueryParameter("search"));

		// Typed words go whole, whatever they hold.
		((AutoCompleteTextView) search.findViewById(R.id.search_ed)).setText("A&B #1");
		search.findViewById(R.id.search_btn).performClick();
		host.pump(100);
		assertEquals("A&B #1", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("search"));
	}

	// ---- the rules they rest on

	@Test
	public void theHistoryKeepsEverySearchInTheOrderMadeAndAnEmptyBoxIsNotSearched() {
		AppHost host = new AppHost();
		host.start(new Intent(host.app, SearchPageActivity.class));
		SearchPageActivity page = host.waitFor(SearchPageActivity.class, 5000);
		focus(host);
		AutoCompleteTextView box = (AutoCompleteTextView) page.findViewById(R.id.actInput);
		box.requestFocus();

		box.setText(" ");
		page.findViewById(R.id.ibSearch).performClick();
		host.pump(100);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof SearchPageActivity);

		String[] searches = { "武神", "狂尊", "武神" };
		for (int i = 0; i < searches.length; i++) {
			box.setText(searches[i]);
			page.findViewById(R.id.ibSearch).performClick();
			back(host, host.waitFor(SearchResultListActivity.class, 5000));
		}
		assertEquals(Arrays.asList(searches), waitForDropDown(host, box));
	}

	@Test
	public void aFailedFirstPageOffersRetryAndAShortPageEndsThePaging() {
		AppHost host = new AppHost();
		List<Book> extra = addBooks("神之一", "神之二");
		try {
			LocalServer.stop();
			try {
				host.start(new Intent(host.app, SearchResultListActivity.class).putExtra("searchKey", "神"));
				final SearchResultListActivity results = host.waitFor(SearchResultListActivity.class, 5000);
				assertTrue(host.runUntil(new AppHost.Condition() {
					public boolean done() {
						return results.findViewById(R.id.llError).getVisibility() == View.VISIBLE;
					}
				}, 15000));
				assertEquals("获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			} finally {
				LocalServer.start();
			}
			SearchResultListActivity results = host.top(SearchResultListActivity.class);
			results.findViewById(R.id.btnRetry).performClick();
			assertEquals(5, waitForResults(host, results, 5).size());

			// Five and then two: the short page is the last one asked for, even when more come later.
			ListView lv = (ListView) results.findViewById(R.id.lv);
			lv.setSelection(lv.getCount() - 1);
			assertEquals(7, waitForResults(host, results, 7).size());
			extra.addAll(addBooks("神之三"));
			lv.setSelection(0);
			host.pump(100);
			lv.setSelection(lv.getCount() - 1);
			host.pump(1500);
			assertEquals(7, names(lv).size());
			assertNotEquals(View.VISIBLE, results.findViewById(R.id.rlEmpty).getVisibility());
		} finally {
			removeBooks(extra);
		}
	}

	@Test
	public void offlineTheTopListComesFromTheCacheAndTheOldCloudFromItsOwnWords() {
		AppHost host = new AppHost();
		host.start(new Intent(host.app, SearchPageActivity.class));
		final SearchPageActivity online = host.waitFor(SearchPageActivity.class, 5000);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return ((LinearLayout) online.findViewById(R.id.llContainer)).getChildCount() == 10;
			}
		}, 20000));
		List<String> topNames = topNames(online);
		// The hot words of the server set how many words a cloud takes.
		assertEquals(10, KeywordsFlow.MAX);
		online.finish();
		host.pump(100);

		host.setNetwork(false);
		host.start(new Intent(host.app, SearchPageActivity.class));
		SearchPageActivity offline = host.waitFor(SearchPageActivity.class, 5000);
		host.pump(300);
		assertEquals("获取失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(topNames, topNames(offline));
		offline.finish();
		host.pump(100);

		// The old screen offline floats its own words, no more than it has.
		host.start(new Intent(host.app, SearchBookActivity.class).putExtra("baseUrl",
				"http://reader.app.example/android/book/search.jsp"));
		final KeywordsFlow cloud = (KeywordsFlow) host.waitFor(SearchBookActivity.class, 5000).findViewById(R.id.keywordsFlow);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return cloud.getChildCount() == KeywordsFlow.MAX;
			}
		}, 5000));
		assertTrue(Arrays.asList(SearchBookActivity.keywords).containsAll(words(cloud)));
	}

	// ---- helpers

	/** From home, the search button on the title bar of tab (1 store, 2 category) whose page root is rootId. */
	static SearchPageActivity openSearchPage(AppHost host, int tab, int rootId) {
		HomeFramentActivity home = host.home();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
		host.pump(300);
		View pageView = home.findViewById(rootId);
		while (!(pageView.getParent() instanceof ViewPager)) {
			pageView = (View) pageView.getParent();
		}
		pageView.findViewById(R.id.title_right).performClick();
		SearchPageActivity page = host.waitFor(SearchPageActivity.class, 5000);
		focus(host);
		// On the app's Android versions the box takes the focus when the page opens.
		page.findViewById(R.id.actInput).requestFocus();
		return page;
	}

	/**
	 * The window of the screen on top is shown and has the focus, as on a device: a box drops its
	 * list down only then (Robolectric reports the window gone and unfocused).
	 */
	static void focus(AppHost host) {
		View decor = host.top().getWindow().getDecorView();
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		host.stack.get(host.stack.size() - 1).windowFocusChanged(true);
		host.pump(0);
	}

	static void back(AppHost host, SearchResultListActivity results) {
		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(SearchPageActivity.class, 5000);
	}

	/** The items of the box's drop-down list, once it shows. */
	static List<String> waitForDropDown(AppHost host, final AutoCompleteTextView box) {
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return box.isPopupShowing();
			}
		}, 10000));
		return items(box.getAdapter());
	}

	static List<String> hotWords() {
		JsonArray a;
		try {
			a = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data/site.json")), "UTF-8"))
					.getAsJsonObject().getAsJsonArray("hotKeys");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) {
			out.add(a.get(i).getAsString());
		}
		return out;
	}

	static List<String> words(KeywordsFlow cloud) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			out.add(((TextView) cloud.getChildAt(i)).getText().toString());
		}
		return out;
	}

	static View wordView(KeywordsFlow cloud, String word) {
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (word.equals(((TextView) cloud.getChildAt(i)).getText().toString())) {
				return cloud.getChildAt(i);
			}
		}
		throw new AssertionError(word + " not in " + words(cloud));
	}

	static List<String> topNames(SearchPageActivity page) {
		LinearLayout top = (LinearLayout) page.findViewById(R.id.llContainer);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < top.getChildCount(); i++) {
			out.add(((TextView) top.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
		}
		return out;
	}

	static List<String> items(ListAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(String.valueOf(adapter.getItem(i)));
		}
		return out;
	}

	/** The book names of the result list (without its footer). */
	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((LabelColumnData.Book) a.getItem(i)).getBookName());
		}
		return out;
	}

	static List<String> waitForResults(AppHost host, SearchResultListActivity results, final int count) {
		final ListView lv = (ListView) results.findViewById(R.id.lv);
		assertTrue("results: " + names(lv), host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return lv.getVisibility() == View.VISIBLE && names(lv).size() == count;
			}
		}, 15000));
		host.pump(300);
		return names(lv);
	}

	/** Books the search finds by name, less read than every seeded book, in the order given. */
	static List<Book> addBooks(String... names) {
		List<Book> out = new ArrayList<Book>();
		Data d = Data.get();
		synchronized (d) {
			for (int i = 0; i < names.length; i++) {
				Book b = new Book();
				b.id = "490000" + (d.books.size() + 10);
				b.name = names[i];
				b.author = "测试作者";
				b.description = names[i];
				b.channel = "1";
				b.status = "1";
				b.sale = "3";
				b.clicks = new int[] { 100 - d.books.size(), 100 - d.books.size(), 100 - d.books.size() };
				b.updateTime = "2015-01-01 00:00:00";
				b.color = "#808080";
				d.books.put(b.id, b);
				out.add(b);
			}
		}
		return out;
	}

	static void removeBooks(List<Book> books) {
		Data d = Data.get();
		synchronized (d) {
			for (int i = 0; i < books.size(); i++) {
				d.books.remove(books.get(i).id);
			}
		}
	}
}
