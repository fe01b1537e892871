package com.renroro.app.reader.ui;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;
import stubserver.User;

/**
 * What the tests of the book detail page, its catalogue, downloads and purchases share: a clean start,
 * the store tab, the views that show a text, and the book's folder.
 */
public class BookTestSupport {

	/** 慢慢来 (local server data): sold by chapter, 5 chapters, 1-3 free, 4-5 at 3 书豆; not on the seeded shelf. */
	public static final String BOOK_ID = "40010003";
	public static final String BOOK_NAME = "慢慢来";

	/** 纸上山河: sold as a whole book (100 书豆, half price in a special), 5 chapters, 1-2 free. */
	public static final String WHOLE_BOOK_ID = "40010002";
	public static final String WHOLE_BOOK_NAME = "纸上山河";

	/** The app's start, then the store tab. */
	public static AppHost startInStore() {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		host.pump(300);
		return host;
	}

	/** A tap on the store's book of that name; waits for its detail page to load. */
	public static BookInfoActivity openBook(final AppHost host, final String title) {
		final View[] item = new View[1];
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				item[0] = findTappable(host.top().getWindow().getDecorView(), title);
				return item[0] != null;
			}
		}, 20000);
		assertNotNull("the store shows " + title, item[0]);
		item[0].performClick();
		final BookInfoActivity info = host.waitFor(BookInfoActivity.class, 10000);
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return findPrefix(info, "作者 : ") != null;
			}
		}, 20000);
		host.pump(300);
		return info;
	}

	/** The first shown view whose text equals text, or null. */
	public static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The tappable view (or tappable ancestor) of the first shown text view with that text that has one, or null. */
	public static View findTappable(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			View c = v;
			while (c != null && !c.hasOnClickListeners()) {
				c = c.getParent() instanceof View ? (View) c.getParent() : null;
			}
			return c;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findTappable(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The first shown text view of the activity whose text starts with prefix, or null. */
	public static TextView findPrefix(Activity a, String prefix) {
		return findPrefix(a.getWindow().getDecorView(), prefix);
	}

	public static TextView findPrefix(View v, String prefix) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView f = findPrefix(g.getChildAt(i), prefix);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The view itself when it takes taps, else its nearest ancestor that does. */
	public static View clickableParent(View v) {
		View c = v;
		while (c != null && !c.hasOnClickListeners()) {
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		assertNotNull("a tappable view around " + v, c);
		return c;
	}

	/** Taps the view that shows text (or its tappable ancestor) on the top activity. */
	public static void tapText(AppHost host, String text) {
		View v = find(host.top().getWindow().getDecorView(), text);
		assertNotNull("shown: " + text + " on " + host.describeTop() + "\n" + host.visibleTexts(), v);
		clickableParent(v).performClick();
		host.pump(200);
	}

	/** The chapter file the app keeps for chapter n (1-based) of the book. */
	public static File chapterFile(String bookId, int n) {
		return new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + n + ".kz");
	}

	/** The download button of the detail page, then the batch download page with its chapter list. */
	public static BookBatchDownActivity openBatch(final AppHost host, BookInfoActivity info) {
		info.findViewById(R.id.download_btn).performClick();
		final BookBatchDownActivity batch = host.waitFor(BookBatchDownActivity.class, 20000);
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return find(batch.getWindow().getDecorView(), "第1章-第5章") != null;
			}
		}, 10000);
		host.pump(300);
		return batch;
	}

	/** The list row (a direct child of a list) that shows text. */
	public static View row(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("a row shows " + text + "\n" + visible(a), v);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String visible(Activity a) {
		StringBuilder b = new StringBuilder();
		texts(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Ticks (or unticks) the chapter row of that name on the batch download page. */
	public static void tick(AppHost host, BookBatchDownActivity batch, String chapterName) {
		row(batch, chapterName).findViewById(R.id.title_right).performClick();
		host.pump(200);
	}

	/** The text on the batch page's bottom bar: the free bar, else the buy bar. */
	public static String bottomBar(BookBatchDownActivity batch) {
		if (batch.findViewById(R.id.buy_layout).isShown()) {
			return ((TextView) batch.findViewById(R.id.price)).getText().toString();
		}
		return ((TextView) batch.findViewById(R.id.deafult_tv)).getText().toString();
	}

	/** The mark each row of the catalogue list shows (免费, 已下载 or nothing for a paid chapter), in list order. */
	public static String catalogueMarks(CatalogueListActivity catalogue) {
		ListView lv = (ListView) catalogue.findViewById(R.id.lv);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View item = lv.getAdapter().getView(i, null, lv);
			b.append(((TextView) item.findViewById(R.id.tvCatalogueName)).getText()).append(':')
					.append(((TextView) item.findViewById(R.id.tvCatalogueType)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	/** Taps the detail page's catalogue block and waits for the chapter list. */
	public static CatalogueListActivity openCatalogue(final AppHost host) {
		tapText(host, "目录");
		final CatalogueListActivity catalogue = host.waitFor(CatalogueListActivity.class, 10000);
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				ListView lv = (ListView) catalogue.findViewById(R.id.lv);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() > 0;
			}
		}, 20000);
		host.pump(300);
		return catalogue;
	}

	/** The account the app registered or logged in, as the local server keeps it. */
	public static User user(AppHost host) {
		return Data.get().users.get(StorageUtils.getUserLoginInfo(host.app, "user_id"));
	}
}
