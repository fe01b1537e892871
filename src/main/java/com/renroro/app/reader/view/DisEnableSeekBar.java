/*
 * SeekBar that ignores touch input: onTouchEvent returns false without calling SeekBar's handler,
 * so the user cannot move the thumb, while progress set from code still shows.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class DisEnableSeekBar extends SeekBar {

	public DisEnableSeekBar(Context context) {
		super(context);
	}

	public DisEnableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisEnableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
