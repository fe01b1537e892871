/*
 * Drives the reading screen's menus and its settings screen on a shelf book. Each test checks the
 * visible effect, such as a page pixel, the window attributes, or the chapter index and progress,
 * together with what is stored in the "ReaderSetting" preferences. Menu panels are reached through
 * the popup singletons' getCurPop. Native graphics mode lets the page bitmap hold drawn pixels for
 * the colour checks. Where a gesture is hard to produce, the tests call the reader's own callbacks
 * directly: fontSeekBarStop, seekBarStop and onConfigurationChanged.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;

/**
 * Job 3 of the reading issue: the reader's menus (base menu, font size and background, night mode,
 * brightness, jump by the seek bar) and the settings screen (page-turn mode, screen-off time); each
 * choice shows on the page and is kept for the next book.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest {

	/** The colour at the bottom-left corner of the page shown (its background). */
	private static int pageColor(TurnPageActivity reader) {
		// The cast assumes the page background is a BitmapDrawable.
		BitmapDrawable d = (BitmapDrawable) reader.findViewById(R.id.llPageText).getBackground();
		Bitmap b = d.getBitmap();
		// Reads the pixel one in from the left and two up from the bottom, a spot expected to hold
		// only background and no text.
		return b.getPixel(1, b.getHeight() - 2);
	}

	/**
	 * Clicks a view inside whichever font and background popup is showing, then gives the reader
	 * 300 ms to apply it.
	 */
	private static void fontPanelClick(AppHost host, int id) {
		ReadPopWindowFontAndBg.getInstance().getCurPop().getContentView().findViewById(id).performClick();
		host.pump(300);
	}

	@Test
	public void fontBackgroundNightAndBrightnessShowOnThePageAndAreKept() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		SharedPreferences prefs = host.app.getSharedPreferences("ReaderSetting", 0);
		ReaderTestSupport.next(host, reader);
		// The start offset of the second page at the default font size; going back afterwards lets
		// the larger font be measured from the first page again.
		int secondPage = reader.readerRecord.getProgress();
		ReaderTestSupport.previous(host, reader);

		ReaderTestSupport.menu(host, reader);
		assertTrue("the base menu", ReadPopWindowNew.getInstance().getCurPop().isShowing());
		ReaderTestSupport.menuClick(host, R.id.llBottomFontBg);
		assertTrue("the font and background panel", ReadPopWindowFontAndBg.getInstance().getCurPop().isShowing());

		// a larger font: fewer characters on a page
		fontPanelClick(host, R.id.ivAsc);
		// One step up stores a text size of 32.
		assertEquals(32, prefs.getInt("textSize", 0));
		// background 2 of 5
		fontPanelClick(host, R.id.iv2);
		// The stored background is zero-based, so the second swatch iv2 is saved as 1.
		assertEquals(1, prefs.getInt("bg", 0));
		assertEquals(host.app.getResources().getColor(R.color.second_read_bg), pageColor(reader));
		// own brightness instead of the system's, then the seek bar
		fontPanelClick(host, R.id.btnLightSys);
		assertFalse(prefs.getBoolean("isSysbrightNess", true));
		reader.fontSeekBarStop(100); // what the brightness bar reports when the finger lifts
		assertEquals(100, prefs.getInt("brightness", 0));
		WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
		// Brightness is stored on a 0 to 255 scale and reaches the window as a fraction: 100 / 255
		// is about 0.392, checked to within 0.01.
		assertEquals(100 / 255f, lp.screenBrightness, 0.01f);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(300);

		ReaderTestSupport.next(host, reader);
		// With the larger font each page holds fewer characters, so the second page now starts at
		// an offset below the earlier secondPage.
		assertTrue(reader.readerRecord.getProgress() < secondPage);

		// night mode
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomNight);
		// "isNigthMode" is the key as stored, and the spelling must match it exactly.
		assertTrue(prefs.getBoolean("isNigthMode", false));
		assertEquals(host.app.getResources().getColor(R.color.last_read_bg), pageColor(reader));
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Two presses of back are needed to return to the shelf before the other book is opened.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(500);

		// the next book opens with them
		TurnPageActivity other = ReaderTestSupport.openFromShelf(host, "33046047");
		// The night background and the brightness carry over to a different book, since both are
		// read from the shared preferences.
		assertEquals(host.app.getResources().getColor(R.color.last_read_bg), pageColor(other));
		assertEquals(100 / 255f, other.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	@Test
	public void jumpsToAChapterByTheSeekBarAndBack() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		ReaderTestSupport.next(host, reader);
		// The offset inside chapter 1 that the jump-back button should return to.
		int offset = reader.readerRecord.getProgress();

		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomJump);
		View jumpPanel = ReadPopWindowJump.getInstance().getCurPop().getContentView();
		// Jump back stays disabled until a jump has been made.
		assertFalse(jumpPanel.findViewById(R.id.ivJumpBack).isEnabled());
		// A seek to chapter 3 opens it at progress 0.
		reader.seekBarStop(3); // the seek bar let go at chapter 3
		host.pump(300);
		assertEquals(3, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
		assertTrue(jumpPanel.findViewById(R.id.ivJumpBack).isEnabled());

		jumpPanel.findViewById(R.id.ivJumpBack).performClick();
		host.pump(300);
		// Jumping back restores both the chapter and the exact offset recorded before the jump.
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(offset, reader.readerRecord.getProgress());
	}

	@Test
	public void theDownloadMenuOpensTheBatchPageWhoseChapterComesBack() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.readpage_top_download);
		BookBatchDownActivity batch = host.waitFor(BookBatchDownActivity.class, 15000);
		assertTrue(batch.getIntent().getBooleanExtra("isReaderIn", false));
		// what a tap on the downloaded chapter 3 does there
		Constant.ReaderSettingConstatns.isDownBack = true;
		Constant.ReaderSettingConstatns.position = 2;
		batch.finish();
		reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertEquals(3, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
		// The reader clears both fields after using them, so a later return from the batch page
		// does not jump again.
		assertFalse(Constant.ReaderSettingConstatns.isDownBack);
		assertEquals(-1, Constant.ReaderSettingConstatns.position);
	}

	@Test
	public void theOrientationButtonTurnsTheScreenAndThePageIsLaidOutAgain() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomFontBg);
		// btnHorL stores screenPortrait as false and asks for landscape.
		fontPanelClick(host, R.id.btnHorL);
		assertFalse(host.app.getSharedPreferences("ReaderSetting", 0).getBoolean("screenPortrait", true));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());

		// the system turns the screen; the reader handles the change itself (configChanges)
		RuntimeEnvironment.setQualifiers("+land");
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
		host.pump(500);
		Bitmap page = ((BitmapDrawable) reader.findViewById(R.id.llPageText).getBackground()).getBitmap();
		// The page is laid out again for the new shape, so its bitmap is now wider than it is
		// tall.
		assertTrue(page.getWidth() > page.getHeight());
		ReaderTestSupport.next(host, reader);
		assertTrue(reader.readerRecord.getProgress() > 0);
	}

	@Test
	public void theSettingsScreenChangesTheTurnModeAndKeepsScreenOffForever() {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		SharedPreferences prefs = host.app.getSharedPreferences("ReaderSetting", 0);

		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomSetting);
		ReaderPageSettingActivity settings = host.waitFor(ReaderPageSettingActivity.class, 5000);
		settings.findViewById(R.id.btnUpDown).performClick();
		settings.findViewById(R.id.btnTimeForever).performClick();
		// The up-down button stores turn mode 3, and the forever button stores a screen-off type
		// of 120.
		assertEquals(3, prefs.getInt("pageTurnModel", 0));
		assertEquals(120, prefs.getInt("screenOffType", 0));
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		reader = host.waitFor(TurnPageActivity.class, 5000);

		// up-down mode: no wrapper, and a tap at the side still turns the page
		MySwitchFrame frame = (MySwitchFrame) reader.findViewById(R.id.mySwitchFrame);
		// In up-down mode rlPage sits directly in the switch frame as its first child.
		assertEquals(R.id.rlPage, frame.getChildAt(0).getId());
		ReaderTestSupport.next(host, reader);
		assertTrue(reader.readerRecord.getProgress() > 0);
		// With the forever choice the window keeps the screen on.
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// "never" is still chosen when the settings screen opens again
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomSetting);
		settings = host.waitFor(ReaderPageSettingActivity.class, 5000);
		assertEquals(120, prefs.getInt("screenOffType", 0));
		assertEquals(3, prefs.getInt("pageTurnModel", 0));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btnTimeForever).getVisibility());
	}
}
