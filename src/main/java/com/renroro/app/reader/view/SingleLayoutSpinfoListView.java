package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * SingleLayoutListView for the special-topic detail screen, which adds its own header and, once
 * every book is shown, hides and removes the "load more" footer through getmEndRootView().
 */
public class SingleLayoutSpinfoListView extends SingleLayoutListView {

	public SingleLayoutSpinfoListView(Context context) {
		super(context);
	}

	public SingleLayoutSpinfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleLayoutSpinfoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The root of the "load more" footer.
	 */
	public View getmEndRootView() {
		return mEndRootView;
	}
}
