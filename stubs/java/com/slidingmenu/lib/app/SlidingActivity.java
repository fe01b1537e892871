/*
 * Stand-in for the SlidingMenu UI library, which no registry serves: only the members this app
 * calls, written from the app's callers.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A support FragmentActivity whose window holds a {@link SlidingMenu}: setContentView fills the
 * content, setBehindContentView the menu behind it. Both are in the window, so findViewById and
 * fragment containers reach views of either.
 */
public class SlidingActivity extends FragmentActivity {

	private static final String STATE_MENU_SHOWING = "SlidingActivity.menuShowing";

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	/**
	 * The screen starts as it was saved, and with the content shown when nothing was saved: a
	 * toggle() made while the subclass's onCreate set the menu up does not decide it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_MENU_SHOWING, false)) {
			getSlidingMenu().showMenu(false);
		} else {
			getSlidingMenu().showContent(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_MENU_SHOWING, getSlidingMenu().isMenuShowing());
	}

	@Override
	public void setContentView(int layoutResID) {
		attachSlidingMenu();
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attachSlidingMenu();
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		attachSlidingMenu();
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	private void attachSlidingMenu() {
		if (getSlidingMenu().getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}
}
