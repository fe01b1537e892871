/*
 * Covers the start through the splash screen in four cases. A full launch reaches home, fills the
 * shelf and registers a guest, then a relaunch must skip the guide. With external storage removed,
 * the splash dialog's positive button kills the process. With the stub server stopped, no user is
 * stored. A refused registration reply, fed to the splash handler on a separate thread, must toast
 * its message and let that thread end.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.LocalServer;

/** The start: launcher, splash, guide on the first run only, home with the seeded shelf. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherGoesThroughGuideToHomeOnceThenStraightHome() {
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		final GridView shelf = (GridView) home.findViewById(R.id.shelf_list);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// At least 10 entries shows the seeded shelf has been loaded, not just given an
				// adapter.
				return shelf.getAdapter() != null && shelf.getAdapter().getCount() >= 10;
			}
		}, 20000));
		assertTrue("the guest registration stores a user", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return BusinessUtil.isLogin(host.app);
			}
		}, 10000));

		home.finish();
		host.pump(200);
		host.launch();
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				// Either screen ends the wait, so a guide shown again fails the next assertion
				// instead of timing out here.
				return host.top() instanceof HomeFramentActivity || host.top() instanceof GuideActivity;
			}
		}, 20000));
		assertTrue("the guide shows on the first start only", host.top() instanceof HomeFramentActivity);
	}

	@Test
	public void withoutStorageTheSplashShowsTheExitDialog() {
		AppHost host = new AppHost();
		// The storage state is set before launch so the splash sees it on its first check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.launch();
		host.waitFor(SplashActivity.class, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("存储卡不存在，请保证存储卡可用", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump(100);
		// Robolectric records the kill instead of ending the test JVM, so wasKilled can be
		// asserted.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aFailedGuestRegistrationLeavesNoUserStored() {
		AppHost host = new AppHost();
		// With the server down the guest registration fails; the finally block restarts the server
		// so later tests find it.
		LocalServer.stop();
		try {
			host.home();
			// Two seconds of pumping give the failed request time to end before storage is
			// checked.
			host.pump(2000);
			assertFalse(BusinessUtil.isLogin(host.app));
			assertEquals("", StorageUtils.getUserLoginInfo(host.app, "user_id"));
		} finally {
			LocalServer.start();
		}
	}

	/** The guest registration's reply comes on the client's own thread; a refusal is shown and the thread ends. */
	@Test
	public void aRefusedGuestRegistrationShowsItsMessageAndFreesItsThread() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		final SplashActivity splash = host.waitFor(SplashActivity.class, 10000);
		Thread reply = new Thread(new Runnable() {
			public void run() {
				// The reply is passed straight to the splash's handler on a thread of its own,
				// with ret 0001 and a message, instead of coming from the server.
				splash.new InitUserResponseHandler(splash).onSuccess("{\"ret\":\"0001\",\"msg\":\"注册失败\"}");
			}
		});
		// As a daemon, a thread stuck in the handler cannot keep the test JVM running.
		reply.setDaemon(true);
		reply.start();
		// The join waits at most 5 seconds; the handler must finish on its own thread without the
		// main looper being pumped meanwhile.
		reply.join(5000);
		assertFalse("the reply's thread ends", reply.isAlive());
		// Pumping after the join lets the main thread show the toast that the assertion reads.
		host.pump(100);
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
	}
}
