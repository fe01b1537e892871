/*
 * Stand-in for the SwipeBackLayout UI library, which no registry serves: only the members this
 * app calls, written from the app's callers.
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * An Activity whose content sits in a {@link SwipeBackLayout}: a swipe from the left edge
 * finishes it.
 */
public class SwipeBackActivity extends Activity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, swipeBackLayout(), false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		SwipeBackLayout layout = swipeBackLayout();
		layout.removeAllViews();
		layout.addView(view, params);
		if (layout.getParent() == null) {
			super.setContentView(layout);
		}
	}

	private SwipeBackLayout swipeBackLayout() {
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}
}
