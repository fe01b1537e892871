/*
 * Tests the local import of .txt files. txt writes files into the external storage's Download
 * folder, scan goes from the shelf menu to the scan result, and row finds a result entry by its
 * shown title. One file is imported, then a second scan must show it as imported and leave it out
 * of select-all while the other file is imported. The second book is then read in the reader and
 * deleted from the shelf together with its file. Each import or deletion is judged by rows in the
 * BookColumn table, keyed by the file path.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.fragment.ShelfTestSupport;

/** Local import: the shelf menu's scan of the storage for .txt files, the scan result, the import. */
@RunWith(AppTestRunner.class)
public class BookImportActivityTest {

	/**
	 * Writes the text as UTF-8 into Download under the external storage directory, creating the
	 * folder first and replacing any file of that name.
	 */
	private static File txt(String name, String text) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** From the shelf's menu to the scan result. */
	private static BookImportActivity scan(AppHost host, HomeFramentActivity home) {
		// Opens the import entry of the shelf menu and allows up to 20000 for the scan to reach
		// its result screen.
		ShelfTestSupport.menu(host, home, R.id.group_list_import);
		BookImportActivity result = host.waitFor(BookImportActivity.class, 20000);
		host.pump(200);
		// host.stack holds the started screens with the newest last, so index size - 2 is the
		// screen under the result, which must not be the FileBrowserActivity.
		assertFalse("the scan screen closes", host.stack.get(host.stack.size() - 2).get() instanceof FileBrowserActivity);
		return result;
	}

	/** The row of the scan result that shows this file (group, child), or null. */
	private static View row(BookImportActivity screen, String name) {
		// Builds each child view from the adapter rather than from the list's laid-out rows, so an
		// entry is found even when it is off screen; titles lack the suffix, so 山居笔记.txt shows as
		// 山居笔记.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ExpandableListView);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, list);
				if (name.equals(((TextView) v.findViewById(R.id.title_name)).getText().toString())) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(BookImportActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedTxtFilesAreImportedOnceReadInTheReaderAndDeletedWithTheirFile() throws Exception {
		final AppHost host = ShelfTestSupport.startShelf();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		File first = txt("山居笔记.txt", "第一章 山居\n山中无事，读书为乐。\n第二章 夜雨\n夜来风雨声。\n");
		final File second = txt("海上书.txt", "第一章 出海\n船行三日。\n");

		// The title starts with 扫描结果( and a count, and the empty hint stays hidden because files
		// were found.
		BookImportActivity screen = scan(host, home);
		assertTrue(text(screen, R.id.title_name).startsWith("扫描结果("));
		assertEquals(View.GONE, screen.findViewById(R.id.null_hint).getVisibility());
		assertNotNull(row(screen, "海上书"));
		// Ticking the first file through its title_right control makes the import button read
		// 确认导入(1).
		row(screen, "山居笔记").findViewById(R.id.title_right).performClick();
		assertEquals("确认导入(1)", text(screen, R.id.import_item));
		screen.findViewById(R.id.import_item).performClick();
		// An imported book is stored with its file path as its id, so the wait polls the table for
		// that path.
		final DaoColumn dao = new DaoColumn(host.app, BookColumn.class);
		final String firstPath = first.getPath();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return dao.queryById(firstPath) != null;
			}
		}, 10000));
		host.pump(300);
		assertEquals(View.VISIBLE, row(screen, "山居笔记").findViewById(R.id.title_right_downloaded).getVisibility());
		screen.findViewById(R.id.title_left).performClick();
		host.waitFor(HomeFramentActivity.class, 5000);
		host.pump(200);
		// The new book must be at shelf position 0 and show its name on the cover without an
		// image.
		int p = ShelfTestSupport.position(home, firstPath);
		assertEquals("newest first", 0, p);
		View cell = ShelfTestSupport.cell(home, p);
		assertEquals("the plain cover with the name", "山居笔记",
				((TextView) cell.findViewById(R.id.no_cover_name)).getText().toString());

		// a second scan: the file on the shelf shows as imported, and ticking all skips it
		screen = scan(host, home);
		// On the second scan the imported file shows the downloaded mark and its tick control is
		// INVISIBLE, so select-all ticks only 海上书.
		assertEquals(View.VISIBLE, row(screen, "山居笔记").findViewById(R.id.title_right_downloaded).getVisibility());
		assertEquals(View.INVISIBLE, row(screen, "山居笔记").findViewById(R.id.title_right).getVisibility());
		screen.findViewById(R.id.select_all).performClick();
		assertEquals(View.GONE, row(screen, "山居笔记").findViewById(R.id.selected).getVisibility());
		assertEquals(View.VISIBLE, row(screen, "海上书").findViewById(R.id.selected).getVisibility());
		screen.findViewById(R.id.import_item).performClick();
		final String secondPath = second.getPath();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return dao.queryById(secondPath) != null;
			}
		}, 10000));
		host.pump(300);
		// Counts the rows whose getColumn_bk_01 is "1"; exactly 2 means each file was imported
		// once and the first was not added twice.
		int local = 0;
		for (Object b : dao.queryAll()) {
			if ("1".equals(((BookColumn) b).getColumn_bk_01())) {
				local++;
			}
		}
		assertEquals("each file once", 2, local);
		screen.findViewById(R.id.title_left).performClick();
		host.waitFor(HomeFramentActivity.class, 5000);
		host.pump(200);

		// read it
		ShelfTestSupport.tap(host, home, ShelfTestSupport.position(home, secondPath));
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 10000);
		assertEquals(secondPath, reader.getIntent().getStringExtra("bookId"));
		assertFalse(reader.isFinishing());
		// Sends the back key to the reader directly, and the reader must then return to the home
		// screen.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(HomeFramentActivity.class, 10000);

		// deleted from the shelf with its files: the row and the .txt go, the other book stays
		ShelfTestSupport.longPress(host, home, ShelfTestSupport.position(home, secondPath));
		// Deletes from the long-press popup, then ticks del_checkbox in the confirm dialog so the
		// file is removed with the row.
		ShelfTestSupport.popup(host).getContentView().findViewById(R.id.info_delete).performClick();
		host.pump(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.del_checkbox)).setChecked(true);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return dao.queryById(secondPath) == null;
			}
		}, 5000));
		host.pump(300);
		// Only the second file is gone from disk; the first stays at position 0, and -1 means the
		// deleted book is no longer on the shelf.
		assertFalse(second.exists());
		assertTrue(first.exists());
		assertEquals(-1, ShelfTestSupport.position(home, secondPath));
		assertEquals(0, ShelfTestSupport.position(home, firstPath));
	}
}
