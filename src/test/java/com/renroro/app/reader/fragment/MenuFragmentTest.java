/*
 * Drives the home screen's sliding menu through AppHost. It opens the menu without animation, taps
 * rows by position and waits for the activity each row opens, then returns by finishing that
 * activity. The first test uses the seeded account and puts a portrait into the stub server's
 * heads map for the run, removing it again in finally. It checks the red message dot, the portrait
 * download, the jump to the personal tab and the three-step back key that ends with the process
 * killed. The second test starts without an account and checks that rows lead to login and that a
 * login made from the menu changes the shown nickname.
 */
package com.renroro.app.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.ui.AccountSteps;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;
import stubserver.Images;
import stubserver.User;

/** The sliding menu of the home screen, and the home screen's back key. */
@RunWith(AppTestRunner.class)
public class MenuFragmentTest {

	private static ListView openMenu(AppHost host, HomeFramentActivity home) {
		// showMenu(false) skips the animation, and the 100 ms pump lets the list lay out so its
		// row views exist.
		home.getSlidingMenu().showMenu(false);
		host.pump(100);
		return (ListView) home.findViewById(R.id.left_listview);
	}

	/** Taps a menu entry and returns the screen it opens. */
	private static <T extends Activity> T tap(AppHost host, ListView menu, int row, Class<T> opens) {
		// getChildAt only returns rows that are laid out, so row numbers must be within the
		// visible part of the list; the same number is passed as position and id.
		menu.performItemClick(menu.getChildAt(row), row, row);
		return host.waitFor(opens, 5000);
	}

	private static void back(AppHost host, Activity a) {
		a.finish();
		host.waitFor(HomeFramentActivity.class, 5000);
		host.pump(100);
	}

	private static int redDot(ListView menu) {
		// Row 0 is the notification entry; the visibility of its red_msg view shows whether unread
		// messages are flagged.
		return menu.getChildAt(0).findViewById(R.id.red_msg).getVisibility();
	}

	@Test
	public void theMenuShowsTheUserOpensItsEntriesAndTheBackKeyAsksBeforeLeaving() throws Exception {
		final AppHost host = new AppHost();
		final HomeFramentActivity home = host.home();
		// Waits up to 20 s for the start-up requests that set has_msg and fill rankDataIdArr,
		// since the red dot and the rank row checks depend on both.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return StorageUtils.getHasMsgInfo(host.app, "has_msg") && BusinessUtil.rankDataIdArr != null;
			}
		}, 20000));
		String userId = StorageUtils.getUserLoginInfo(host.app, "user_id");
		// the user's picture on the server
		final String photo = Data.md5("book_crop_" + userId);
		synchronized (Data.get()) {
			Data.get().heads.put(photo, Images.png("#336699", 64, 64));
		}
		// Deleting any cached copy forces a fresh download, so the length check below proves the
		// fetch happened.
		new File(StorageUtils.FILE_ROOT + "/portrait/" + photo + ".jpg").delete();
		// The finally block removes the stub portrait even when an assertion fails, so later tests
		// see the seeded server data.
		try {
			useTheMenu(host, home, photo);
		} finally {
			synchronized (Data.get()) {
				Data.get().heads.remove(photo);
			}
		}
	}

	private static void useTheMenu(final AppHost host, final HomeFramentActivity home, final String photo) {
		ListView menu = openMenu(host, home);
		assertEquals(StorageUtils.getUserLoginInfo(host.app, "nickname"),
				((TextView) home.findViewById(R.id.nick_name)).getText().toString());
		assertEquals("通知", ((TextView) menu.getChildAt(0).findViewById(R.id.left_list_text)).getText().toString());

		BaseWebViewActivity signIn = tap(host, menu, 1, BaseWebViewActivity.class);
		assertEquals("http://reader.example/android/new/signin.jsp", signIn.getIntent().getStringExtra("baseUrl"));
		back(host, signIn);
		// back home: the new messages' red dot, and the picture fetched
		assertEquals(View.VISIBLE, redDot(menu));
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new File(StorageUtils.FILE_ROOT + "/portrait/" + photo + ".jpg").length() > 0;
			}
		}, 10000));

		back(host, tap(host, menu, 0, NotificationCenterActivity.class));
		// Opening notifications clears both the dot and the stored has_msg flag.
		assertEquals(View.GONE, redDot(menu));
		assertFalse(StorageUtils.getHasMsgInfo(host.app, "has_msg"));
		back(host, tap(host, menu, 2, RechargeWebViewActivity.class));
		back(host, tap(host, menu, 3, BookSpecialPriceActivity.class));
		RankViewPagerActivity rank = tap(host, menu, 4, RankViewPagerActivity.class);
		// The rank row opens the first rank id loaded at start-up.
		assertEquals(BusinessUtil.rankDataIdArr[0], rank.getIntent().getStringExtra("rankDataId"));
		back(host, rank);

		// the picture goes to the personal page
		home.findViewById(R.id.left_icon).performClick();
		host.pump(300);
		// Tapping the picture closes the menu and switches the pager to tab 3.
		assertFalse(home.getSlidingMenu().isMenuShowing());
		ContentFragment content = (ContentFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(3, content.getmPager().getCurrentItem());

		// back: to the first tab, then asks, then leaves
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Clearing toasts makes the null check below see only what the first press showed.
		ShadowToast.reset();
		home.dispatchKeyEvent(back);
		assertEquals(0, content.getmPager().getCurrentItem());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出逐浪小说", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		home.dispatchKeyEvent(back);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		}, 5000));
	}

	@Test
	public void withoutAnAccountNotificationsAndRechargeAskForALoginThatTheMenuThenSees() {
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.homeWithoutAccount();
		assertFalse(BusinessUtil.isLogin(host.app));
		ListView menu = openMenu(host, home);
		// Without an account, row 2 leads to login while row 1 still opens its web page.
		back(host, tap(host, menu, 2, BookLoginActivity.class));
		back(host, tap(host, menu, 1, BaseWebViewActivity.class));

		// a login made from the menu is seen by the menu on return
		BookLoginActivity login = tap(host, menu, 0, BookLoginActivity.class);
		// Logs in with the stub server's account 100002, typing its phone number and password.
		final User u = Data.get().byAccount("100002");
		AccountSteps.type(login, R.id.zhanghao_input, u.phone);
		AccountSteps.type(login, R.id.mima_input, u.password);
		login.findViewById(R.id.log_btn).performClick();
		// Login returns home first; the saved nickname may arrive later, hence the separate wait.
		host.waitFor(HomeFramentActivity.class, 15000);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return u.nickname.equals(StorageUtils.getUserLoginInfo(host.app, "nickname"));
			}
		}, 15000));
		// Now logged in, row 0 opens notifications instead of the login screen, and the menu
		// header shows the new nickname.
		back(host, tap(host, menu, 0, NotificationCenterActivity.class));
		assertEquals(u.nickname, ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
	}
}
