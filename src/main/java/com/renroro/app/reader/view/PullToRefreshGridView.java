package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The shelf's pull-to-refresh grid. The only use the app makes of it is to end a refresh when its
 * shelf task has reloaded the books; nothing in the app starts a pull, so there is no pull to show.
 */
public class PullToRefreshGridView extends GridView {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ends a refresh.
	 */
	public void onRefreshComplete() {
	}
}
