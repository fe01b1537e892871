/*
 * Tests the personal centre tab against the stub server through the AccountSteps helpers. The
 * first test uses the guest account that the start registered, checking nickname, id, message
 * badge and balances, and checks that each entry opens its screen. The second test starts without
 * an account on a new device id: the entries that need an account open the login screen until
 * "register" makes a guest. Balances and messages are read from the shared Data, and the test
 * changes them there while the app runs.
 */
package com.renroro.app.reader.fragment;

import static com.renroro.app.reader.ui.AccountSteps.finish;
import static com.renroro.app.reader.ui.AccountSteps.open;
import static com.renroro.app.reader.ui.AccountSteps.personalTab;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.ConsumePageActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.RechargeRecordPageActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;

import stubserver.Data;
import stubserver.User;

/** The personal centre, the home screen's fourth tab. */
@RunWith(AppTestRunner.class)
public class PageFragmentPersonalTest {

	/**
	 * The centre shows the guest account the start registered, its balances and new messages as the
	 * server has them, and its entries open their screens.
	 */
	@Test
	public void showsTheUserFromTheServerAndOpensItsEntries() {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		// stored reads the saved login value "user_id"; the stub server must have a user under
		// that account.
		String id = stored(host, "user_id");
		User u = Data.get().byAccount(id);
		assertNotNull("the start registered a guest", u);
		assertEquals(u.nickname, ((TextView) home.findViewById(R.id.info_nickname)).getText().toString());
		assertEquals("书友号：" + id, ((TextView) home.findViewById(R.id.info_userid)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.btnReg).getVisibility());
		TextView msgCount = (TextView) home.findViewById(R.id.tvMsgCount);
		// The badge counts messages addressed to "*" or to this user; for example, two for "*" and
		// one for this id give "3个新消息".
		int messages = 0;
		for (Data.Message m : Data.get().messages) {
			if ("*".equals(m.userId) || id.equals(m.userId)) {
				messages++;
			}
		}
		waitForText(host, msgCount, messages + "个新消息");

		// the recharge page credits the account on the server; back in the centre the balances are the server's
		open(host, home.findViewById(R.id.onClick_Recharge_Event), RechargeWebViewActivity.class);
		// Changes the user on the stub server while the recharge page is open, locking Data as the
		// other writes to it in these tests do.
		synchronized (Data.get()) {
			u.maincurrency = "120";
			u.subcurrency = "30";
		}
		// Returning to the centre must fetch the balances again; waitForText waits until the
		// server's new value "书豆：120" appears.
		finish(host, HomeFramentActivity.class);
		waitForText(host, (TextView) home.findViewById(R.id.info_currency), "书豆：120");
		assertEquals("赠豆：30", ((TextView) home.findViewById(R.id.info_currency_tv_zeng)).getText().toString());

		// the messages: the badge goes, and stays gone while nothing new comes
		open(host, home.findViewById(R.id.msg_btn), NotificationCenterActivity.class);
		assertEquals(View.GONE, msgCount.getVisibility());
		host.pump(1500);
		finish(host, HomeFramentActivity.class);
		host.pump(1500);
		assertEquals(View.GONE, msgCount.getVisibility());

		open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		finish(host, HomeFramentActivity.class);
		open(host, home.findViewById(R.id.onClick_Recharge_Record_Event), RechargeRecordPageActivity.class);
		finish(host, HomeFramentActivity.class);
		open(host, home.findViewById(R.id.onClick_Consume_Event), ConsumePageActivity.class);
		finish(host, HomeFramentActivity.class);
		open(host, home.findViewById(R.id.onClick_Feedback_Event), FeedbackActivity.class);
		finish(host, HomeFramentActivity.class);
		open(host, home.findViewById(R.id.onClick_About_Event), AboutActivity.class);
		finish(host, HomeFramentActivity.class);

		// Tapping the balance shows a dialog with the currency description visible and the second
		// description gone.
		home.findViewById(R.id.info_currency).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tvCurrencyDesDialog).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tvCurrencyDes1Dialog).getVisibility());
	}

	/**
	 * Without an account (the start could not reach the server) the entries that need one ask for a
	 * login, the others open; "register" makes a guest account, which the centre then shows.
	 */
	@Test
	public void withoutAnAccountAsksForLoginAndRegisterMakesAGuest() {
		AppHost host = new AppHost();
		// a device of its own, which has no guest account on the server yet
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60011");
		HomeFramentActivity home = host.homeWithoutAccount();
		personalTab(host, home);
		assertEquals("", stored(host, "user_id"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnReg).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.info_userid).getVisibility());

		// The entries in this array need an account, so each should open the login screen and then
		// finish back to home.
		int[] needLogin = { R.id.rlHead, R.id.msg_btn, R.id.onClick_Recharge_Event,
				R.id.onClick_Recharge_Record_Event, R.id.onClick_Consume_Event };
		for (int i = 0; i < needLogin.length; i++) {
			open(host, home.findViewById(needLogin[i]), BookLoginActivity.class);
			finish(host, HomeFramentActivity.class);
		}
		// Feedback opens without an account.
		open(host, home.findViewById(R.id.onClick_Feedback_Event), FeedbackActivity.class);
		finish(host, HomeFramentActivity.class);

		// The count before registering lets the test check that exactly one user was added, and
		// that it is not bound.
		int before = Data.get().users.size();
		home.findViewById(R.id.btnReg).performClick();
		final TextView userId = (TextView) home.findViewById(R.id.info_userid);
		// The id line turns visible once the centre shows the new account; the wait allows up to
		// 15 s.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return userId.getVisibility() == View.VISIBLE;
			}
		}, 15000));
		String id = stored(host, "user_id");
		User u = Data.get().byAccount(id);
		assertNotNull(u);
		assertEquals(before + 1, Data.get().users.size());
		assertFalse(u.bound());
		assertEquals("书友号：" + id, userId.getText().toString());
		assertEquals(u.nickname, ((TextView) home.findViewById(R.id.info_nickname)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.btnReg).getVisibility());
		// With an account, msg_btn now opens the notification centre instead of the login screen.
		Activity messages = open(host, home.findViewById(R.id.msg_btn), NotificationCenterActivity.class);
		assertNotNull(messages);
	}
}
