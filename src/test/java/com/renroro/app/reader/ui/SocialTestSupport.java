package com.renroro.app.reader.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.fragment.HomeFramentActivity;

/** Steps shared by the comment and fan-list tests: the way to a book's detail page, taps by text. */
class SocialTestSupport {

	/** From the app's start: the store tab, then the book of that name, to its detail page. */
	static BookInfoActivity openBookFromStore(AppHost host, String bookName) {
		HomeFramentActivity home = host.home();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tabs_rg);
		tabs.getChildAt(1).performClick();
		tapText(host, bookName);
		return host.waitFor(BookInfoActivity.class, 10000);
	}

	/** Waits until a shown view of the top screen has this text, then taps it (or its clickable parent). */
	static void tapText(final AppHost host, final String text) {
		final View[] found = new View[1];
		assertTrue("no \"" + text + "\" on " + host.describeTop() + ":\n" + host.visibleTexts(),
				host.runUntil(new AppHost.Condition() {
					public boolean done() {
						found[0] = findText(host.top().getWindow().getDecorView(), text);
						return found[0] != null;
					}
				}, 20000));
		View v = found[0];
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.pump(100);
	}

	static View findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views under v, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Rows of a list (without header and footer). */
	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of the list's loading footer (the last view of the list). */
	static TextView footerText(ListView lv) {
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return (TextView) footer.findViewById(R.id.loading_footer_text);
	}

	/** Scrolls the list to its last row, as a user's fling does. */
	static void scrollToEnd(AppHost host, ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		host.pump(200);
	}
}
