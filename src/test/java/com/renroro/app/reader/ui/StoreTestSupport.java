package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Book;
import stubserver.Data;

/**
 * What the store's tests share: the home screen's tabs, finding a shown text and tapping the row
 * that holds it, waiting for a screen and going back, and extra books for the paging tests.
 */
public class StoreTestSupport {

	public static final int TAB_STORE = 1;
	public static final int TAB_CATEGORY = 2;
	public static final int TAB_PERSONAL = 3;

	/**
	 * The host for a store test, on a touch screen as a phone is (Robolectric starts without touch
	 * mode, in which a list keeps a selected row and scrolls it into view when its data changes).
	 */
	public static AppHost host() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return new AppHost();
	}

	/** Taps a tab of the home screen's bottom bar. */
	public static void tab(AppHost host, HomeFramentActivity home, int index) {
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tabs_rg);
		tabs.getChildAt(index).performClick();
		host.pump(300);
	}

	/** Runs until the view group holds at least n children (a screen's sections). */
	public static void waitForChildren(AppHost host, final ViewGroup group, final int n) {
		assertTrue("expected " + n + " sections, found " + group.getChildCount(), host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return group.getChildCount() >= n;
			}
		}, 20000));
		host.pump(300);
	}

	/** The nearest view around inner that holds a view with this id (a tab's own page). */
	public static View around(View inner, int id) {
		View v = inner;
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The first shown TextView under root whose text is exactly text. */
	public static TextView text(View root, String text) {
		List<TextView> all = texts(root, text);
		assertTrue("no text \"" + text + "\" on screen", all.size() > 0);
		return all.get(0);
	}

	public static List<TextView> texts(View root, String text) {
		List<TextView> out = new ArrayList<TextView>();
		collect(root, text, out);
		return out;
	}

	private static void collect(View v, String text, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), text, out);
			}
		}
	}

	/** Taps the view, or the nearest view around it that reacts to a tap (a row, a button). */
	public static void tap(View v) {
		View t = v;
		while (t != null && !t.hasOnClickListeners()) {
			t = t.getParent() instanceof View ? (View) t.getParent() : null;
		}
		assertNotNull("nothing to tap around " + v, t);
		t.performClick();
	}

	/** Taps the row that shows this text. */
	public static void tapText(View root, String text) {
		tap(text(root, text));
	}

	/** A finger pressed and lifted on the view (for views that read touches, as the banner does). */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The position of the adapter row whose view shows this text. */
	public static int rowWithText(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (row != null && texts(row, text).size() > 0) {
				return i;
			}
		}
		throw new AssertionError("no row shows \"" + text + "\"");
	}

	/** Taps the row of a list or grid that shows this text. */
	public static void tapRow(AdapterView<?> list, String text) {
		int p = rowWithText(list, text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Waits for a screen of this class on top, checks its string extra, and returns it. */
	public static <T extends Activity> T opened(AppHost host, Class<T> cls, String extra, String value) {
		T a = host.waitFor(cls, 10000);
		if (extra != null) {
			assertEquals(cls.getSimpleName() + " " + extra, value, a.getIntent().getStringExtra(extra));
		}
		return a;
	}

	/** Closes the screen on top, as the back key does, and waits for the one below. */
	public static <T extends Activity> T back(AppHost host, Class<T> below) {
		host.top().finish();
		return host.waitFor(below, 10000);
	}

	/** Scrolls a list to its last row (its footer), as a finger does, and lets it lay out. */
	public static void scrollToEnd(AppHost host, AbsListView list) {
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			host.pump(100);
		}
		host.pump(300);
	}

	/**
	 * The list of a pager's page (a rank's or a label column's page), once it shows this many
	 * books (its footer left out).
	 */
	public static ListView pageList(AppHost host, final ViewPager pager, final int page, final int books) {
		final ListView[] found = new ListView[1];
		assertTrue("page " + page + " with " + books + " books", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View child = pager.getChildAt(i);
					ListView lv = (ListView) child.findViewById(R.id.lv);
					if (lv != null && child.getLeft() == page * pager.getWidth() && lv.getAdapter() != null
							&& lv.getAdapter().getCount() - lv.getFooterViewsCount() == books) {
						found[0] = lv;
						return true;
					}
				}
				return false;
			}
		}, 10000));
		return found[0];
	}

	/** The id of the data set's book with this name. */
	public static String idOf(String name) {
		for (Book b : Data.get().allBooks()) {
			if (b.name.equals(name)) {
				return b.id;
			}
		}
		throw new AssertionError("no book " + name);
	}

	/**
	 * Adds n books of a channel with a label to the server's data (in memory only, until
	 * Data.reset()), so that lists are longer than one page. Their rank figures sit below the data
	 * set's own books, in the order of their numbers.
	 */
	public static List<Book> addBooks(int n, String channel, String label) {
		Data d = Data.get();
		List<Book> out = new ArrayList<Book>();
		synchronized (d) {
			for (int i = 1; i <= n; i++) {
				Book b = new Book();
				b.id = String.valueOf(50000000 + i);
				b.name = "测试书" + i;
				b.author = "作者" + i;
				b.description = "第" + i + "本测试书";
				b.channel = channel;
				b.labels.add(label);
				b.status = "2";
				b.sale = "3";
				b.clicks = new int[] { 100 - i, 100 - i, 100 - i };
				b.updateTime = "2020-01-01 00:00:00";
				b.color = "#808080";
				d.books.put(b.id, b);
				out.add(b);
			}
		}
		return out;
	}
}
