/*
 * GridView that asks for as much height as all its rows need, by measuring with an AT_MOST height
 * spec of Integer.MAX_VALUE >> 2 in place of the one its parent gives.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DefGridView extends GridView {
	
	public DefGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DefGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DefGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the size is shifted to fit in the
		// remaining bits.
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}
}
