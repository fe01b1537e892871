/*
 * Tests the login dialog reached from a store book's download button when no account is stored.
 * Two recursive searches of the view tree find text on screen: tappable matches trimmed text and
 * climbs to a clickable parent, while shows matches a prefix. logIn fills the phone and password
 * fields, taps the log-in button and pumps. The test walks empty and malformed inputs, each
 * answered by a toast, then a wrong password, then the right one. It then checks the stored user
 * and the broadcasts sent after that login.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

/** The login prompt that downloading or reading shows when nobody is logged in. */
@RunWith(AppTestRunner.class)
public class ShowDialogActivityTest {

	/**
	 * Depth-first search of the shown views for a TextView whose trimmed text equals text. The
	 * match is replaced by its nearest clickable ancestor; if none is clickable, null comes back
	 * and the caller's loop goes on with the next sibling.
	 */
	private static View tappable(View v, String text) {
		// isShown is false for any view under a hidden one, so a hidden subtree is skipped whole.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			while (v != null && !v.isClickable()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tappable(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike tappable, this matches a prefix of the untrimmed text and only reports whether one
	 * exists.
	 */
	private static boolean shows(View v, String prefix) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void logIn(AppHost host, ShowDialogActivity dialog, String phone, String password) {
		// Toasts are reset first so the assertion after each attempt reads that attempt's toast,
		// not one left from before.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.zhanghao_input)).setText(phone);
		((EditText) dialog.findViewById(R.id.mima_input)).setText(password);
		dialog.findViewById(R.id.log_btn).performClick();
		host.pump(200);
	}

	@Test
	public void downloadingWithoutAnAccountAsksForALoginAndLogsIn() {
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.homeWithoutAccount();
		assertFalse(BusinessUtil.isLogin(host.app));
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		// the store could not load without the server: its retry button
		ContentFragment content = (ContentFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
		// The store's second pager page failed to load, so tapping its retry button loads it
		// again; the book searched for next appears only after that.
		content.getPagerItemList().get(1).getView().findViewById(R.id.btnRetry).performClick();
		final View[] book = new View[1];
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				book[0] = tappable(host.top().getWindow().getDecorView(), "慢慢来");
				return book[0] != null;
			}
		}, 20000));
		book[0].performClick();
		final BookInfoActivity info = host.waitFor(BookInfoActivity.class, 10000);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return shows(info.getWindow().getDecorView(), "作者 : ");
			}
		}, 20000));
		info.findViewById(R.id.download_btn).performClick();
		ShowDialogActivity dialog = host.waitFor(ShowDialogActivity.class, 10000);
		// The registration button is invisible on the dialog opened from here.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.reg_btn).getVisibility());

		logIn(host, dialog, "", "123456");
		assertEquals(host.app.getString(R.string.phonenumber_null), ShadowToast.getTextOfLatestToast());
		// Ten digits, one fewer than the number used later, give phonenumber_error rather than
		// phonenumber_null.
		logIn(host, dialog, "1380013800", "123456");
		assertEquals(host.app.getString(R.string.phonenumber_error), ShadowToast.getTextOfLatestToast());
		logIn(host, dialog, "13800138000", "");
		assertEquals(host.app.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		logIn(host, dialog, "13800138000", "000000");
		// The wrong password is refused by the server reply, so AccountSteps.toasted waits for the
		// toast; the dialog must still be open afterwards.
		assertTrue(AccountSteps.toasted(host, host.app.getString(R.string.login_error)));
		assertFalse(dialog.isFinishing());

		// Broadcasts already sent are counted so that only those after the successful login are
		// examined below.
		int sent = shadowOf(host.app).getBroadcastIntents().size();
		logIn(host, dialog, "13800138000", "123456");
		assertTrue(AccountSteps.toasted(host, "登录成功"));
		host.waitFor(BookInfoActivity.class, 5000);
		assertTrue(BusinessUtil.isLogin(host.app));
		assertEquals("100001", StorageUtils.getUserLoginInfo(host.app, "user_id"));
		assertEquals("13800138000", StorageUtils.getUserLoginInfo(host.app, "user_phoneNumber"));
		Intent success = null;
		for (Intent i : shadowOf(host.app).getBroadcastIntents().subList(sent, shadowOf(host.app).getBroadcastIntents().size())) {
			assertFalse("no cancel after a login", "com.kongzhong.reader.login.cancle".equals(i.getAction()));
			if ("com.kongzhong.reader.login.success".equals(i.getAction())) {
				success = i;
			}
		}
		assertNotNull(success);
		// The -1 default makes a missing chapterPosition extra fail rather than pass.
		assertEquals(1, success.getIntExtra("chapterPosition", -1));
	}
}
