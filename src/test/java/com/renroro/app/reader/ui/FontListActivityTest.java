/*
 * Goes from the bookshelf into a book's reader, through its settings to the fonts list, downloads
 * the second server font and chooses it. It then returns to the reader and checks that the page
 * paint now has a typeface. pageTypeface reads the reader's private pageFactory field and that
 * object's mPaint field by reflection, so renaming either breaks this test. The list must hold the
 * system font first, then one row per entry of the server's fonts list.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonObject;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.utils.StorageUtils;

/** Fonts, from the reader's settings: the server's list, a download, and the font the reader uses. */
@RunWith(AppTestRunner.class)
public class FontListActivityTest {

	/** The typeface the reader draws its page with. */
	private static Typeface pageTypeface(TurnPageActivity reader) throws Exception {
		// Before a font is chosen this paint has no typeface, which the test checks as null.
		Field f = TurnPageActivity.class.getDeclaredField("pageFactory");
		f.setAccessible(true);
		Object factory = f.get(reader);
		Field p = factory.getClass().getDeclaredField("mPaint");
		p.setAccessible(true);
		return ((Paint) p.get(factory)).getTypeface();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void theReaderUsesADownloadedFont() throws Exception {
		AppHost host = ReaderTestSupport.startHome();
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		assertNull(pageTypeface(reader));
		ReaderTestSupport.menu(host, reader);
		ReaderTestSupport.menuClick(host, R.id.llBottomSetting);
		ReaderPageSettingActivity settings = host.waitFor(ReaderPageSettingActivity.class, 5000);
		settings.findViewById(R.id.rlFont).performClick();
		FontListActivity fonts = host.waitFor(FontListActivity.class, 5000);

		// the system font and the server's fonts
		final LinearLayout list = (LinearLayout) fonts.findViewById(R.id.llFontList);
		// The expected count comes from the stub server's fonts JSON; the extra row is the system
		// font.
		final int count = ServerJson.listSize("fonts");
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return list.getChildCount() == count + 1;
			}
		}, 10000));
		assertEquals("系统字体", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
		assertEquals(View.VISIBLE, shown(list.getChildAt(0), R.id.tvUsed));
		// Server entry 1 is view row 2, because row 0 is the system font.
		JsonObject font = ServerJson.listEntry("fonts", 1);
		final View row = list.getChildAt(2);
		assertEquals(font.get("name").getAsString(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals(View.VISIBLE, shown(row, R.id.btnDown));

		// download it
		row.findViewById(R.id.btnDown).performClick();
		// The download is done when the file under FONT_ROOT is non-empty and the row shows Use;
		// the wait allows fifteen seconds for it.
		final File file = new File(StorageUtils.FONT_ROOT + font.get("file").getAsString());
		assertTrue("the font file and the Use button", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return file.length() > 0 && shown(row, R.id.btnUse) == View.VISIBLE;
			}
		}, 15000));

		// use it: the system font gives up its place
		row.findViewById(R.id.btnUse).performClick();
		assertEquals(View.VISIBLE, shown(row, R.id.tvUsed));
		assertEquals(View.VISIBLE, shown(list.getChildAt(0), R.id.btnUse));
		SharedPreferences prefs = host.app.getSharedPreferences("ReaderSetting", 0);
		// The stored preference is the fixed prefix plus the font's file name, not the local path
		// under FONT_ROOT.
		assertEquals("/android2/font/fontfile/" + font.get("file").getAsString(), prefs.getString("fontTypeId", ""));

		// Back goes through onKeyDown on each screen in turn, and the pump gives the reader time
		// to redraw after it returns.
		fonts.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		settings = host.waitFor(ReaderPageSettingActivity.class, 5000);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertNotNull("the page is drawn with the chosen font", pageTypeface(reader));
	}
}
