/*
 * Hosts a CatalogueListLocalFragment in the flDetail container, passing this activity's launch
 * extras unchanged as the fragment's arguments, and enables a left-edge swipe-back with no scrim
 * colour. Both the Back key and exitActivity close the screen with a left-to-right slide
 * animation.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.CatalogueListLocalFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class CatalogueListActivity extends SwipeBackFragmentActivity {
	private SwipeBackLayout mSwipeBackLayout;
	public PocketreadingApplication application;
	public void exitActivity() {
		finish();
		// The transition is overridden immediately after finish so that this exit uses the slide
		// animations.
		overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		application = (PocketreadingApplication) this.getApplication();
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setScrimColor(0);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
		Fragment newFragment = new CatalogueListLocalFragment();
		newFragment.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.flDetail, newFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			// Returning true consumes Back, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
