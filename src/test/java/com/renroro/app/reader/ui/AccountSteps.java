package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.StorageUtils;

/** Steps the account tests share: the personal tab, taps that open a screen, typing, waiting for a toast. */
public final class AccountSteps {

	private AccountSteps() {
	}

	/** Taps the home screen's fourth tab, the personal centre. */
	public static void personalTab(AppHost host, HomeFramentActivity home) {
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
	}

	/** Taps a view and waits for the screen it opens. */
	public static <T extends Activity> T open(AppHost host, View v, Class<T> screen) {
		assertTrue(v.performClick());
		return host.waitFor(screen, 15000);
	}

	/** Leaves the top screen with its title bar's back button and waits for the screen below. */
	public static <T extends Activity> T back(AppHost host, Class<T> below) {
		host.top().findViewById(R.id.title_left).performClick();
		return host.waitFor(below, 15000);
	}

	/** Leaves the top screen as the back key does on a screen without a title bar of its own. */
	public static <T extends Activity> T finish(AppHost host, Class<T> below) {
		host.top().finish();
		return host.waitFor(below, 15000);
	}

	/** Waits for the screen below a screen that was started for a result and has finished. */
	public static <T extends Activity> T returnTo(AppHost host, Activity finished, Class<T> below) {
		return host.waitFor(below, 15000);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clears the latest toast, taps the view and waits for a toast. */
	public static String tapForToast(AppHost host, View v) {
		ShadowToast.reset();
		v.performClick();
		assertTrue("a toast after the tap", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 15000));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast shows the text. */
	public static boolean toasted(AppHost host, final String text) {
		return host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Waits until the text view shows the text. */
	public static void waitForText(AppHost host, final TextView v, final String expected) {
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return expected.equals(v.getText().toString());
			}
		}, 15000);
		assertEquals(expected, v.getText().toString());
	}

	public static String stored(AppHost host, String key) {
		return StorageUtils.getUserLoginInfo(host.app, key);
	}
}
