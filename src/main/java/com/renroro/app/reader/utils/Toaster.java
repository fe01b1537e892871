/*
 * Shows text messages through one static Toast shared by all callers, so a new message replaces
 * the visible one instead of queuing behind it. Instance calls go through makeToast, which creates
 * the Toast on first use and afterwards only updates its text, duration and, optionally, its
 * position; the debugToast variants do this only while the logging flag is on. The static
 * showToast reuses the same Toast and hides it itself by posting a cancel task on a static
 * Handler.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster {
	private static final boolean DEBUG = LogUtil.bLog;

	private static Toaster toaster;
	public static Toast toast;

	private static Handler mHandler = new Handler();
	private static Runnable cancelTask = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};
	public static Toaster getInstance(Context ctx) {
		if (toaster == null) {
			LogUtil.d("toaster", "new Toaster");
			toaster = new Toaster();
		}
		return toaster;
	}

	/**
	 * offset only acts as a switch: -111 leaves the gravity as it is, and any other value sets
	 * bottom gravity with xOffset and yOffset.
	 */
	private void makeToast(Context ctx, String text, int duration, int offset,
			final int xOffset, final int yOffset) {
		if (toast == null) {
			toast = Toast.makeText(ctx, text, duration);
			if (offset != -111) {
				toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
			}
			toast.show();
		} else {
			if (offset != -111) {
				toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
			}
			toast.setText(text);
			toast.setDuration(duration);
			toast.show();
		}

	}

	/**
	 * duration is the delay in milliseconds before cancelTask hides the toast, not a Toast length;
	 * removing the pending cancel first stops an earlier call's delay from cutting this message
	 * short.
	 */
	public static void showToast(Context context, String toastTitle,
			int duration) {
		mHandler.removeCallbacks(cancelTask);
		if (toast != null) {
			toast.setText(toastTitle);
		} else {
			toast = Toast.makeText(context, toastTitle,
					Toast.LENGTH_SHORT);
		}
		mHandler.postDelayed(cancelTask, duration);
		toast.show();
	}

	public void debugToast(Context ctx, int resId, int duration) {
		if (DEBUG)
			makeToast(ctx, ctx.getString(resId), duration, -111,
					-1, -1);
	}

	/**
	 * Showing the toast message for debug
	 * 
	 * @param ctx
	 * @param text
	 * @param duration
	 */
	public void debugToast(Context ctx, String text, int duration) {
		if (DEBUG)
			makeToast(ctx, text, duration, -111, -1, -1);
	}

	/**
	 * Showing Toast messages with the same method.
	 * 
	 * @param ctx
	 * @param resId
	 * @param duration
	 */
	public void toast(Context ctx, int resId, int duration) {
		makeToast(ctx, ctx.getString(resId), duration, -111, -1,
				-1);
	}

	public void toast(Context ctx, String text, int duration, int offset,
			int xOffset, int yOffset) {
		makeToast(ctx, text, duration, offset, xOffset, yOffset);
	}

}
