/*
 * Hosts SearchResultListFragment in the flDetail container inside a swipe-back frame, handing it
 * the launching intent's extras as arguments. Swiping from the left edge closes the screen with no
 * dimming behind it. The back key instead finishes it with a slide animation pair rather than the
 * swipe scroll.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.SearchResultListFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class SearchResultListActivity extends SwipeBackFragmentActivity {
	private SwipeBackLayout mSwipeBackLayout;
	
	public void exitActivity(){
		finish();
		// Called right after finish, so this slide pair replaces the default closing animation.
		overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		application=(PocketreadingApplication) getApplication();
		mSwipeBackLayout = getSwipeBackLayout();  
		// Zero alpha puts no shade over the previous screen during a swipe.
		mSwipeBackLayout.setScrimColor(0x00000000);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);  
		SearchResultListFragment searchResultListFragment=new SearchResultListFragment();
		searchResultListFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, searchResultListFragment).commit();
	}
	public PocketreadingApplication application;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so exitActivity's animation runs instead of the default finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
