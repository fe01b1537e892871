package com.renroro.app.reader.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;

/** What the bookshelf's tests share: a clean start to the shelf, and taps on its grid and menus. */
public class ShelfTestSupport {

	/**
	 * Starts the app to the home screen and waits for the seeded shelf.
	 */
	public static AppHost startShelf() {
		final AppHost host = new AppHost();
		final HomeFramentActivity home = host.home();
		assertTrue("the seeded shelf", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return books(home).size() >= 10;
			}
		}, 20000));
		return host;
	}

	public static GridView grid(Activity home) {
		return (GridView) home.findViewById(R.id.shelf_list);
	}

	/** The books the grid shows, in its order. */
	public static List<BookColumn> books(Activity home) {
		List<BookColumn> list = new ArrayList<BookColumn>();
		ListAdapter a = grid(home).getAdapter();
		if (a != null) {
			for (int i = 0; i < a.getCount() - 1; i++) {
				list.add((BookColumn) a.getItem(i));
			}
		}
		return list;
	}

	public static int position(Activity home, String bookId) {
		List<BookColumn> list = books(home);
		for (int i = 0; i < list.size(); i++) {
			if (bookId.equals(list.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** The cell of this position as the grid's adapter draws it. */
	public static View cell(Activity home, int position) {
		GridView g = grid(home);
		return g.getAdapter().getView(position, null, g);
	}

	public static void tap(AppHost host, Activity home, int position) {
		GridView g = grid(home);
		g.performItemClick(cell(home, position), position, position);
		host.pump(200);
	}

	public static void longPress(AppHost host, Activity home, int position) {
		GridView g = grid(home);
		g.getOnItemLongClickListener().onItemLongClick(g, cell(home, position), position, position);
		host.pump(200);
	}

	public static PopupWindow popup(AppHost host) {
		return shadowOf(host.app).getLatestPopupWindow();
	}

	/** Opens the title bar's menu and taps one of its entries. */
	public static void menu(AppHost host, Activity home, int id) {
		home.findViewById(R.id.title_right).performClick();
		host.pump(100);
		PopupWindow menu = popup(host);
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(id).performClick();
		host.pump(200);
	}

	public static BookColumn row(AppHost host, String id) {
		return new DaoColumn(host.app, BookColumn.class).queryById(id);
	}
}
