/*
 * Drives the About screen against the stub server's version data. serverVersion replaces the
 * server's version list with a single entry, and restoreVersions puts the saved list back after
 * each test. The first test follows the update dialog raised at start, the About screen's own
 * check and the APK download, the WeChat share toast and the editor grid. The second test loops
 * over version strings and checks which ones raise an update dialog and which only toast the
 * up-to-date hint. waitForDialog takes the previous dialog so that an old one still latest is
 * never taken for a new one.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.StorageUtils;

/** About: the version, the update check and its dialog and download, sharing, the editors. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

	/**
	 * Holds the server's version list as it was before this test first replaced it; null means
	 * nothing was replaced, so restoreVersions leaves the server as it is.
	 */
	private JsonElement savedVersions;

	/** Makes the server's version data hold just this version (restored after the test). */
	private void serverVersion(String vernumber, String needUpdate) {
		// Only the first call saves the list, so the repeated calls in theVersionComparison still
		// restore the original and not one of the test's own entries.
		if (savedVersions == null) {
			savedVersions = ServerJson.site("versions");
		}
		JsonObject v = new JsonObject();
		v.addProperty("vernumber", vernumber);
		v.addProperty("vercontent", "更快的书架;新的字体");
		v.addProperty("needUpdate", needUpdate);
		// The APK name follows the version: 1.1 gives reader-1.1.apk, the file the first test
		// waits for in the download folder.
		v.addProperty("apk", "reader-" + vernumber + ".apk");
		JsonArray a = new JsonArray();
		a.add(v);
		ServerJson.setSite("versions", a);
	}

	/**
	 * Runs after each test, even a failing one, so later tests see the original versions; it does
	 * nothing when the test never called serverVersion.
	 */
	@After
	public void restoreVersions() {
		if (savedVersions != null) {
			ServerJson.setSite("versions", savedVersions);
		}
	}

	/**
	 * Reaches About from the home screen by tapping tab index 3, the personal tab, then the About
	 * entry, and waits up to 5000 for the screen.
	 */
	static AboutActivity openAbout(AppHost host, HomeFramentActivity home) {
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		home.findViewById(R.id.onClick_About_Event).performClick();
		return host.waitFor(AboutActivity.class, 5000);
	}

	/**
	 * Polls up to 10000 for a showing alert dialog other than before, because getLatestAlertDialog
	 * keeps returning the old dialog until a new one is built; the assertion repeats the condition
	 * so a timeout fails here instead of returning a stale or null dialog.
	 */
	private static AlertDialog waitForDialog(AppHost host, final AlertDialog before) {
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != before && d.isShowing();
			}
		}, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("an update dialog", d != null && d != before && d.isShowing());
		return d;
	}

	/**
	 * Searches depth first from v for the first TextView whose text equals text exactly, and
	 * returns null when no view matches.
	 */
	private static View viewWithText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = viewWithText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void aboutChecksTheVersionDownloadsTheUpdateSharesAndOpensAnEditor() {
		// The server offers 1.1, newer than the installed 1.0 the About screen shows, so the check
		// at start and the manual check both offer it.
		serverVersion("1.1", "0");
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.home();

		// the start's own check: the newer version is offered, later
		AlertDialog atStart = waitForDialog(host, null);
		assertEquals("版本更新", shadowOf(atStart).getTitle().toString());
		// The message splits vercontent at its semicolon, so 更快的书架;新的字体 becomes the two lines
		// 更快的书架 and 新的字体 under 更新日志.
		assertTrue(shadowOf(atStart).getMessage().toString().contains("版本号：1.1\n更新日志：\n更快的书架\n新的字体"));
		// Declining with the negative button leaves no update running, so the check from About
		// must raise a dialog of its own.
		atStart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.pump(100);

		final AboutActivity about = openAbout(host, home);
		assertEquals("版本 : 1.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());

		// the check from About, and the download through the update service
		final File apk = new File(StorageUtils.APK_DOWNLOAD_ROOT + "reader-1.1.apk");
		// Deleting any earlier download means the length check below can only pass on a file
		// written in this run.
		apk.delete();
		about.findViewById(R.id.btnCheckVersion).performClick();
		// atStart is passed as the dialog to ignore, because it stays the latest dialog until the
		// new one appears.
		AlertDialog dialog = waitForDialog(host, atStart);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("the update is downloaded", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return apk.length() > 0;
			}
		}, 10000));

		// sharing: WeChat is not installed
		((View) viewWithText(about.getWindow().getDecorView(), "分享给微信好友").getParent()).performClick();
		// The share row was tapped through its label's parent; the dialog it opens is read back as
		// the latest dialog, and its WeChat entry must only toast that no client is installed.
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.llWeixin).performClick();
		assertEquals("亲，你还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());

		// the editors, each opening its page
		final GridView grid = (GridView) about.findViewById(R.id.gridview);
		// The grid is ready once its adapter count equals the size of the server's editors list.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == ServerJson.listSize("editors");
			}
		}, 10000));
		// Clicks position 1, the second editor, so the intent must carry that same list entry's id
		// and name as editorId and editorName.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		EditorInfoActivity editor = host.waitFor(EditorInfoActivity.class, 5000);
		assertEquals(ServerJson.listEntry("editors", 1).get("id").getAsString(), editor.getIntent().getStringExtra("editorId"));
		assertEquals(ServerJson.listEntry("editors", 1).get("name").getAsString(), editor.getIntent().getStringExtra("editorName"));
	}

	/** Versions are compared as numbers of their digits; an equal or older one gives the hint. */
	@Test
	public void theVersionComparison() {
		AppHost host = new AppHost();
		String hint = host.app.getString(R.string.check_update_hint);
		// versions[i] pairs with offered[i]: against the installed 1.0, only 1.0.1 and 1.1-beta
		// should raise the dialog, and the other four should give the hint toast.
		String[] versions = { "1.0", "0.9", "1.0-debug", "1.0.0", "1.0.1", "1.1-beta" };
		boolean[] offered = { false, false, false, false, true, true };
		AlertDialog last = null;
		for (int i = 0; i < versions.length; i++) {
			serverVersion(versions[i], "0");
			// Each round starts a fresh About screen, so its check runs against the version that
			// serverVersion set just above.
			host.start(new Intent(host.app, AboutActivity.class));
			AboutActivity about = host.waitFor(AboutActivity.class, 5000);
			// Clearing the toasts first means the hint assertion can only see this round's toast.
			ShadowToast.reset();
			about.findViewById(R.id.btnCheckVersion).performClick();
			if (offered[i]) {
				// last carries over between rounds, so each dialog that is offered must differ
				// from the previous round's dialog.
				last = waitForDialog(host, last);
				assertTrue(versions[i], shadowOf(last).getMessage().toString().startsWith("版本号：" + versions[i]));
				last.dismiss();
			} else {
				// The toast-only case has no condition to wait on, so it pumps a fixed 1500 and
				// then requires that the latest alert dialog is still last, meaning no new dialog
				// appeared.
				host.pump(1500);
				assertEquals(versions[i], hint, ShadowToast.getTextOfLatestToast());
				assertTrue(versions[i], last == ShadowAlertDialog.getLatestAlertDialog());
			}
			about.finish();
			host.pump(100);
		}
		// Fails unless at least one round took the dialog branch.
		assertNotNull(last);
	}
}
