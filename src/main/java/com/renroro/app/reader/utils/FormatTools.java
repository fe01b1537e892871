/*
 * Wraps a Bitmap in a Drawable for views that need one, through a single lazily created
 * FormatTools instance.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换。
 */
public class FormatTools {

	private static FormatTools instance;

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static FormatTools getInstance() {
		if (instance == null) {
			instance = new FormatTools();
		}
		return instance;
	}

	/**
	 * Bitmap 转 Drawable（bitmap 为 null 时得到一个不画任何东西的 BitmapDrawable）
	 */
	@SuppressWarnings("deprecation")
	public Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
