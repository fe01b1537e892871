package com.renroro.app.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search screens feed words 0 to MAX - 1 of their own list, so the cloud's MAX must never ask
 * for more words than a screen has (the default covers the ten built-in words), and the cloud
 * shows only words it was fed, at most MAX.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class KeywordsFlowTest {

	private static final String[] BUILT_IN = { "w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9", "w10" };

	private int savedMax;
	private KeywordsFlow flow;

	@Before
	public void setUp() {
		savedMax = KeywordsFlow.MAX;
		flow = new KeywordsFlow(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		KeywordsFlow.MAX = savedMax;
	}

	private void layout() {
		flow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, 480, 600);
	}

	private List<String> shownWords() {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			words.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return words;
	}

	@Test
	public void wordCountNeverExceedsWhatItHas() {
		// The default MAX reads no further than the ten built-in words, as the offline search does.
		assertTrue(KeywordsFlow.MAX <= BUILT_IN.length);
		for (int i = 0; i < KeywordsFlow.MAX; i++) {
			flow.feedKeyword(BUILT_IN[i]);
		}
		layout();
		assertTrue(flow.go2Show(1));
		assertEquals(KeywordsFlow.MAX, flow.getChildCount());
		assertTrue(Arrays.asList(BUILT_IN).containsAll(shownWords()));

		// No more than MAX words are taken ...
		flow.rubKeywords();
		KeywordsFlow.MAX = 3;
		assertTrue(flow.feedKeyword("a"));
		assertTrue(flow.feedKeyword("b"));
		assertTrue(flow.feedKeyword("c"));
		assertFalse(flow.feedKeyword("d"));
		flow.go2Show(1);
		assertEquals(3, flow.getChildCount());
		assertTrue(shownWords().containsAll(Arrays.asList("a", "b", "c")));

		// ... and no more than were fed are shown, even when MAX is larger.
		flow.rubKeywords();
		KeywordsFlow.MAX = 8;
		flow.feedKeyword("x");
		flow.feedKeyword("y");
		flow.go2Show(1);
		assertEquals(2, flow.getChildCount());

		// Lowering MAX after feeding shows only MAX of them.
		KeywordsFlow.MAX = 1;
		flow.go2Show(1);
		assertEquals(1, flow.getChildCount());

		// Nothing fed: nothing to show, and the old words stay.
		flow.rubKeywords();
		assertFalse(flow.go2Show(1));
		assertEquals(1, flow.getChildCount());
	}
}
