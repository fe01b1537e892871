/*
 * Button subclass that adds no behaviour: its constructors pass straight to Button and onDraw only
 * calls the superclass, so it draws and acts like a plain Button.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class BuyButton extends Button {

	public BuyButton(Context context) {
		super(context);
	}

	public BuyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
