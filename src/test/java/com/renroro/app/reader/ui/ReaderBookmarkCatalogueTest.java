package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookMarks;

/**
 * Job 4 of the reading issue: bookmarks and the catalogue from the reader. A bookmark added on a page
 * is listed by BookCatalogueAndMarksNew; opening it, or a chapter of the catalogue, goes there in the
 * reader.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBookmarkCatalogueTest {

	private static BookCatalogueAndMarksNew openCatalogue(AppHost host, TurnPageActivity reader) {
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomCatalogue);
		BookCatalogueAndMarksNew catalogue = host.waitFor(BookCatalogueAndMarksNew.class, 5000);
		host.pump(500);
		return catalogue;
	}

	@Test
	public void aBookmarkAndACatalogueRowOpenTheirPlaceInTheReader() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		ReaderTestSupport.next(host, reader);
		ReaderTestSupport.next(host, reader);
		int marked = reader.readerRecord.getProgress();

		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.readpage_top_mark);
		DaoColumn marks = new DaoColumn(host.app, BookMarks.class);
		assertTrue(marks.isBookMarkExist(ReaderTestSupport.BOOK_ID, 1, marked));
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ReaderTestSupport.jumpTo(host, reader, 3);
		assertEquals(3, reader.readerRecord.getChapterIndex());

		// the catalogue lists the bookmark; opening it goes back to the marked page
		BookCatalogueAndMarksNew catalogue = openCatalogue(host, reader);
		assertEquals(reader.readerRecord.getBookName(),
				((TextView) catalogue.findViewById(R.id.tvBookName)).getText().toString());
		catalogue.findViewById(R.id.tvMark).performClick();
		ListView lvMarks = (ListView) catalogue.findViewById(R.id.lvMarks);
		assertEquals(1, lvMarks.getAdapter().getCount());
		lvMarks.performItemClick(null, 0, 0);
		reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(marked, reader.readerRecord.getProgress());

		// a chapter row opens that chapter at its start
		catalogue = openCatalogue(host, reader);
		ListView lvCatalogue = (ListView) catalogue.findViewById(R.id.lvCatalogue);
		assertEquals(6, lvCatalogue.getAdapter().getCount());
		lvCatalogue.performItemClick(null, 1, 1);
		reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());

		// the marked page's bookmark button removes it again
		ReaderTestSupport.jumpTo(host, reader, 1);
		while (reader.readerRecord.getProgress() < marked) {
			ReaderTestSupport.next(host, reader);
		}
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.readpage_top_mark);
		assertFalse(marks.isBookMarkExist(ReaderTestSupport.BOOK_ID, 1, marked));
	}
}
