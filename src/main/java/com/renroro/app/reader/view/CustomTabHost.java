package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The store screen's TabHost (@android:id/tabhost in its layout).
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
