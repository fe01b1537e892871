/*
 * Drives one account through the password screens as a single test: from the personal tab it opens
 * the user edit screen, then the password screen, requests an SMS code from the stub server and
 * submits a mismatched, then a matching, new password. It then checks the server's user record and
 * the stored login name, reopens the screen to see the bound phone filled in, and asks for a
 * forgotten password from the login screen. Each step rests on the one before: the phone is bound
 * only by the successful change, and the forgotten-password SMS goes only to a bound phone.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.AccountSteps.back;
import static com.renroro.app.reader.ui.AccountSteps.finish;
import static com.renroro.app.reader.ui.AccountSteps.open;
import static com.renroro.app.reader.ui.AccountSteps.personalTab;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.tapForToast;
import static com.renroro.app.reader.ui.AccountSteps.text;
import static com.renroro.app.reader.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Data;
import stubserver.SmsCodes;
import stubserver.User;

/** Changing the password with an SMS code, then the forgotten password sent to the bound phone. */
@RunWith(AppTestRunner.class)
public class UpdatePasswordActivityTest {

	@Test
	public void changesThePasswordWithACodeAndSendsAForgottenOne() {
		// Bound by the change below and reused as the forgotten-password target, so the last steps
		// depend on it.
		String phone = "13712340003";
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		// The stored id must appear as the account on the password screen and is the key for the
		// server record checked after the change.
		String id = stored(host, "user_id");
		BookUserEditActivity edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		UpdatePasswordActivity update = open(host, edit.findViewById(R.id.updateMima_Event), UpdatePasswordActivity.class);
		assertEquals(id, text(update, R.id.userid_input));
		// a guest has no phone yet: the field waits for one
		assertEquals("", text(update, R.id.zhanghao_input));

		type(update, R.id.zhanghao_input, phone);
		assertEquals(update.getString(R.string.request_verificationCode),
				tapForToast(host, update.findViewById(R.id.yanzhengma_btn)));
		// The stub server keeps each code it issues by phone, so the test can type it without a
		// real SMS.
		String code = SmsCodes.issued.get(phone);
		assertNotNull(code);
		type(update, R.id.yanzhengma_input, code);
		type(update, R.id.mima_input, "newpass1");
		type(update, R.id.mima_cog_input, "newpass2");
		View submit = update.findViewById(R.id.reg_btn);
		// On a mismatch the screen only toasts and stays on top, so nothing reached the server.
		assertEquals("请确认二次密码一致", tapForToast(host, submit));
		assertSame(update, host.top());

		type(update, R.id.mima_cog_input, "newpass1");
		assertEquals("修改密码成功", tapForToast(host, submit));
		host.waitFor(BookUserEditActivity.class, 15000);
		// The record is found by account id, not phone; after the change the stored user_name
		// becomes the phone.
		User u = Data.get().byAccount(id);
		assertEquals("newpass1", u.password);
		assertEquals(phone, u.phone);
		assertEquals(phone, stored(host, "user_name"));

		// now the phone field starts with the bound phone
		update = open(host, edit.findViewById(R.id.updateMima_Event), UpdatePasswordActivity.class);
		assertEquals(phone, text(update, R.id.zhanghao_input));
		back(host, BookUserEditActivity.class);

		// forgotten: only a bound phone gets its password by SMS
		BookLoginActivity login = open(host, edit.findViewById(R.id.btnChangUser), BookLoginActivity.class);
		ForgotPasswordActivity forgot = open(host, login.findViewById(R.id.forget_btn), ForgotPasswordActivity.class);
		View send = forgot.findViewById(R.id.forgot_password_btn);
		// The number ending 0009 has no bound account, so sending fails and the screen stays open.
		type(forgot, R.id.forgot_password_input, "13712340009");
		assertEquals("发送失败", tapForToast(host, send));
		assertSame(forgot, host.top());
		type(forgot, R.id.forgot_password_input, phone);
		assertEquals("密码已经短信形式发送到您的手机中，请耐心查收", tapForToast(host, send));
		host.waitFor(BookLoginActivity.class, 15000);
		// The stub outbox holds the message sent to each phone; it must carry the new password,
		// which shows the change reached the server.
		assertTrue(SmsCodes.outbox.get(phone).contains("newpass1"));
		finish(host, BookUserEditActivity.class);
	}
}
