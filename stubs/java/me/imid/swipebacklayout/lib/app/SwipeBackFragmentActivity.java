/*
 * Stand-in for the SwipeBackLayout UI library, which no registry serves: only the members this
 * app calls, written from the app's callers.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * A support FragmentActivity whose content sits in a {@link SwipeBackLayout}: a swipe from the
 * enabled edge, or {@link #scrollToFinishActivity()}, slides it off and finishes it.
 */
public class SwipeBackFragmentActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackLayout getSwipeBackLayout() {
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}

	/** Slides the screen off to the right; the activity finishes when it has left. */
	public void scrollToFinishActivity() {
		getSwipeBackLayout().scrollToFinishActivity();
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, getSwipeBackLayout(), false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		SwipeBackLayout layout = getSwipeBackLayout();
		layout.removeAllViews();
		layout.addView(view, params);
		if (layout.getParent() == null) {
			super.setContentView(layout);
		}
	}
}
