/*
 * Drives the app from the home screen's personal tab to the about screen and taps the first of its
 * three editors. It checks that the editor's page shows the name in both the title and name views,
 * along with the intro text and four recommended books. It then checks that tapping one book opens
 * its detail page and that back returns to the editor page. Each wait polls the host until an
 * adapter appears, because the grids fill from the stub server asynchronously.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.StoreTestSupport.TAB_PERSONAL;
import static com.renroro.app.reader.ui.StoreTestSupport.back;
import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.opened;
import static com.renroro.app.reader.ui.StoreTestSupport.tab;
import static com.renroro.app.reader.ui.StoreTestSupport.tapRow;
import static com.renroro.app.reader.ui.StoreTestSupport.tapText;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Data;

/** An editor's page, opened from "关于我们": the editor, the intro and the recommended books. */
@RunWith(AppTestRunner.class)
public class EditorInfoActivityTest {

	@Test
	public void anEditorsPageShowsTheEditorAndOpensTheRecommendedBooks() {
		AppHost host = host();
		HomeFramentActivity home = host.home();
		tab(host, home, TAB_PERSONAL);
		tapText(home.findViewById(R.id.pager), "关于我们");
		AboutActivity about = opened(host, AboutActivity.class, null, null);
		final GridView editors = (GridView) about.findViewById(R.id.gridview);
		// Waits up to ten seconds for the editors grid to hold exactly three entries, so the click
		// below never indexes a null or short adapter.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return editors.getAdapter() != null && editors.getAdapter().getCount() == 3;
			}
		}, 10000));
		// performItemClick needs a row view, so the adapter builds one for position 0; the editor
		// page it opens must carry editorId 1.
		editors.performItemClick(editors.getAdapter().getView(0, null, editors), 0, 0);
		EditorInfoActivity editor = opened(host, EditorInfoActivity.class, "editorId", "1");

		final GridView books = (GridView) editor.findViewById(R.id.gridview);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return books.getAdapter() != null;
			}
		}, 10000));
		assertEquals("青柠", ((TextView) editor.findViewById(R.id.title_edit)).getText().toString());
		assertEquals("青柠", ((TextView) editor.findViewById(R.id.editor_name)).getText().toString());
		text(editor.findViewById(R.id.editor_content), "喜欢热血和成长的故事，相信每个少年心里都住着一片江湖。");
		assertEquals(4, books.getAdapter().getCount());
		// The book's name is read from the stub data, so the row lookup follows whatever that
		// record holds.
		String name = Data.get().book("33046047").name;
		tapRow(books, name);
		opened(host, BookInfoActivity.class, "bookId", "33046047");
		back(host, EditorInfoActivity.class);
	}
}
