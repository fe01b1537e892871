package com.renroro.app.reader.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;

/**
 * What the reader's tests share: a clean start of the app (launcher, splash, guide, home), opening a
 * seeded book from the bookshelf, and taps on the reading page.
 */
public class ReaderTestSupport {

	/** A seeded book: chapters 1-3 free and bundled, 4-6 paid (local server data). */
	public static final String BOOK_ID = "35998235";

	/** Launches the app and runs it to the home screen (through the guide on a first run). */
	public static AppHost startHome() {
		AppHost host = new AppHost();
		host.home();
		return host;
	}

	/** Taps the book on the bookshelf and waits for the reader. */
	public static TurnPageActivity openFromShelf(AppHost host, String bookId) {
		Activity home = host.top();
		GridView shelf = (GridView) home.findViewById(R.id.shelf_list);
		assertNotNull("the bookshelf grid", shelf);
		ListAdapter adapter = shelf.getAdapter();
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item;
			try {
				item = adapter.getItem(i);
			} catch (IndexOutOfBoundsException theAddCell) {
				continue; // the cell after the last book
			}
			if (item instanceof BookColumn && bookId.equals(((BookColumn) item).getId())) {
				position = i;
			}
		}
		assertTrue("book " + bookId + " on the shelf", position >= 0);
		shelf.performItemClick(adapter.getView(position, null, shelf), position, position);
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		host.pump(300);
		return reader;
	}

	/** A tap at (x, y) on the page (screen coordinates; the reader is full screen). */
	public static void tap(AppHost host, TurnPageActivity reader, float x, float y) {
		MySwitchFrame frame = (MySwitchFrame) reader.findViewById(R.id.mySwitchFrame);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		frame.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0);
		frame.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		host.pump(800);
	}

	/** A slide from (x1, y1) to (x2, y2). */
	public static void slide(AppHost host, TurnPageActivity reader, float x1, float y1, float x2, float y2) {
		MySwitchFrame frame = (MySwitchFrame) reader.findViewById(R.id.mySwitchFrame);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0);
		frame.dispatchTouchEvent(down);
		for (int i = 1; i <= 5; i++) {
			MotionEvent move = MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5,
					y1 + (y2 - y1) * i / 5, 0);
			frame.dispatchTouchEvent(move);
			move.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x2, y2, 0);
		frame.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		host.pump(1000);
	}

	public static int width(TurnPageActivity reader) {
		return reader.getResources().getDisplayMetrics().widthPixels;
	}

	public static int height(TurnPageActivity reader) {
		return reader.getResources().getDisplayMetrics().heightPixels;
	}

	/** Forward: a tap near the right edge. */
	public static void next(AppHost host, TurnPageActivity reader) {
		tap(host, reader, width(reader) * 0.9f, height(reader) * 0.5f);
	}

	/** Backward: a tap near the left edge. */
	public static void previous(AppHost host, TurnPageActivity reader) {
		tap(host, reader, width(reader) * 0.1f, height(reader) * 0.5f);
	}

	/** A tap in the middle of the page: the reader's menu. */
	public static void menu(AppHost host, TurnPageActivity reader) {
		tap(host, reader, width(reader) * 0.5f, height(reader) * 0.5f);
	}

	/** A click on a view of the reader's base menu. */
	public static void menuClick(AppHost host, int id) {
		ReadPopWindowNew.getInstance().getCurPop().getContentView().findViewById(id).performClick();
		host.pump(300);
	}

	/** Jumps to a chapter by the jump panel's seek bar, then closes the panel. */
	public static void jumpTo(AppHost host, TurnPageActivity reader, int chapter) {
		menu(host, reader);
		menuClick(host, R.id.llBottomJump);
		assertTrue(ReadPopWindowJump.getInstance().getCurPop().isShowing());
		reader.seekBarStop(chapter); // what the seek bar reports when the finger lifts
		host.pump(300);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(300);
	}

	public static boolean isInfoPageShown(TurnPageActivity reader) {
		return reader.findViewById(R.id.rlOnlineButton).isShown();
	}

	public static View view(Activity a, int id) {
		return a.findViewById(id);
	}
}
