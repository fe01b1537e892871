package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * Job 2 of the reading issue: a chapter not on the device is fetched from the local server
 * (bookcharge.jsp, the chapter archive, unpacked and renamed) and then shown; a paid chapter leads to
 * the order, whose unpaid confirmation brings the recharge offer, and is not shown while unpaid; a chapter that can't be had shows the "not
 * downloaded" page with its name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderChapterFetchTest {

	private static File chapterFile(int chapter) {
		return new File(StorageUtils.ONLINE_FILE_ROOT + ReaderTestSupport.BOOK_ID + "/" + chapter + ".kz");
	}

	@Test
	public void aFreeChapterNotOnTheDeviceIsFetchedAndShown() {
		AppHost host = ReaderTestSupport.startHome();
		final TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		assertTrue(chapterFile(2).delete());

		ReaderTestSupport.jumpTo(host, reader, 2);
		boolean shown = host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return !ReaderTestSupport.isInfoPageShown(reader);
			}
		}, 20000);
		assertTrue("chapter 2 shown after the download", shown);
		assertTrue(chapterFile(2).exists());
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
	}

	@Test
	public void aPaidChapterLeadsToTheBuyPathAndIsNotShownWhileUnpaid() {
		final AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);

		ReaderTestSupport.jumpTo(host, reader, 4);
		assertTrue(ReaderTestSupport.isInfoPageShown(reader));
		assertEquals("第四章 一招", ((TextView) reader.findViewById(R.id.tvInfo)).getText().toString());
		OrderInfoActivity order = host.waitFor(OrderInfoActivity.class, 20000);
		host.pump(200);

		// the guest's balance of 0 is below the price: the reader offers recharging
		order.findViewById(R.id.confim).performClick();
		assertTrue("the recharge offer", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing()
						&& "您的余额不足，是否立即充值？".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		}, 10000));
		host.pump(500);
		assertFalse(chapterFile(4).exists());
		assertEquals(4, reader.readerRecord.getChapterIndex());
		assertTrue(reader.findViewById(R.id.rlOnlineButton).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.btnBuy).getVisibility());
	}

	@Test
	public void aChapterThatCannotBeHadShowsTheNotDownloadedPageWithItsName() {
		final AppHost host = ReaderTestSupport.startHome();
		final TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		assertTrue(chapterFile(2).delete());
		host.setNetwork(false);

		ReaderTestSupport.jumpTo(host, reader, 2);
		host.pump(1000);
		assertTrue(ReaderTestSupport.isInfoPageShown(reader));
		assertEquals("第二章 东海", ((TextView) reader.findViewById(R.id.tvInfo)).getText().toString());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.btnGetChapter).getVisibility());
		assertFalse(chapterFile(2).exists());

		// back on line, the page's own button fetches it
		host.setNetwork(true);
		reader.findViewById(R.id.btnGetChapter).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return !ReaderTestSupport.isInfoPageShown(reader);
			}
		}, 20000));
		assertTrue(chapterFile(2).exists());
	}
}
