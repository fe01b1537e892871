/*
 * Tests the bookshelf tab of the home screen on the shelf seeded by startShelf, using the helpers
 * imported from ShelfTestSupport to reach books, cells, rows and menus. The tests under jobs cover
 * what a user does: the grid's order, covers and update badges, opening a book, the scrolling
 * notice bar, the long-press panel with delete and share, the serial update check and edit-mode
 * deletion. The tests under rules pin behaviour that depends on timing and the title bar. The one
 * test that changes the stub server's book data and stops the server restores both in finally, so
 * later tests see the seeded state.
 */
package com.renroro.app.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.renroro.app.reader.fragment.ShelfTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.MarqueeButton;

import stubserver.Book;
import stubserver.Data;
import stubserver.LocalServer;

/** The bookshelf tab of the home screen: its grid, notice bar, book panel, menu and edit mode. */
@RunWith(AppTestRunner.class)
public class PageFragmentBookshelfTest {

	/** Seeded shelf books (remark "2": sold by chapter, so their updates get the badge). */
	private static final String SERIAL = "35998235";
	private static final String SERIAL2 = "36022422";

	// ---- jobs

	@Test
	public void theShelfShowsItsBooksNewestReadFirstWithCoversAndBadges() {
		AppHost host = startShelf();
		final HomeFramentActivity home = (HomeFramentActivity) host.top();
		// the check the shelf starts finds the serials' updates
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return "1".equals(books(home).get(position(home, SERIAL)).getIsUpdate());
			}
		}, 10000));
		List<BookColumn> shown = books(home);
		for (int i = 1; i < shown.size(); i++) {
			// Equal last-read times are allowed; only a later time after an earlier one fails.
			assertTrue("newest read first", shown.get(i - 1).getLastReadTime() >= shown.get(i).getLastReadTime());
		}
		for (int i = 0; i < shown.size(); i++) {
			BookColumn b = shown.get(i);
			View v = cell(home, i);
			assertEquals(b.getName(), ((TextView) v.findViewById(R.id.book_name)).getText().toString());
			// imgurl holds a local file path, and every seeded book's cover file must exist.
			assertTrue("seeded covers", new File(b.getImgurl()).exists());
			assertTrue(v.findViewById(R.id.cover).getBackground() instanceof BitmapDrawable);
			assertEquals("", ((TextView) v.findViewById(R.id.no_cover_name)).getText().toString());
			assertEquals("1".equals(b.getIsUpdate()) ? View.VISIBLE : View.INVISIBLE,
					v.findViewById(R.id.update).getVisibility());
		}
		assertEquals("only books with remark \"2\" get the badge", View.INVISIBLE,
				cell(home, position(home, "33046047")).findViewById(R.id.update).getVisibility());
		// The adapter holds one cell more than the shelf's books: the add cell at index
		// shown.size().
		assertEquals("the last cell adds books", grid(home).getAdapter().getCount(), shown.size() + 1);

		// a cover file gone from the storage: when the user comes back to the app, the plain cover with
		// the name over it
		BookColumn first = shown.get(0);
		// With its cover file deleted, the book must fall back to R.drawable.cover with its name
		// drawn on it once the app comes back to the same home instance.
		assertTrue(new File(first.getImgurl()).delete());
		host.launch();
		host.pump(500);
		assertSame(home, host.waitFor(HomeFramentActivity.class, 20000));
		host.pump(300);
		View v = cell(home, position(home, first.getId()));
		assertEquals(first.getName(), ((TextView) v.findViewById(R.id.no_cover_name)).getText().toString());
		assertEquals(R.drawable.cover, shadowOf(v.findViewById(R.id.cover).getBackground()).getCreatedFromResId());

		// the add cell goes to the book store
		int add = shown.size();
		grid(home).performItemClick(cell(home, add), add, add);
		host.pump(200);
		// The add cell switches the pager to tab 1, the book store.
		assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void tappingABookOpensItInTheReaderWithItsRecord() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		int p = position(home, SERIAL);
		BookColumn book = books(home).get(p);
		tap(host, home, p);
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(SERIAL, reader.getIntent().getStringExtra("bookId"));
		// Opening a book writes a reading record whose max chapter index is the shelf row's
		// column_bk_05 read as a number.
		ReaderRecord record = new DaoColumn(host.app, ReaderRecord.class).queryReaderRecord(SERIAL);
		assertNotNull("the reading record", record);
		assertEquals(book.getName(), record.getBookName());
		assertEquals(Integer.parseInt(book.getColumn_bk_05()), record.getMaxChapterIndex());
		assertEquals("the badge is cleared", "0", row(host, SERIAL).getIsUpdate());
	}

	@Test
	public void theNoticeBarScrollsTheServersMessagesAndATapOpensThePage() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		final MarqueeButton bar = (MarqueeButton) home.findViewById(R.id.shelf_notifyButton);
		assertTrue("the notice bar scrolls", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return bar.isShown() && bar.isStarting;
			}
		}, 10000));
		assertEquals("新书《相门庶女：弃妃有毒》火热连载中，快来看看吧！", bar.getText().toString());
		// the text scrolls off to the left, then the next message comes in
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Each draw advances the marquee; the loop stops as soon as the index leaves 0 and gives
		// up after 100000 draws.
		for (int i = 0; i < 100000 && bar.getIndex() == 0; i++) {
			bar.draw(canvas);
		}
		assertEquals("每日签到领书豆，坚持阅读好礼多。", bar.getText().toString());

		bar.performClick();
		BaseWebViewActivity page = host.waitFor(BaseWebViewActivity.class, 10000);
		assertEquals("http://reader.example/android/new/signin.jsp", page.getIntent().getStringExtra("baseUrl"));
	}

	@Test
	public void theBookPanelShowsDetailsAndDeletesTheBook() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		// a delete cancelled from another book's panel leaves that book out of the next delete
		longPress(host, home, position(home, SERIAL2));
		popup(host).getContentView().findViewById(R.id.info_delete).performClick();
		host.pump(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		host.pump(100);
		int p = position(home, SERIAL);
		BookColumn book = books(home).get(p);
		longPress(host, home, p);
		PopupWindow panel = popup(host);
		assertTrue(panel.isShowing());
		View v = panel.getContentView();
		assertEquals(book.getName(), ((TextView) v.findViewById(R.id.book_name)).getText().toString());
		assertEquals("作者 ：" + book.getAuthor(), ((TextView) v.findViewById(R.id.book_author)).getText().toString());
		assertEquals("已读 ：" + book.getProgress(), ((TextView) v.findViewById(R.id.book_progress)).getText().toString());

		v.findViewById(R.id.info_delete).performClick();
		host.pump(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		host.pump(1000);
		assertNull(row(host, SERIAL));
		assertEquals(-1, position(home, SERIAL));
		assertNotNull(row(host, SERIAL2));
		// Nine books remain, one fewer than before the delete.
		assertEquals(9, books(home).size());
		// The delete dialog's file box was left unticked, so the book's folder must survive.
		assertTrue("files kept when the box is not ticked", new File(StorageUtils.ONLINE_FILE_ROOT + SERIAL).exists());
	}

	@Test
	public void shareToWeChatAnswersThatWeChatIsNotInstalled() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		longPress(host, home, position(home, SERIAL));
		popup(host).getContentView().findViewById(R.id.info_micromsg).performClick();
		host.pump(100);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Robolectric has no WeChat client installed, so the share ends in the not-installed
		// toast.
		share.findViewById(R.id.llWeixin).performClick();
		host.pump(100);
		assertEquals("亲，你还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkingSerialUpdatesBadgesTheBooksThatGrewOnTheServer() {
		final AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		// the silent check at the start records the server's times
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return row(host, SERIAL).getColumn_bk_02() != null && row(host, SERIAL2).getColumn_bk_02() != null;
			}
		}, 10000));
		// reading clears the badge
		tap(host, home, position(home, SERIAL));
		host.waitFor(TurnPageActivity.class, 10000).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(HomeFramentActivity.class, 10000);
		tap(host, home, position(home, SERIAL2));
		host.waitFor(TurnPageActivity.class, 10000).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(HomeFramentActivity.class, 10000);
		assertEquals("0", row(host, SERIAL).getIsUpdate());
		assertEquals("0", row(host, SERIAL2).getIsUpdate());

		// Grows SERIAL on the stub server by one chapter numbered count + 1 and moves its update
		// time later; Data.reset in finally undoes it.
		Book grown = Data.get().book(SERIAL);
		try {
			Book.Chapter c = new Book.Chapter();
			c.index = grown.chapterCount() + 1;
			c.title = "第" + c.index + "章";
			c.text = c.title + "\n新的一章。";
			c.bytes = c.text.getBytes();
			grown.chapters.add(c);
			grown.updateTime = "2031-01-01 08:00:00";

			menu(host, home, R.id.group_list_checkupdate);
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return "1".equals(row(host, SERIAL).getIsUpdate());
				}
			}, 10000));
			host.pump(300);
			// The check also stores the server's new chapter count in column_bk_05, while SERIAL2,
			// unchanged, keeps no badge.
			assertEquals(String.valueOf(grown.chapterCount()), row(host, SERIAL).getColumn_bk_05());
			assertEquals("0", row(host, SERIAL2).getIsUpdate());
			assertEquals(View.VISIBLE, cell(home, position(home, SERIAL)).findViewById(R.id.update).getVisibility());
			assertEquals(View.INVISIBLE, cell(home, position(home, SERIAL2)).findViewById(R.id.update).getVisibility());

			// without the server the check's loading dialog goes away when the request fails
			LocalServer.stop();
			menu(host, home, R.id.group_list_checkupdate);
			final Dialog loading = ShadowDialog.getLatestDialog();
			assertEquals("检测连载更新", ((TextView) loading.findViewById(R.id.tips_loading_msg)).getText().toString());
			assertTrue(host.runUntil(new AppHost.Condition() {
				public boolean done() {
					return !loading.isShowing();
				}
			}, 15000));
		} finally {
			LocalServer.start();
			Data.reset();
		}
	}

	@Test
	public void editModeTicksBooksAndDeletesTheTickedOnesWithTheirFiles() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		// The manager menu entry shows the edit bar with delete disabled until a book is ticked.
		menu(host, home, R.id.group_list_manager);
		assertEquals(View.VISIBLE, home.findViewById(R.id.edit_layout).getVisibility());
		assertFalse("nothing ticked yet", home.findViewById(R.id.delete).isEnabled());

		// tick all, then untick all
		home.findViewById(R.id.select_all).performClick();
		for (BookColumn b : books(home)) {
			assertTrue(b.isSeled());
		}
		// After ticking all, the button reads 取消全选, and a second click unticks every book.
		assertEquals("取消全选", ((TextView) home.findViewById(R.id.select_all)).getText().toString());
		home.findViewById(R.id.select_all).performClick();
		for (BookColumn b : books(home)) {
			assertFalse(b.isSeled());
		}

		// tick two books and delete them with their files
		tap(host, home, position(home, SERIAL));
		tap(host, home, position(home, SERIAL2));
		assertEquals(View.VISIBLE, cell(home, position(home, SERIAL)).findViewById(R.id.selected_label).getVisibility());
		assertTrue(home.findViewById(R.id.delete).isEnabled());
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT + SERIAL).exists());
		home.findViewById(R.id.delete).performClick();
		host.pump(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.del_checkbox)).setChecked(true);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		host.pump(1000);
		assertNull(row(host, SERIAL));
		assertNull(row(host, SERIAL2));
		assertFalse(new File(StorageUtils.ONLINE_FILE_ROOT + SERIAL).exists());
		assertFalse(new File(StorageUtils.ONLINE_FILE_ROOT + SERIAL2).exists());
		assertEquals(8, books(home).size());
		// The grid and the database both hold eight books after the two deletes.
		assertEquals(8, new DaoColumn(host.app, BookColumn.class).queryAll().size());

		// back leaves edit mode
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, home.findViewById(R.id.edit_layout).getVisibility());
	}

	// ---- rules

	/**
	 * A book just read moves to the top, and a tap on a cell opens the book that cell shows, also when
	 * the update check the shelf starts in the background ends after the shelf is shown (offline, so no
	 * reply reloads the shelf).
	 */
	@Test
	public void aTapOpensTheBookTheCellShowsInTheShelfsOrder() {
		AppHost host = startShelf();
		// Offline, the update check gets no reply that could reload the shelf and hide an order
		// mismatch.
		host.setNetwork(false);
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		// Index size - 1 is the last book; index size is the add cell.
		int last = books(home).size() - 1;
		String read = books(home).get(last).getId();
		tap(host, home, last);
		host.waitFor(TurnPageActivity.class, 10000).onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(HomeFramentActivity.class, 10000);
		// Reading the last book moves it to index 0.
		assertEquals("the book just read comes first", read, books(home).get(0).getId());

		PageFragmentBookshelf shelf = (PageFragmentBookshelf) ((ContentFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.content)).getPagerItemList().get(0);
		// Running the check directly after the shelf is shown reproduces a background check that
		// ends late.
		shelf.initCheckBookShelfUpdate(); // what the thread started in onCreate runs
		host.pump(200);
		// For the first and last cells, the name shown must match the shelf row of the book the
		// reader opened.
		for (int p : new int[] { 0, last }) {
			String shown = ((TextView) cell(home, p).findViewById(R.id.book_name)).getText().toString();
			tap(host, home, p);
			TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
			assertEquals(shown, row(host, reader.getIntent().getStringExtra("bookId")).getName());
			reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.waitFor(HomeFramentActivity.class, 10000);
		}
	}

	@Test
	public void theSlidingMenuOpensAndClosesFromTheTitleBar() {
		AppHost host = startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		View menuIcon = home.findViewById(R.id.menu_left);
		// Each tap on title_left toggles the menu, 600 ms lets it settle, and the icon switches
		// between left_menu_b when open and left_menu_a when closed.
		home.findViewById(R.id.title_left).performClick();
		host.pump(600);
		assertTrue(home.getSm().isMenuShowing());
		assertEquals(R.drawable.left_menu_b, shadowOf(menuIcon.getBackground()).getCreatedFromResId());
		home.findViewById(R.id.title_left).performClick();
		host.pump(600);
		assertFalse(home.getSm().isMenuShowing());
		assertEquals(R.drawable.left_menu_a, shadowOf(menuIcon.getBackground()).getCreatedFromResId());
	}
}
