/*
 * Tests LoadingFooter under Robolectric. Each test builds a footer from the application context,
 * changes its state with setState (immediately or after a delay in milliseconds), and compares
 * getState() with the visibility of the progress view and the text view. Idling the main looper
 * runs delayed changes, so the tests can check the state and the views at different moments.
 */
package com.renroro.app.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The paged lists rest on the footer's states: they request the next page only while it is Idle,
 * and read the new state at once even when its display is delayed.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LoadingFooterTest {

	private LoadingFooter footer;
	private View progress;
	private TextView text;

	@Before
	public void setUp() {
		// Each test gets a new footer, so each starts from the initial state; the first test
		// checks that this state is Idle with both views gone.
		footer = new LoadingFooter(RuntimeEnvironment.getApplication());
		progress = footer.getView().findViewById(R.id.loading_footer_progress);
		text = (TextView) footer.getView().findViewById(R.id.loading_footer_text);
	}

	@Test
	public void statesShowSpinnerEndTextOrNothing() {
		assertEquals(LoadingFooter.State.Idle, footer.getState());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, text.getVisibility());

		footer.setState(LoadingFooter.State.Loading);
		assertEquals(LoadingFooter.State.Loading, footer.getState());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// The delayed form is called with a zero delay, and the views have changed with no looper
		// idling.
		footer.setState(LoadingFooter.State.TheEnd, 0);
		assertEquals(LoadingFooter.State.TheEnd, footer.getState());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, text.getVisibility());

		footer.setState(LoadingFooter.State.Idle, 0L);
		assertEquals(LoadingFooter.State.Idle, footer.getState());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, text.getVisibility());
	}

	@Test
	public void delayedStateIsReadAtOnceAndShownLater() {
		footer.setState(LoadingFooter.State.Loading);
		// The 500 ms delay applies only to the display: getState() already reports TheEnd, while
		// the spinner stays visible.
		footer.setState(LoadingFooter.State.TheEnd, 500);
		assertEquals(LoadingFooter.State.TheEnd, footer.getState());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// Idling the looper for the full delay runs the posted change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, text.getVisibility());

		// A later state wins over one still waiting to be shown.
		footer.setState(LoadingFooter.State.Idle, 300);
		// The Idle change is still pending for 300 ms. After that time, the state and spinner stay
		// Loading, so the later call wins.
		footer.setState(LoadingFooter.State.Loading);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(LoadingFooter.State.Loading, footer.getState());
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void tapIsConsumedAndChangesNothing() {
		footer.setState(LoadingFooter.State.TheEnd);
		// performClick returns true only when a click listener handled the tap, and the state is
		// unchanged afterwards.
		assertTrue(footer.getView().performClick());
		assertEquals(LoadingFooter.State.TheEnd, footer.getState());
	}
}
