package com.renroro.app.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home screen's pager (bookshelf, store, categories, personal centre). Swiping between the
 * tabs can be switched off; setCurrentItem still changes the tab then.
 */
public class MainViewPager extends ViewPager {

	private boolean mScrollable = true;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false makes the pager refuse swipes: it neither takes a drag from its pages nor handles one.
	 */
	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
