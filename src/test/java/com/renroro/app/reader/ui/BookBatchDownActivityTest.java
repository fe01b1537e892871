/*
 * Walks a book's batch-download page: the price label of each chapter, ticking two free chapters,
 * downloading them as chapter files, the downloaded marks on the page and in the catalogue, the
 * shelf entry, and opening a downloaded chapter in the reader. BookTestSupport supplies the
 * navigation, the row lookups and the chapter file paths, and text reads one TextView inside a
 * row.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;

/**
 * Batch download: the book's chapters with their prices, free chapters ticked and downloaded into the
 * book's folder, shown as downloaded there and in the catalogue, and a downloaded chapter opened.
 */
@RunWith(AppTestRunner.class)
public class BookBatchDownActivityTest {

	@Test
	public void tickedFreeChaptersDownloadIntoTheBookFolderAndOpenInTheReader() {
		final AppHost host = BookTestSupport.startInStore();
		BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		final BookBatchDownActivity batch = BookTestSupport.openBatch(host, info);
		assertEquals("免费", text(BookTestSupport.row(batch, "第一章 春茶"), R.id.title_price));
		assertEquals("免费", text(BookTestSupport.row(batch, "第三章 早点"), R.id.title_price));
		// Chapter 4 costs 3书豆, so ticking only chapters 1 and 2 keeps the download free.
		assertEquals("3书豆", text(BookTestSupport.row(batch, "第四章 冬天"), R.id.title_price));
		assertEquals("请选择下载章节", BookTestSupport.bottomBar(batch));

		BookTestSupport.tick(host, batch, "第一章 春茶");
		BookTestSupport.tick(host, batch, "第二章 炒茶");
		// The bottom bar follows the selection: with nothing ticked it reads 请选择下载章节, and with the
		// two free chapters ticked it reads 免费下载.
		assertEquals("免费下载", BookTestSupport.bottomBar(batch));
		batch.findViewById(R.id.default_layout).performClick();
		// Success needs both chapter files and the bar's 下载章节完成 together; chapters 3 and 4 must
		// stay undownloaded.
		assertTrue("the two chapters are downloaded", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 1).exists()
						&& BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 2).exists()
						&& "下载章节完成".equals(BookTestSupport.bottomBar(batch));
			}
		}, 20000));
		assertFalse(BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 3).exists());
		assertFalse(BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 4).exists());
		host.pump(300);
		assertEquals(View.VISIBLE, BookTestSupport.row(batch, "第二章 炒茶").findViewById(R.id.title_right_downloaded).getVisibility());
		assertEquals(View.GONE, BookTestSupport.row(batch, "第三章 早点").findViewById(R.id.title_right_downloaded).getVisibility());
		// The download also puts the book on the shelf, found in the BookColumn table by BOOK_ID.
		assertTrue("the book goes on the shelf", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new DaoColumn(host.app, BookColumn.class).queryById(BookTestSupport.BOOK_ID) != null;
			}
		}, 10000));

		BookTestSupport.row(batch, "第二章 炒茶").performClick();
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(BookTestSupport.BOOK_ID, reader.getIntent().getStringExtra("bookId"));
		// Tapping chapter 2's row opens the reader at chapter index 2, the same numbering the book
		// page's read button starts at 1.
		assertEquals(2, reader.readerRecord.getChapterIndex());

		// Finishing the reader and then the batch page returns to the book page, from which the
		// catalogue is opened.
		reader.finish();
		host.waitFor(BookBatchDownActivity.class, 10000);
		batch.finish();
		host.waitFor(BookInfoActivity.class, 10000);
		CatalogueListActivity catalogue = BookTestSupport.openCatalogue(host);
		// The expected marks are: chapters 1 and 2 downloaded, chapter 3 free but not downloaded,
		// and chapters 4 and 5 with an empty mark.
		assertEquals("第一章 春茶:已下载 第二章 炒茶:已下载 第三章 早点:免费 第四章 冬天: 第五章 慢:",
				BookTestSupport.catalogueMarks(catalogue));
	}

	/**
	 * Looks only inside the given row, so each chapter's own price is read and not the first match
	 * on the page.
	 */
	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
