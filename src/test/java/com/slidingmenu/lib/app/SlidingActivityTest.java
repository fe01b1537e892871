package com.slidingmenu.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The home screen's rule (HomeFramentActivity sets the menu up and calls toggle() in onCreate):
 * the screen still starts with the content shown, and a toggle slides the content by the behind
 * width and back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class SlidingActivityTest {

	/** Set up the way HomeFramentActivity does it. */
	public static class HomeLike extends SlidingActivity {
		TextView content;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			setContentView(content);
			setBehindContentView(android.R.layout.simple_list_item_1);
			SlidingMenu sm = getSlidingMenu();
			sm.setBehindWidth(100);
			sm.setFadeDegree(0.35f);
			sm.setShadowWidth(20);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			sm.toggle();
		}
	}

	private static int left(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[0];
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void startsWithTheContentShownAndSlides() {
		HomeLike activity = Robolectric.buildActivity(HomeLike.class).setup().get();
		SlidingMenu sm = activity.getSlidingMenu();
		idle();
		assertFalse(sm.isMenuShowing());
		View menu = activity.findViewById(android.R.id.text1);
		assertFalse(menu.isShown());
		int start = left(activity.content);

		sm.toggle();
		idle();
		assertTrue(sm.isMenuShowing());
		assertTrue(menu.isShown());
		assertEquals(start + 100, left(activity.content));

		sm.toggle();
		idle();
		assertFalse(sm.isMenuShowing());
		assertEquals(start, left(activity.content));
	}
}
