/*
 * Full-screen host for FollowersViewPagerFragment that can be closed with a swipe from the left
 * edge. The extras of the launching Intent become the fragment's arguments unchanged.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.FollowersViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

/**
 * 粉丝榜：承载 FollowersViewPagerFragment，参数（bookId）取自启动它的 Intent。
 */
public class FollowersViewPagerActivity extends SwipeBackFragmentActivity {
	public PocketreadingApplication application;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because window features must be set
		// before the content is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mSwipeBackLayout = getSwipeBackLayout();
		// Scrim colour 0 is fully transparent, so nothing darkens behind the page while it is
		// swiped away.
		mSwipeBackLayout.setScrimColor(0);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		application = (PocketreadingApplication) getApplication();
		Fragment mFollowersFragment = new FollowersViewPagerFragment();
		mFollowersFragment.setArguments(getIntent().getExtras());
		// replace rather than add, so flDetail holds only this one fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, mFollowersFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same sliding animation as the swipe instead of a
		// plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitActivity() {
		scrollToFinishActivity();
	}
}
