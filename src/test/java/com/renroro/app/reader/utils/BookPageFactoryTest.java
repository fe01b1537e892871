package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.book.tzhulang.R;

/**
 * The reader's page layout: a chapter is cut into pages that hold all of its text, each line within
 * the width and each page within its line count, and the page turns, offsets and drawing built on it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {

	/** Every character one unit wide, as a fixed-width font. */
	private static final BookPageFactory.Measure ONE_PER_CHAR = new BookPageFactory.Measure() {
		public float measure(String text, int start, int end) {
			return end - start;
		}
	};

	private static final String CHAPTER = "第一章 出山\n　　叶天豪靠在椅背上，慢悠悠地转着手里的钢笔。\n\n　　停车场的灯忽明忽暗。\n　　“拿着，站远一点。”\n";

	@Test
	public void aChapterPaginatesIntoPagesThatHoldAllItsText() {
		List<Integer> starts = BookPageFactory.paginate(CHAPTER, 8, 3, ONE_PER_CHAR);
		assertEquals(Integer.valueOf(0), starts.get(0));
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < starts.size(); i++) {
			int end = i + 1 < starts.size() ? starts.get(i + 1) : CHAPTER.length();
			assertTrue("pages in order", starts.get(i) < end);
			joined.append(CHAPTER.substring(starts.get(i), end));
		}
		assertEquals(CHAPTER, joined.toString());

		// every line fits the width, the lines hold every character but the line breaks, in order
		List<int[]> lines = BookPageFactory.breakLines(CHAPTER, 8, ONE_PER_CHAR);
		StringBuilder text = new StringBuilder();
		for (int[] line : lines) {
			assertTrue(line[1] - line[0] <= 8);
			text.append(CHAPTER.substring(line[0], line[1]));
		}
		assertEquals(CHAPTER.replace("\n", ""), text.toString());
		// 3 lines a page: the page count follows the line count
		assertEquals((lines.size() + 2) / 3, starts.size());
		// the empty paragraph is a line of its own, the final line break makes none
		assertEquals(1 + 3 + 1 + 2 + 2, lines.size());
	}

	@Test
	public void paginationDependsOnlyOnTheTextAndTheMeasure() {
		assertEquals(BookPageFactory.paginate(CHAPTER, 8, 3, ONE_PER_CHAR),
				BookPageFactory.paginate(CHAPTER, 8, 3, ONE_PER_CHAR));
		assertTrue(BookPageFactory.paginate(CHAPTER, 30, 3, ONE_PER_CHAR).size() < BookPageFactory
				.paginate(CHAPTER, 8, 3, ONE_PER_CHAR).size());
		assertTrue(BookPageFactory.paginate(CHAPTER, 8, 10, ONE_PER_CHAR).size() < BookPageFactory
				.paginate(CHAPTER, 8, 3, ONE_PER_CHAR).size());
		// an empty chapter is one empty page
		assertEquals(1, BookPageFactory.paginate("", 8, 3, ONE_PER_CHAR).size());
	}

	@Test
	public void pagesTurnAndOffsetsFindTheirPage() {
		BookPageFactory factory = new BookPageFactory(RuntimeEnvironment.getApplication(), 320, 470);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			sb.append("　　这是第").append(i).append("段，用来分页的正文，一行放不下的时候要折到下一行。\n");
		}
		factory.setText(sb.toString());
		assertTrue(factory.getPageCount() > 2);
		assertTrue(factory.isFirstPage());
		assertFalse(factory.prePage());

		StringBuilder joined = new StringBuilder(factory.getCurPageText());
		while (factory.nextPage()) {
			joined.append(factory.getCurPageText());
		}
		assertTrue(factory.isLastPage());
		assertEquals(sb.toString(), joined.toString());

		factory.setOffset(factory.getPageStart(2) + 3);
		assertEquals(2, factory.getCurPage());
		int offset = factory.getCurOffset();
		// a larger font makes more pages and stays on the text read
		int pages = factory.getPageCount();
		factory.setFontSize(48);
		assertTrue(factory.getPageCount() > pages);
		assertTrue(factory.getCurOffset() <= offset);
		assertTrue(factory.getPageStart(factory.getCurPage() + 1) > offset);

		factory.lastPage();
		assertEquals("50.00%", factory.getPercentStr(1, 2));
		factory.firstPage();
		assertEquals(0, factory.getCurOffset());
	}

	@Test
	public void aPageIsDrawnIntoAScreenSizedBitmap() {
		BookPageFactory factory = new BookPageFactory(RuntimeEnvironment.getApplication(), 320, 470);
		factory.setText(CHAPTER);
		factory.setBgType(2, false);
		Bitmap page = factory.drawPage(null);
		assertEquals(320, page.getWidth());
		assertEquals(470, page.getHeight());
		factory.setBgType(0, true);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.title_color5),
				factory.getTextColor());
		assertTrue(page == factory.drawPage(page));
	}

	@Test
	public void backgroundImageDecodesAtAnySize() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertNotNull(BookPageFactory.decodeSampledBitmapFromResource(res, R.drawable.reading_bg4, 320, 470));
		// before the reader has a screen size (0 x 0) the image is decoded as it is
		assertNotNull(BookPageFactory.decodeSampledBitmapFromResource(res, R.drawable.reading_bg4, 0, 0));
	}
}
