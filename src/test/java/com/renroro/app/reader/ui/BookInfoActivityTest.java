/*
 * Checks a book's detail page opened from the store: the author, price, status, catalogue count
 * and modules it shows, adding the book to the shelf, reading from chapter 1, the read button
 * changing to 继续阅读, and opening a recommended book, which replaces the page. A second test checks
 * that a long description is cut at 120 characters with an expand icon and shows in full when
 * tapped.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;

import stubserver.Data;

/** The book's detail page: its data and modules from getBookDetail.jsp, add to shelf, read, a recommended book. */
@RunWith(AppTestRunner.class)
public class BookInfoActivityTest {

	@Test
	public void detailPageShowsTheBookCollectsItOpensTheReaderAndARecommendedBook() {
		final AppHost host = BookTestSupport.startInStore();
		final BookInfoActivity info = BookTestSupport.openBook(host, BookTestSupport.BOOK_NAME);
		// visibleTexts gives all shown text as one string, which is also used as the failure
		// message so a failure shows what was on screen.
		String shown = host.visibleTexts();
		assertTrue(shown, shown.contains("作者 : 林清和"));
		assertTrue(shown, shown.contains("价格 : 3书豆/章"));
		assertTrue(shown, shown.contains("连载中"));
		assertTrue("the catalogue preview", shown.contains("(5章)"));
		assertTrue("the labels", shown.contains("生活"));
		assertTrue("the comments module", shown.contains("写评论"));
		assertTrue("the rewards module", shown.contains("我要打赏"));
		assertTrue("a recommended book", shown.contains("青石巷的灯"));

		final Button collect = (Button) info.findViewById(R.id.collect_btn);
		collect.performClick();
		// Collecting is done when the button reads 已收藏, and only then is the shelf row looked up
		// by BOOK_ID.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return "已收藏".equals(collect.getText().toString());
			}
		}, 10000));
		BookColumn row = new DaoColumn(host.app, BookColumn.class).queryById(BookTestSupport.BOOK_ID);
		assertNotNull("the book is on the shelf", row);
		assertEquals(BookTestSupport.BOOK_NAME, row.getName());

		info.findViewById(R.id.read_btn).performClick();
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(BookTestSupport.BOOK_ID, reader.getIntent().getStringExtra("bookId"));
		// A first read opens chapter index 1; once the reader finishes, the book page's read
		// button reads 继续阅读.
		assertEquals(1, reader.readerRecord.getChapterIndex());
		reader.finish();
		host.waitFor(BookInfoActivity.class, 10000);
		assertEquals("继续阅读", ((Button) info.findViewById(R.id.read_btn)).getText().toString());

		BookTestSupport.tapText(host, "青石巷的灯");
		// The new page must be a different BookInfoActivity showing author 沈知远; it is book
		// 40010001, and the page it came from must be finishing.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return host.top() instanceof BookInfoActivity && host.top() != info
						&& BookTestSupport.findPrefix(host.top(), "作者 : 沈知远") != null;
			}
		}, 20000));
		assertEquals("40010001", host.top().getIntent().getStringExtra("bookId"));
		assertTrue("the page it came from closed", info.isFinishing());
	}

	@Test
	public void aLongDescriptionShowsItsFirst120CharactersAndOpensWhole() {
		AppHost host = BookTestSupport.startInStore();
		BookInfoActivity info = BookTestSupport.openBook(host, "相门庶女：弃妃有毒");
		TextView des = (TextView) info.findViewById(R.id.tvDes);
		String whole = Data.get().book("36500156").description;
		// The stub description of book 36500156 must be over 120 characters for the cut to show:
		// the text starts with its first 120 characters and ..., followed by one ImageSpan for the
		// expand icon.
		assertTrue(whole.length() > 120);
		CharSequence text = des.getText();
		assertTrue(text.toString(), text.toString().startsWith(whole.substring(0, 120) + "..."));
		assertEquals("the expand icon follows", 1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);

		// Tapping the description replaces the cut text with the whole description.
		des.performClick();
		assertEquals(whole, des.getText().toString());
	}
}
