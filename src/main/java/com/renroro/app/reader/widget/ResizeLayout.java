/*
 * Linear layout that passes each size change, new width and height and then the old ones, to a
 * registered listener after the base class has handled it.
 */
package com.renroro.app.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
	public interface OnResizeListener {
		public void OnResize(int w, int h, int ww, int hh);
	}

	private OnResizeListener mListener;

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ww, int hh) {
		super.onSizeChanged(w, h, ww, hh);
		// With no listener set, size changes go unreported.
		if (mListener != null)
			mListener.OnResize(w, h, ww, hh);
	}
}
