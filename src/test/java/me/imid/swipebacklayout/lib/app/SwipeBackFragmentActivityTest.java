package me.imid.swipebacklayout.lib.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The back key of the detail screens (SearchPageActivity, RankViewPagerActivity) calls
 * scrollToFinishActivity(): the screen slides off and the activity finishes.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class SwipeBackFragmentActivityTest {

	public static class DetailLike extends SwipeBackFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new TextView(this));
		}
	}

	@Test
	public void scrollToFinishActivityFinishes() {
		DetailLike activity = Robolectric.buildActivity(DetailLike.class).setup().get();
		activity.scrollToFinishActivity();
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}
}
