/*
 * Logs in from the account screen's "switch user" button against the stub server. The test first
 * checks the toasts for an empty phone, an empty password and a wrong password. It then logs in
 * with the right password and expects to land back on the home activity with the account's id and
 * phone stored and its nickname and reader number shown.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.AccountSteps.open;
import static com.renroro.app.reader.ui.AccountSteps.personalTab;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.tapForToast;
import static com.renroro.app.reader.ui.AccountSteps.type;
import static com.renroro.app.reader.ui.AccountSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Data;
import stubserver.User;

/** Logging in with another account: "switch user" on the account screen. */
@RunWith(AppTestRunner.class)
public class BookLoginActivityTest {

	@Test
	public void logsInWithPhoneAndPasswordAndTheCentreShowsTheUser() {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		BookUserEditActivity edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		BookLoginActivity login = open(host, edit.findViewById(R.id.btnChangUser), BookLoginActivity.class);
		View logIn = login.findViewById(R.id.log_btn);

		// The checks run in field order: with both fields empty only the phone message appears, so
		// the password message can be tested only after a phone is typed.
		assertEquals(login.getString(R.string.phonenumber_null), tapForToast(host, logIn));
		User u = Data.get().byAccount("100002");
		type(login, R.id.zhanghao_input, u.phone);
		assertEquals(login.getString(R.string.password_null), tapForToast(host, logIn));
		// Appending "0" gives a password one character off the stub user's, so the server refuses
		// it.
		type(login, R.id.mima_input, u.password + "0");
		assertEquals("账号或密码错误", tapForToast(host, logIn));
		// A refused login leaves the login screen on top rather than closing it.
		assertSame(login, host.top());

		type(login, R.id.mima_input, u.password);
		// A plain click is used here because success is judged by the screens closing, not by a
		// toast.
		logIn.performClick();
		// the login and the account screen close, the centre shows the account
		host.waitFor(HomeFramentActivity.class, 15000);
		assertEquals("100002", stored(host, "user_id"));
		// The stored user name is the phone that was typed, not the account id.
		assertEquals(u.phone, stored(host, "user_name"));
		// The nickname arrives after the screens close, so the test polls for it before reading
		// the reader-number line.
		waitForText(host, (TextView) home.findViewById(R.id.info_nickname), u.nickname);
		assertEquals("书友号：100002", ((TextView) home.findViewById(R.id.info_userid)).getText().toString());
	}
}
