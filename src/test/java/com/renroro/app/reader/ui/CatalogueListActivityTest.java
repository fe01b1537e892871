/*
 * Walks from the store to the detail page of BookTestSupport.BOOK_NAME and then to its catalogue.
 * It checks each chapter's mark, opens a chapter in TurnPageActivity, reverses the list and opens
 * another, then returns to the detail page to continue reading.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;

/**
 * The online catalogue from the detail page: every chapter with what is free or paid, a chapter opened
 * in the reader (and continued from the detail page), and the reversed order.
 */
@RunWith(AppTestRunner.class)
public class CatalogueListActivityTest {

	@Test
	public void catalogueListsFreeAndPaidChaptersAndOpensTheTappedOne() {
		final AppHost host = BookTestSupport.startInStore();
		final BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		CatalogueListActivity catalogue = BookTestSupport.openCatalogue(host);
		// The three free chapters show 免费 and the paid ones show an empty mark, which is why "第四章
		// 冬天:" ends with a bare colon.
		assertEquals("第一章 春茶:免费 第二章 炒茶:免费 第三章 早点:免费 第四章 冬天: 第五章 慢:",
				BookTestSupport.catalogueMarks(catalogue));

		ListView lv = (ListView) catalogue.findViewById(R.id.lv);
		// Position 2 in normal order is the third chapter, and the reader's chapter index counts
		// from 1, so it is 3.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(BookTestSupport.BOOK_ID, reader.getIntent().getStringExtra("bookId"));
		assertEquals(3, reader.readerRecord.getChapterIndex());
		assertTrue("the reader fetches the free chapter", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return BookTestSupport.chapterFile(BookTestSupport.BOOK_ID, 3).exists();
			}
		}, 20000));
		reader.finish();
		host.waitFor(CatalogueListActivity.class, 10000);

		// reversed, and read again from the folder: chapter 3 now shows as downloaded
		catalogue.findViewById(R.id.ibSort).performClick();
		host.pump(300);
		// Once reversed, the sort button offers 正序 to go back.
		assertEquals("正序", ((Button) catalogue.findViewById(R.id.ibSort)).getText().toString());
		String marks = BookTestSupport.catalogueMarks(catalogue);
		assertTrue(marks, marks.startsWith("第五章 慢: 第四章 冬天: 第三章 早点:已下载 第二章 炒茶:"));
		// In reversed order, position 3 is 第二章, so the reader opens at index 2.
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(2, reader.readerRecord.getChapterIndex());
		reader.finish();
		host.waitFor(CatalogueListActivity.class, 10000);

		catalogue.exitActivity();
		host.waitFor(BookInfoActivity.class, 10000);
		// After reading, the detail page's button reads 继续阅读, and it resumes at the chapter last
		// opened rather than the first.
		assertEquals("继续阅读", ((Button) info.findViewById(R.id.read_btn)).getText().toString());
		info.findViewById(R.id.read_btn).performClick();
		reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals("reading goes on at the chapter last opened", 2, reader.readerRecord.getChapterIndex());
	}
}
