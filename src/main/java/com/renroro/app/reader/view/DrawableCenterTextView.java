/*
 * TextView that centres its left compound drawable and its text together as one group, by shifting
 * the canvas before the normal TextView drawing.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] dr = getCompoundDrawables(); // 分别得到左上右下的Drawable的引用，如果不存在就返回为null
		//以下三句代码是获得左侧Drawable的宽度，高度是一样的，如果左侧没有那么dr[0]就为null
		if (dr != null) {
			Drawable d = dr[0]; // 得到leftDrawable的引用
			if (d != null) {
				// Example: a 300-pixel view with 100 pixels of text, 10 of padding and a 40-pixel
				// drawable gives content 150 and a shift of (300 - 150) / 2 = 75. Without a left
				// drawable nothing is shifted.
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding(); // 得到text与drawable的padding值
				// 获得drawable和text组合起来的实际宽度
				float contentWidth = textWidth + drawablePadding + d.getIntrinsicWidth();
				// 要在整个控件中居中，就应该把画布移动到如下位置
				canvas.translate((getWidth() - contentWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}

}
