/*
 * Binds a phone number to the device's guest account through the bind screen opened from the
 * account screen. The device id is set before home starts so the guest account can be found. The
 * test checks several refusals: an invalid number gets no code, the code button counts down while
 * disabled, and a code issued for one number fails for another, as does a confirmation that
 * differs. A successful bind updates the stub user and the stored name and type. After that, the
 * account screen leads to the bound-phone screen instead.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.AccountSteps.finish;
import static com.renroro.app.reader.ui.AccountSteps.open;
import static com.renroro.app.reader.ui.AccountSteps.personalTab;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.tapForToast;
import static com.renroro.app.reader.ui.AccountSteps.text;
import static com.renroro.app.reader.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;

import stubserver.Data;
import stubserver.SmsCodes;
import stubserver.User;

/** Binding a phone to the guest account: the SMS code, then the binding; the bound screen after it. */
@RunWith(AppTestRunner.class)
public class BookRegActivityTest {

	@Test
	public void bindsAPhoneWithTheCodeIssuedForIt() {
		String phone = "13712340001";
		String other = "13712340002";
		AppHost host = new AppHost();
		// the device's identity, by which the server finds the guest account to bind
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60012");
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		String id = stored(host, "user_id");
		BookUserEditActivity edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		BookRegActivity reg = open(host, edit.findViewById(R.id.bindTel_Event), BookRegActivity.class);
		// The bind screen's id line ends with the guest account's stored id.
		assertTrue(text(reg, R.id.id_tv).endsWith(id));
		View getCode = reg.findViewById(R.id.yanzhengma_btn);

		// a code only for a valid phone number
		type(reg, R.id.zhanghao_input, "1371234");
		// A seven-digit number is rejected by a toast; the button keeps its label and SmsCodes
		// records no code for it.
		assertEquals(reg.getString(R.string.phonenumber_error), tapForToast(host, getCode));
		assertEquals("获取验证码", text(reg, R.id.yanzhengma_btn));
		assertNull(SmsCodes.issued.get("1371234"));

		type(reg, R.id.zhanghao_input, phone);
		// Clearing old toasts lets the later poll detect only a toast raised after this click.
		ShadowToast.reset();
		getCode.performClick();
		// the button counts down from 60 and stays disabled meanwhile
		assertEquals("60秒后重新获取", text(reg, R.id.yanzhengma_btn));
		assertFalse(getCode.isEnabled());
		final BookRegActivity screen = reg;
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return text(screen, R.id.yanzhengma_btn).equals("59秒后重新获取");
			}
		}, 15000));
		assertFalse(getCode.isEnabled());
		// This wait's result is not asserted; the next line checks the toast text directly.
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 15000);
		assertEquals(reg.getString(R.string.request_verificationCode), ShadowToast.getTextOfLatestToast());
		// SmsCodes holds the code the stub issued per phone, so the test can type the real one.
		String code = SmsCodes.issued.get(phone);
		assertNotNull(code);

		// the code was issued for another phone
		type(reg, R.id.zhanghao_input, other);
		type(reg, R.id.yanzhengma_input, code);
		type(reg, R.id.nicheng_input, "绑定的书友");
		type(reg, R.id.mima_input, "pass88");
		type(reg, R.id.mima_cog_input, "pass88");
		View bind = reg.findViewById(R.id.reg_btn);
		assertEquals("验证码错误", tapForToast(host, bind));
		assertSame(reg, host.top());
		assertFalse(Data.get().byAccount(id).bound());

		type(reg, R.id.zhanghao_input, phone);
		// a confirmation that differs from the password is refused before anything is sent
		type(reg, R.id.mima_cog_input, "pass89");
		assertEquals("请确认二次密码一致", tapForToast(host, bind));
		// Still unbound, which confirms the refusal happened without the bind going through.
		assertFalse(Data.get().byAccount(id).bound());
		type(reg, R.id.mima_cog_input, "pass88");
		// With matching passwords the bind succeeds and the screen returns to the account screen.
		assertEquals("绑定成功", tapForToast(host, bind));
		host.waitFor(BookUserEditActivity.class, 15000);
		User u = Data.get().byAccount(id);
		assertEquals(phone, u.phone);
		assertEquals("pass88", u.password);
		assertEquals("绑定的书友", u.nickname);
		assertEquals(phone, stored(host, "user_name"));
		// After binding, the stored user type is "2".
		assertEquals("2", stored(host, "user_type"));

		// the account screen now leads to the bound phone
		finish(host, HomeFramentActivity.class);
		edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		BindPhonedActivity bound = open(host, edit.findViewById(R.id.bindTel_Event), BindPhonedActivity.class);
		assertEquals(phone, text(bound, R.id.zhanghao_input));
		assertEquals(id, text(bound, R.id.userid_input));
		assertEquals("已绑定手机", text(bound, R.id.zhanghao2_tv));
	}
}
