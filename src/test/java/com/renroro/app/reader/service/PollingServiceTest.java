/*
 * Tests push polling. An alarm set by the Application is fired by hand; the service it starts
 * takes a push queued on the stub server and posts a notification, and the notification's intent
 * leads through PollActivity to a page. localHour changes the default TimeZone so the device's
 * local time falls inside or outside the polling window, and restoreZone puts back the original
 * zone after each test. homeTaskRunning sets the task list the shadow ActivityManager reports,
 * which decides whether PollActivity starts the home screen or broadcasts to the running one.
 */
package com.renroro.app.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.TimeZone;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.PollActivity;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;

/** Push: the Application's alarm starts the polling service, which posts the server's push message. */
@RunWith(AppTestRunner.class)
public class PollingServiceTest {

	/**
	 * Read when the instance is built, before the test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Puts the device clock at half past the given hour, by its time zone. */
	private static void localHour(int hour) {
		// The current minute of the UTC day, from 0 to 1439.
		long utcMinutes = (System.currentTimeMillis() / 60000) % 1440;
		// Finds the offset in minutes that puts local time at hour:30; taking the remainder twice
		// keeps it from going negative. For example, at 10:00 UTC and hour 12, 750 − 600 gives
		// 150, which is GMT+02:30.
		long offset = ((hour * 60 + 30 - utcMinutes) % 1440 + 1440) % 1440;
		// Offsets over 12 hours become negative ones, so the zone stays near UTC; 900 becomes
		// −540, which is GMT-09:00.
		if (offset > 720) {
			offset -= 1440;
		}
		long abs = Math.abs(offset);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
	}

	/**
	 * Queues a push with a fixed title and description, locking Data as the other writes to it in
	 * this test do.
	 */
	private static Data.Push push(String userId, String type, String link) {
		Data.Push p = new Data.Push();
		p.userId = userId;
		p.title = "新书上架";
		p.description = "你书架上的书更新了";
		p.type = type;
		p.link = link;
		Data d = Data.get();
		synchronized (d) {
			d.pushes.add(p);
		}
		return p;
	}

	/** The alarm the Application set for the polling service. */
	private static ShadowAlarmManager.ScheduledAlarm pollingAlarm(AppHost host) {
		// The polling alarm is told apart by its PendingIntent and its daily interval of
		// 86,400,000 ms; without one the test fails.
		AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.operation != null && a.interval == 24 * 60 * 60 * 1000L) {
				return a;
			}
		}
		throw new AssertionError("no polling alarm");
	}

	private static void fire(AppHost host) {
		AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// The 100 ms pump gives the started service time to run.
		shadowOf(am).fireAlarm(pollingAlarm(host));
		host.pump(100);
	}

	private static Notification notification(AppHost host) {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The polling notification is looked up under id 0.
		return shadowOf(nm).getNotification(0);
	}

	/** What Android reports of the app's task: the home screen at its base. */
	private static void homeTaskRunning(AppHost host, boolean running) {
		// When running is true, one task is reported with home as its base and top activity;
		// otherwise the task list is empty.
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.baseActivity = new ComponentName(host.app, HomeFramentActivity.class);
		t.topActivity = t.baseActivity;
		shadowOf(am).setTasks(running ? Arrays.asList(t) : Arrays.<ActivityManager.RunningTaskInfo> asList());
	}

	@Test
	public void theAlarmPollsThePushAndTheNotificationOpensItsPage() throws Exception {
		final AppHost host = new AppHost();
		host.home();
		// Reporting home as running makes the tapped notification open the page with home beneath
		// it, as checked further on.
		homeTaskRunning(host, true);
		final String userId = StorageUtils.getUserLoginInfo(host.app, "user_id");
		push(userId, "2", "http://reader.example/android/new/tj_list.jsp");
		// Noon falls inside the 09:00–20:59 window.
		localHour(12);

		fire(host);
		assertTrue("a notification", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return notification(host) != null;
			}
		}, 10000));
		Notification n = notification(host);
		assertEquals("新书上架", shadowOf(n).getContentTitle().toString());
		assertEquals("你书架上的书更新了", shadowOf(n).getContentText().toString());

		// Sending the content intent stands for the user's tap on the notification.
		n.contentIntent.send();
		PersonalWebViewActivity page = host.waitFor(PersonalWebViewActivity.class, 10000);
		assertEquals("http://reader.example/android/new/tj_list.jsp", page.getIntent().getStringExtra("url"));
		assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof HomeFramentActivity);
		// The stub server records the user id in pushReports when the tap is reported.
		assertTrue("the tap is reported", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return Data.get().pushReports.contains(userId);
			}
		}, 10000));
	}

	/** The service asks only from 09:00 to 20:59. */
	@Test
	public void thePushHours() {
		final AppHost host = new AppHost();
		// Hours 8 and 21 fall just outside the window, 9 and 20 just inside, and 0 outside; each
		// check is at half past the hour.
		int[] hours = { 8, 9, 20, 21, 0 };
		boolean[] asks = { false, true, true, false, false };
		for (int i = 0; i < hours.length; i++) {
			final Data.Push p = push("*", "3", "");
			localHour(hours[i]);
			fire(host);
			// A push counts as taken once it has left the server's queue. Hours that should not
			// ask wait only 1.5 s, since for them the wait is expected to run out.
			boolean taken = host.runUntil(new AppHost.Condition() {
				public boolean done() {
					synchronized (Data.get()) {
						return !Data.get().pushes.contains(p);
					}
				}
			}, asks[i] ? 10000 : 1500);
			assertEquals("hour " + hours[i], asks[i], taken);
			// Removes the push so that one left untaken does not carry over into the next hour's
			// check.
			synchronized (Data.get()) {
				Data.get().pushes.remove(p);
			}
		}
	}

	/**
	 * Builds the intent that a tapped notification hands to PollActivity, with the type and URL as
	 * extras.
	 */
	private static Intent pollIntent(AppHost host, int type, String url) {
		Intent i = new Intent(host.app, PollActivity.class);
		i.putExtra("nofifyType", type);
		i.putExtra("notifyUrl", url);
		return i;
	}

	/** 1 opens the link in a browser, 2 on the home screen (or tells the running one), 3 opens home. */
	@Test
	public void whatATappedPushOpens() {
		AppHost host = new AppHost();
		String url = "http://reader.example/android/new/signin.jsp";

		// Type 1 starts an ACTION_VIEW intent for the URL.
		Robolectric.buildActivity(PollActivity.class, pollIntent(host, 1, url)).create();
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());

		// With no running task, type 2 starts the home screen with isNotify and the URL; that
		// intent is kept for the end of the test.
		homeTaskRunning(host, false);
		Robolectric.buildActivity(PollActivity.class, pollIntent(host, 2, url)).create();
		started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(HomeFramentActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("isNotify", false));
		assertEquals(url, started.getStringExtra("notifyUrl"));
		Intent toHome = started;

		homeTaskRunning(host, true);
		// With home running, type 2 starts nothing and broadcasts the URL instead; the broadcast
		// count taken first picks out the new broadcast.
		int broadcasts = shadowOf(host.app).getBroadcastIntents().size();
		Robolectric.buildActivity(PollActivity.class, pollIntent(host, 2, url)).create();
		assertNull(shadowOf(host.app).getNextStartedActivity());
		Intent told = shadowOf(host.app).getBroadcastIntents().get(broadcasts);
		assertEquals("com.kongzhong.reader.poll", told.getAction());
		assertEquals(url, told.getStringExtra("notifyUrl"));

		// Type 3 starts home with isNotify but no URL.
		Robolectric.buildActivity(PollActivity.class, pollIntent(host, 3, url)).create();
		started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(HomeFramentActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("isNotify", false));
		assertFalse(started.hasExtra("notifyUrl"));

		// a home screen started by a push opens its page
		host.start(toHome);
		assertNotNull(host.waitFor(PersonalWebViewActivity.class, 10000));
	}
}
