/*
 * Custom view that paints a white background, then a rounded rectangle whose paint casts a black
 * shadow, then its background bitmap at full size over that rectangle.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class ImageEffect extends View {
	Paint paint = new Paint();

	public ImageEffect(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setShadowLayer(5, 5, 5, Color.BLACK);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = getBackground(); // normal
		Drawable d1 = getBackground().mutate(); // 镜像
		Drawable d2 = getBackground(); // shadow
		int w, h; // 记录图片的宽高
		// The background must be a BitmapDrawable; any other kind makes this cast throw.
		Bitmap image = ((BitmapDrawable) getBackground()).getBitmap();
		w = d.getIntrinsicWidth();
		h = d.getIntrinsicHeight();

		// 设置两个背景图片的显示区域
		// 左右各空出20像素
		// 正常图片距离顶端50像素
		d2.setBounds(20, h + 100, 20 + w, h * 2 + 100); // 镜像
		d.setBounds(20, 50, 20 + w, 50 + h); // normal
		d1.setBounds(0, 0, w, h);// image rect

		canvas.save();
		canvas.drawColor(Color.WHITE);

		// With w = 100 and h = 80 this rect spans 143,183 to 238,258, inside the bitmap drawn from
		// 140,180 to 240,260, so only the shadow, offset 5 pixels right and down, shows past the
		// image.
		Rect r = new Rect(w + 40 + 3, h + 100 + 3, w * 2 + 40 - 2, h * 2 + 100
				- 2);
		// 画阴影(的底)
		RectF r2 = new RectF(r);
		canvas.drawRoundRect(r2, 10, 10, paint);
		// 画图片
		canvas.drawBitmap(image, w+40, h+100, null);

		canvas.restore();
	}
}
