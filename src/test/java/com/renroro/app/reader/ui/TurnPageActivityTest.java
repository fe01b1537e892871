package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.MyViewGroup;
import com.renroro.app.reader.view.NothingViewGroup;
import com.renroro.app.reader.view.SimpleViewGroup;

/**
 * Job 1 of the reading issue, from the app's start (home, bookshelf, tap a book): the reader opens
 * where the reading record says, turns pages forward and back in every page-turn mode, across chapter
 * ends (the last page of a chapter turns to the next chapter's first), and saves the record when the
 * user leaves.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TurnPageActivityTest {

	@Test
	public void opensABookFromTheShelfAndTurnsAcrossAChapterEnd() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
		assertFalse("chapter 1 is on the device", ReaderTestSupport.isInfoPageShown(reader));

		// forward through chapter 1: the page after its last is chapter 2's first
		int lastOffset = -1;
		while (reader.readerRecord.getChapterIndex() == 1) {
			lastOffset = reader.readerRecord.getProgress();
			ReaderTestSupport.next(host, reader);
			assertTrue("pages move forward", reader.readerRecord.getChapterIndex() == 2
					|| reader.readerRecord.getProgress() > lastOffset);
		}
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
		assertTrue(reader.isChapterFirstPage);

		// and back: chapter 1's last page
		ReaderTestSupport.previous(host, reader);
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(lastOffset, reader.readerRecord.getProgress());
		assertTrue(reader.isChapterLastPage);

		// leaving saves the record; the shelf opens the book there again
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.pump(500);
		ReaderRecord saved = new DaoColumn(host.app, ReaderRecord.class).queryReaderRecord(ReaderTestSupport.BOOK_ID);
		assertEquals(1, saved.getChapterIndex());
		assertEquals(lastOffset, saved.getProgress());
		reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(lastOffset, reader.readerRecord.getProgress());
	}

	@Test
	public void readFromABooksDetailPageFetchesTheBookAndShowsItsFirstChapter() {
		AppHost host = ReaderTestSupport.startHome();
		Activity home = host.top();
		String bookId = "40010001"; // in the store, not on the shelf, every chapter free
		home.startActivity(new Intent(home, BookInfoActivity.class).putExtra("bookId", bookId));
		final BookInfoActivity info = host.waitFor(BookInfoActivity.class, 5000);
		host.pump(3000); // the detail data from the server
		info.findViewById(R.id.read_btn).performClick();
		final TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 5000);
		assertTrue("the first chapter downloaded and shown", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return !ReaderTestSupport.isInfoPageShown(reader);
			}
		}, 20000));
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/1.kz").exists());
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt").exists());
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertFalse(reader.getChapterName(1).equals("第1章"));
		ReaderTestSupport.next(host, reader);
		assertTrue(reader.readerRecord.getProgress() > 0);
	}

	@Test
	public void everyPageTurnModeTurnsAcrossChapterEnds() {
		AppHost host = ReaderTestSupport.startHome();
		int[] modes = { 1, 2, 3, 4 };
		Class<?>[] wrappers = { MyViewGroup.class, SimpleViewGroup.class, null, NothingViewGroup.class };
		for (int i = 0; i < modes.length; i++) {
			host.app.getSharedPreferences("ReaderSetting", 0).edit().putInt("pageTurnModel", modes[i]).commit();
			TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
			MySwitchFrame frame = (MySwitchFrame) reader.findViewById(R.id.mySwitchFrame);
			View child = frame.getChildAt(0);
			if (wrappers[i] == null) {
				assertEquals("mode 3 has no wrapper", R.id.rlPage, child.getId());
			} else {
				assertEquals(wrappers[i], child.getClass());
				assertEquals("one wrapper, not nested", R.id.rlPage, ((ViewGroup) child).getChildAt(0).getId());
			}

			// chapter 2's first page, back to chapter 1's last, forward to chapter 2's first again
			ReaderTestSupport.jumpTo(host, reader, 1);
			ReaderTestSupport.jumpTo(host, reader, 2);
			assertEquals(2, reader.readerRecord.getChapterIndex());
			ReaderTestSupport.previous(host, reader);
			assertEquals("mode " + modes[i], 1, reader.readerRecord.getChapterIndex());
			assertTrue(reader.readerRecord.getProgress() > 0);
			assertTrue(reader.isChapterLastPage);
			ReaderTestSupport.next(host, reader);
			assertEquals("mode " + modes[i], 2, reader.readerRecord.getChapterIndex());
			assertEquals(0, reader.readerRecord.getProgress());
			ReaderTestSupport.next(host, reader);
			assertTrue(reader.readerRecord.getProgress() > 0);
			if (modes[i] == 3) {
				// up-down mode also turns by a vertical slide: up for the next page, down for the previous
				int offset = reader.readerRecord.getProgress();
				int w = ReaderTestSupport.width(reader);
				int h = ReaderTestSupport.height(reader);
				ReaderTestSupport.slide(host, reader, w / 2f, h * 0.8f, w / 2f, h * 0.3f);
				assertTrue(reader.readerRecord.getProgress() > offset);
				ReaderTestSupport.slide(host, reader, w / 2f, h * 0.3f, w / 2f, h * 0.8f);
				assertEquals(offset, reader.readerRecord.getProgress());
			}
			reader.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			host.pump(300);
		}
	}

	@Test
	public void beforeTheFirstPageTheCoverShows() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		// before chapter 1's first page: the book's cover
		ReaderTestSupport.previous(host, reader);
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertTrue(reader.findViewById(R.id.rlBookCover).isShown());
		ReaderTestSupport.next(host, reader);
		assertFalse(reader.findViewById(R.id.rlBookCover).isShown());
		assertEquals(0, reader.readerRecord.getProgress());
		assertNotNull(reader.getChapterName(1));
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT + ReaderTestSupport.BOOK_ID + "/1.kz").exists());
	}
}
