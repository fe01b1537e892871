/*
 * Hosts SearchPageFragment in the flDetail container inside a swipe-back frame, handing it the
 * launching intent's extras as arguments. A drag from the left edge closes the screen with no
 * dimming behind it, and the back key closes it with the same scrolling exit.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.SearchPageFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class SearchPageActivity extends SwipeBackFragmentActivity{
	private SwipeBackLayout mSwipeBackLayout;
	
	public  void exitActivity(){
		// Slides the content out before finishing, the same motion as a swipe.
		scrollToFinishActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the content view is set, so it runs ahead of super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mSwipeBackLayout = getSwipeBackLayout();  
		// Zero alpha puts no shade over the previous screen during a swipe.
		mSwipeBackLayout.setScrimColor(0x00000000);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);  
		application=(PocketreadingApplication) getApplication();
		SearchPageFragment searchPageFragment=new SearchPageFragment();
		searchPageFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, searchPageFragment).commit();
	}
	public PocketreadingApplication application;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the default finish does not run in place of the slide-out.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
