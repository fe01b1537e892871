package com.renroro.app.reader;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.GuideActivity;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.LocalServer;

/**
 * The host's part for the start and the tests: what Android does around the app and Robolectric
 * leaves to its caller. It mounts external storage, gives the app a connected Wi-Fi network, runs
 * the local backend, launches the manifest's launcher activity, starts every activity and service
 * the app starts, keeps the back stack (pause, stop, resume, finish, results, singleTask), and
 * lets the main looper and the app's threads run in real time.
 */
public class AppHost {

	public final Application app;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	public final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Map<ActivityController<? extends Activity>, String> state = new HashMap<ActivityController<? extends Activity>, String>();
	private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<ActivityController<? extends Activity>, Intent>();

	public AppHost() {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new phone: the app's folder (computed once per class loader) holds nothing of an earlier run
		deleteTree(new File(StorageUtils.FILE_ROOT));
		// a device of its own for each run, as a new install on a new phone
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
		setNetwork(true);
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Connected Wi-Fi, or no network at all. */
	public void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}

	/** Starts the app as the launcher does. */
	public AppHost launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Starts the app from the launcher and goes on as a user does to the home screen: through the
	 * splash and, on a first run, the guide (swiped to its third page, whose start button is tapped),
	 * until the start's guest registration has answered.
	 */
	public HomeFramentActivity home() {
		launch();
		runUntil(new Condition() {
			public boolean done() {
				return top() instanceof GuideActivity || top() instanceof HomeFramentActivity;
			}
		}, 30000);
		if (top() instanceof GuideActivity) {
			((ViewPager) top().findViewById(R.id.viewpager)).setCurrentItem(2);
			pump(300);
			top().findViewById(R.id.btnStartApp).performClick();
		}
		HomeFramentActivity home = waitFor(HomeFramentActivity.class, 30000);
		if (LocalServer.isRunning()) {
			// the start's guest registration answers before the user goes on
			runUntil(new Condition() {
				public boolean done() {
					return StorageUtils.getUserLoginInfo(app, "user_id").length() > 0;
				}
			}, 15000);
		}
		pump(500);
		return home;
	}

	/** Goes home while the server is away, so the start's guest registration fails and no one is logged in. */
	public HomeFramentActivity homeWithoutAccount() {
		LocalServer.stop();
		try {
			return home();
		} finally {
			LocalServer.start();
		}
	}

	/** Starts an activity as another app would (a shortcut, a link, a notification). */
	public AppHost start(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
		pump(0);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		return cls.isInstance(a) ? (T) a : null;
	}

	/** Runs until the top activity is of this class; fails after timeoutMs. */
	public <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
		if (!runUntil(new Condition() {
			public boolean done() {
				return cls.isInstance(top());
			}
		}, timeoutMs)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + describeTop());
		}
		return top(cls);
	}

	public interface Condition {
		boolean done();
	}

	/** Lets the app run until the condition holds or timeoutMs of real time pass. */
	public boolean runUntil(Condition c, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step(20);
			if (c.done()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	/** Lets the app run for millis of real (and looper) time. */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step(20);
		} while (System.currentTimeMillis() < end);
	}

	private void step(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		boolean changed = true;
		while (changed) {
			changed = startActivities() | startServices() | finishActivities();
			shadowOf(Looper.getMainLooper()).idle();
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean startActivities() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
				if (ri == null || ri.activityInfo == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
					continue; // another app's screen (a browser, the installer, the camera)
				}
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
				intent.setComponent(cn);
			}
			any = true;
			launchActivity(intent, cn);
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	private void launchActivity(Intent intent, ComponentName cn) {
		int launchMode;
		try {
			launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError("not in the manifest: " + cn.getClassName());
		}
		int flags = intent.getFlags();
		int existing = -1;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().getClass().getName().equals(cn.getClassName())) {
				existing = i;
				break;
			}
		}
		boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean reuse = existing >= 0 && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0
				|| (singleTop && existing == stack.size() - 1));
		if (reuse) {
			ActivityController<? extends Activity> c = stack.get(existing);
			if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
				while (stack.size() > existing + 1) {
					ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
					above.get().finish();
					destroy(above);
				}
			}
			if (c != stack.get(stack.size() - 1)) {
				moveBelowTopToStopped();
				stack.remove(c);
				stack.add(c);
			}
			String st = state.get(c);
			if ("resumed".equals(st)) {
				c.pause();
				state.put(c, "paused");
			}
			c.newIntent(intent);
			resume(c);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && "resumed".equals(state.get(top))) {
			top.pause();
			state.put(top, "paused");
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requests.put(c, intent);
		c.setup();
		state.put(c, "resumed");
		if (top != null && !isTranslucent(c.get()) && "paused".equals(state.get(top))) {
			top.stop();
			state.put(top, "stopped");
		}
	}


	private void moveBelowTopToStopped() {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		if ("resumed".equals(state.get(top))) {
			top.pause();
		}
		if (!"stopped".equals(state.get(top))) {
			top.stop();
		}
		state.put(top, "stopped");
	}


	private void resume(ActivityController<? extends Activity> c) {
		String st = state.get(c);
		if (c.get().isFinishing()) {
			return;
		}
		if ("stopped".equals(st)) {
			c.restart().start().resume();
		} else if (!"resumed".equals(st)) {
			c.resume();
		}
		state.put(c, "resumed");
	}

	private static boolean isTranslucent(Activity a) {
		TypedArray ta = a.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent,
				android.R.attr.windowIsFloating });
		boolean t = ta.getBoolean(0, false) || ta.getBoolean(1, false);
		ta.recycle();
		return t;
	}


	private boolean finishActivities() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (!a.isFinishing()) {
				continue;
			}
			any = true;
			boolean wasTop = i == stack.size() - 1;
			Intent request = requests.get(c);
			stack.remove(i);
			destroy(c);
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				if (request != null) {
					try {
						shadowOf(below.get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
						// the finished screen was not started for a result
					}
				}
				resume(below);
			}
		}
		return any;
	}


	private void destroy(ActivityController<? extends Activity> c) {
		String st = state.remove(c);
		requests.remove(c);
		if ("resumed".equals(st)) {
			c.pause();
		}
		if (!"stopped".equals(st)) {
			c.stop();
		}
		c.destroy();
	}

	@SuppressWarnings("unchecked")
	private boolean startServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
				if (ri == null) {
					continue;
				}
				cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
			any = true;
			ServiceController<? extends Service> running = null;
			for (ServiceController<? extends Service> s : services) {
				if (s.get().getClass().getName().equals(cn.getClassName())) {
					running = s;
				}
			}
			if (running == null) {
				try {
					running = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.add(running);
			}
			running.withIntent(intent).startCommand(0, services.size());
		}
		return any;
	}

	public String describeTop() {
		Activity a = top();
		return a == null ? "nothing" : a.getClass().getSimpleName();
	}

	/** The texts of the visible views of the top activity, one per line. */
	public String visibleTexts() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			collectTexts(top().getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collectTexts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), sb);
			}
		}
	}
}
