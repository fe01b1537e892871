/*
 * Runs the old tab store with Android's real TabHost, TabSpec, ActivityGroup and TabActivity code
 * by registering shadows that implement nothing. A LocalActivityManager shadow builds each tab's
 * activity once, gives it the store as parent, pauses the one left and resumes the one switched
 * to. The first test taps all five tabs and checks each page's class, base URL and loaded URL. It
 * then feeds progress to the shown page's WebChromeClient to move the store's shared bar. The
 * second test dispatches horizontal swipes and checks which ones change the tab.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.StoreTestSupport.host;
import static com.renroro.app.reader.ui.StoreTestSupport.tap;
import static com.renroro.app.reader.ui.StoreTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;

/**
 * The old web store: a tab activity whose five tabs hold the store's web pages and the search page.
 * Robolectric stands in for TabHost, ActivityGroup and TabActivity with simplified shadows (tabs
 * without a tab widget, no content activities), so this test runs Android's own classes, and lets
 * the tabs' activities start inside their tab as Android starts them.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { BookStoreActivityTest.AndroidTabHost.class, BookStoreActivityTest.AndroidTabSpec.class,
		BookStoreActivityTest.AndroidActivityGroup.class, BookStoreActivityTest.AndroidTabActivity.class,
		BookStoreActivityTest.TabContentActivities.class })
public class BookStoreActivityTest {

	// Base URLs by tab index: the first four load in web pages, the fifth is the search page's.
	private static final String[] URLS = { "http://reader.app.example/android/new/index.jsp",
			"http://reader.app.example/android/new/paihang.jsp", "http://reader.app.example/android/new/tj_list.jsp",
			"http://reader.app.example/android/new/fenlei.jsp", "http://reader.app.example/android/book/search.jsp" };

	// With no implementation methods, these shadows leave the real classes' code to run. Extending
	// ShadowViewGroup and ShadowActivity keeps the shadow hierarchy that shadowOf expects.
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class AndroidActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class AndroidTabActivity extends AndroidActivityGroup {
	}

	/** Starts a tab's activity inside its parent, and keeps it, as LocalActivityManager does. */
	@Implements(LocalActivityManager.class)
	public static class TabContentActivities {
		/**
		 * The real manager, whose mParent field supplies the activity the tab pages are started
		 * for.
		 */
		@RealObject
		private LocalActivityManager real;
		/**
		 * Controllers keyed by tab id, so returning to a tab reuses its activity instead of
		 * creating another.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * The controller last started or resumed; getCurrentActivity reports its activity.
		 */
		private ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			// Pauses the previous page only when a different one is being shown.
			if (resumed != null && resumed != c) {
				resumed.pause();
			}
			if (c == null) {
				Class<? extends Activity> cls;
				try {
					cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					// A missing class fails the test instead of being thrown as a checked
					// exception.
					throw new AssertionError(e);
				}
				c = Robolectric.buildActivity(cls, intent);
				// Sets the parent so page.getParent() returns the store, as the first test
				// asserts.
				shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				c.create().start().postCreate(null).resume();
				started.put(id, c);
			} else if (resumed != c) {
				c.resume();
			}
			resumed = c;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until any tab has started an activity.
			return resumed == null ? null : resumed.get();
		}
	}

	@Test
	public void eachTabOfTheOldStoreOpensItsPageAndTheBarFollowsTheLoading() {
		AppHost host = host();
		host.start(new Intent(host.app, BookStoreActivity.class));
		BookStoreActivity store = host.waitFor(BookStoreActivity.class, 10000);
		TabHost tabs = store.getTabHost();
		TabWidget widget = tabs.getTabWidget();
		assertEquals(5, widget.getTabCount());
		// Only the first four tab titles are checked.
		for (String title : new String[] { "首页", "榜单", "特价", "分类" }) {
			text(widget, title);
		}

		for (int i = 0; i < URLS.length; i++) {
			tap(widget.getChildTabViewAt(i));
			// Pumps so the tab change and the page start are processed before they are checked.
			host.pump(200);
			assertEquals(i, tabs.getCurrentTab());
			Activity page = store.getCurrentActivity();
			assertSame(store, page.getParent());
			assertEquals(i < 4 ? BaseWebViewActivity.class : SearchBookActivity.class, page.getClass());
			assertEquals(URLS[i], page.getIntent().getStringExtra("baseUrl"));
			if (i < 4) {
				WebView web = (WebView) page.findViewById(R.id.web_content_data);
				String loaded = shadowOf(web).getLastLoadedUrl();
				// Web pages load their base URL with a user_id query appended.
				assertTrue(loaded, loaded.startsWith(URLS[i] + "?user_id="));
			}
		}

		// the shared progress bar follows the page of the tab shown, and hides once it is loaded
		tap(widget.getChildTabViewAt(1));
		host.pump(200);
		WebView web = (WebView) store.getCurrentActivity().findViewById(R.id.web_content_data);
		ProgressBar bar = (ProgressBar) store.findViewById(R.id.pbLoadUrl);
		// Progress is simulated by calling the page's own WebChromeClient directly.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		host.pump(200);
		assertTrue(bar.isShown());
		assertEquals(40, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		host.pump(200);
		assertFalse(bar.isShown());
	}

	/** A fling that changes no tab leaves the touch to the page; one that changes the tab cancels it. */
	@Test
	public void onlyAFlingThatChangesTheTabCancelsTheTouch() {
		AppHost host = host();
		host.start(new Intent(host.app, BookStoreActivity.class));
		BookStoreActivity store = host.waitFor(BookStoreActivity.class, 10000);
		host.pump(200);
		// A 60-pixel move right keeps tab 0, and its up event stays ACTION_UP. The 300-pixel move
		// left that follows goes to tab 1, and its up event's action is changed to ACTION_CANCEL.
		MotionEvent up = fling(store, 100, 160);
		assertEquals(MotionEvent.ACTION_UP, up.getAction());
		assertEquals(0, store.getTabHost().getCurrentTab());
		up = fling(store, 400, 100);
		assertEquals(MotionEvent.ACTION_CANCEL, up.getAction());
		assertEquals(1, store.getTabHost().getCurrentTab());
	}

	// Sends down, a move at the midpoint 10 ms later and up at 20 ms, all at y 300. It returns the
	// up event so the caller can see whether its action was changed.
	private static MotionEvent fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0);
		a.dispatchTouchEvent(up);
		return up;
	}
}
