package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The store page's pull-to-refresh scroll view. The store only declares a field of this type (its
 * refresh is the menu's "刷新书城"), so it holds no more than a ScrollView.
 */
public class PullToRefreshScrollView extends ScrollView {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
