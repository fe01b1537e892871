/*
 * Opens the old personal activity group straight from its intent and checks its first child page.
 * A LocalActivityManager shadow builds each child as a full Robolectric activity and remembers the
 * latest one. The test first sets the stored user's currency on the stub server, then checks the
 * page's nickname, the currency fetched on resume and the hidden title bar. Next it taps each
 * entry and finishes back to the group after each one. Finally the header puts the account screen
 * inside the group without pushing a new top activity.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.AccountSteps.finish;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.text;
import static com.renroro.app.reader.ui.AccountSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;

import stubserver.Data;

/**
 * The old personal screens: the activity group and its personal page. Robolectric can't launch an
 * activity group's children (ActivityThread.startActivityNow fails) nor run the old tab home
 * (its TabHost shadow calls the tab listener, which sets the tab again, without end), so the test opens
 * the group by its intent and a stand-in for LocalActivityManager creates the children as Robolectric
 * creates activities.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = BookPersonalfActivityTest.LocalActivityManagerStandIn.class)
public class BookPersonalfActivityTest {

	/**
	 * startActivity ignores the id and drives the named class through create, start, postCreate
	 * and resume. getCurrentActivity then returns whichever child was started last.
	 */
	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerStandIn {
		/**
		 * Holds only the latest child: each startActivity call replaces it, and no earlier child
		 * is paused or kept.
		 */
		private Activity current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// The class comes from the intent's component name. The cast is unchecked because
			// Class.forName yields Class<?>.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			current = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	@Test
	public void showsTheStoredUserAndOpensItsEntries() {
		AppHost host = new AppHost();
		host.home();
		String id = stored(host, "user_id");
		synchronized (Data.get()) {
			// Setting the currency to "66" before the group starts means the value shown later can
			// only come from the page's server lookup.
			Data.get().byAccount(id).currency = "66";
		}
		host.start(new Intent(host.app, BookPersonalfActivity.class));
		BookPersonalfActivity group = host.waitFor(BookPersonalfActivity.class, 15000);
		// Reads the group's static manager, whose current activity is the shadow's last-started
		// child.
		Activity page = BookPersonalfActivity.mLocalActivityManager.getCurrentActivity();
		assertTrue(page instanceof BookPersonalInfoActivity);
		assertEquals(stored(host, "nickname"), text(page, R.id.info_nickname));
		// the page asks the server for the user on resume
		waitForText(host, (TextView) page.findViewById(R.id.info_currency), "66");
		assertEquals(View.GONE, BookPersonalfActivity.title_bar_id.getVisibility());

		page.findViewById(R.id.onClick_Recharge_Event).performClick();
		host.waitFor(RechargeWebViewActivity.class, 15000);
		// Each entry opens a screen above the group; finishing back to the group lets the next
		// entry be tapped from the same page.
		finish(host, BookPersonalfActivity.class);
		page.findViewById(R.id.onClick_Recharge_Record_Event).performClick();
		PersonalWebViewActivity web = host.waitFor(PersonalWebViewActivity.class, 15000);
		// The charge-record page is opened with the stored user id appended as its userid
		// parameter.
		assertEquals("http://reader.shop.example/android/new/chargerecord.jsp?userid=" + id, web.getIntent().getStringExtra("url"));
		finish(host, BookPersonalfActivity.class);
		page.findViewById(R.id.onClick_Consume_Event).performClick();
		web = host.waitFor(PersonalWebViewActivity.class, 15000);
		assertEquals("消费记录", web.getIntent().getStringExtra("title_name"));
		finish(host, BookPersonalfActivity.class);
		page.findViewById(R.id.onClick_Feedback_Event).performClick();
		host.waitFor(FeedbackActivity.class, 15000);
		finish(host, BookPersonalfActivity.class);
		page.findViewById(R.id.onClick_About_Event).performClick();
		host.waitFor(AboutActivity.class, 15000);
		finish(host, BookPersonalfActivity.class);

		// the header opens the account screen inside the group
		page.findViewById(R.id.rlHead).performClick();
		// The account screen starts inside the group rather than as a new top activity, so the
		// test pumps for a fixed time instead of waiting for an activity. At 160 it confirms the
		// group is still on top.
		host.pump(500);
		Activity account = BookPersonalfActivity.mLocalActivityManager.getCurrentActivity();
		assertTrue(account instanceof BookUserEditActivity);
		assertSame(BookUserEditActivity.class, BookPersonalfActivity.currentActivity);
		assertEquals(id, text(account, R.id.tvUserId));
		assertSame(group, host.top());
	}
}
