package com.renroro.app.reader.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home pager swipes between its tabs, and refuses swipes when told to; a tab can still be
 * chosen in code then.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MainViewPagerTest {

	private MainViewPager pager;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new MainViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView tv = new TextView(activity);
				tv.setText("tab " + position);
				container.addView(tv);
				return tv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(pager, new FrameLayout.LayoutParams(480, 800));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick drag from right to left across most of the pager. */
	private void swipeLeft() {
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 400, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 35, 400, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 50, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusesSwipesWhenTold() {
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());

		pager.setScrollable(false);
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());

		pager.setScrollable(true);
		pager.setCurrentItem(0, false);
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
	}
}
