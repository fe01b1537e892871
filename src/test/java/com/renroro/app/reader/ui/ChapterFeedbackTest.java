/*
 * Opens ReaderTestSupport's book from the shelf and goes through the reader menu to
 * ChapterFeedBackActivity. It picks a report type, then polls the server's Data.feedback until a
 * matching report arrives, and finally checks the thank-you toast.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;

import stubserver.Data;

/**
 * Job 6 of the reading issue: a chapter error report chosen in ChapterFeedBackActivity is sent to the
 * server with the book and the chapter it concerns.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterFeedbackTest {

	/**
	 * Iterates while holding the Data object's lock, so code that locks the same object can't
	 * change feedback during the loop. A report matches only when its question contains all four
	 * strings.
	 */
	private static boolean serverHasReport() {
		Data d = Data.get();
		synchronized (d) {
			for (Data.Feedback f : d.feedback) {
				if (f.question.contains("章节报错") && f.question.contains("章节内容缺失")
						&& f.question.contains(ReaderTestSupport.BOOK_ID) && f.question.contains("第一章 出山")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aChapterErrorReportReachesTheServer() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);

		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.readpage_top_more);
		ReaderTestSupport.menuClick(host, R.id.popupMenuItemFeedback);
		ChapterFeedBackActivity feedback = host.waitFor(ChapterFeedBackActivity.class, 5000);
		// Calls the handler directly with a null view. The screen then closes back to the reader.
		feedback.type2(null); // "章节内容缺失"
		host.waitFor(TurnPageActivity.class, 5000);
		assertTrue("the report on the server", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return serverHasReport();
			}
		}, 10000));
		// Pumping gives the app time to show its toast after the server has stored the report.
		host.pump(500);
		assertTrue("感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
	}
}
