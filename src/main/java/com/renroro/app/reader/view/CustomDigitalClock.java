/*
 * Counts down to an end time given through setEndTime, showing the remaining days, hours, minutes
 * and seconds. Attaching the view to a window starts a ticker that runs immediately and then
 * reposts itself on each whole uptime second; detaching, or reaching the end time, stops it. A
 * ClockListener, when set, is told when five minutes remain and when time runs out. The static
 * distanceTime holds the latest remaining count in seconds and is shared by every instance.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {
	public static long distanceTime;
	Calendar mCalendar;
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;

	private String mFormat;
	private long endTime;
	private static boolean isFirst;
	private ClockListener mClockListener;

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * timeMill is a count of seconds, not milliseconds: 90061 gives day 1, hour 1, minute 1,
	 * second 1, shown as 1天01小时01分钟01秒. The spans then set the four unit labels to 16 pixels;
	 * their indexes assume a one-digit day, or two digits in the day >= 10 branch, where every
	 * index moves right by one.
	 */
	public static Spanned dealTime(long timeMill) {
		StringBuffer sb = new StringBuffer();
		long day = timeMill / (24 * 60 * 60);
		long hour = (timeMill % (24 * 60 * 60)) / (60 * 60);
		long minute = (timeMill % (24 * 60 * 60) % (60 * 60)) / 60;
		long second = timeMill % (24 * 60 * 60) % (60 * 60) % 60;
		String str_day = String.valueOf(day);
		String str_hour = timeStrFormat(String.valueOf(hour));
		String str_minute = timeStrFormat(String.valueOf(minute));
		String str_second = timeStrFormat(String.valueOf(second));
		sb.append(str_day).append("天").append(str_hour).append("小时")
				.append(str_minute).append("分钟").append(str_second).append("秒");
		Spanned sp = Html.fromHtml(sb.toString());
		if (day >= 10) {
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 2, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 9, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 13, 14,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 4, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 8, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) sp).setSpan(new AbsoluteSizeSpan(16), 12, 13,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	private boolean get24HourMode() {
		return android.text.format.DateFormat.is24HourFormat(getContext());
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);

		setFormat();
	}

	private void setFormat() {
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	/**
	 * Pads a single digit with a leading zero, so 7 becomes 07; longer strings are returned
	 * unchanged.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				long temp = System.currentTimeMillis();
				// 如果是刚剩余五分钟 就调用接口。
				if (mClockListener != null && temp / 1000 == endTime / 1000 - 5 * 60) {
					mClockListener.remainFiveMinutes();
				}
				distanceTime = endTime - temp;
				// Integer division truncates toward zero, so anything from -999 to 999 ms left
				// counts as 0 and ends the countdown.
				distanceTime /= 1000;
				if (distanceTime == 0) {
					setText("00:00:00");
					// This sets mTickerStopped, so the tick still posted at the end of this run
					// returns at once when it fires.
					onDetachedFromWindow();
					if (mClockListener != null) mClockListener.timeEnd();
				} else if (distanceTime < 0) {
					setText("00:00:00");
					onDetachedFromWindow();
					if (mClockListener != null) mClockListener.timeEnd();
				} else {
					setText(dealTime(distanceTime));
				}
				invalidate();
				// Example of the next whole second: uptime 12,345 ms gives 12,345 + 655 = 13,000.
				long now = SystemClock.uptimeMillis();
				// 计算下一个整秒的时间点
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};

		// The first tick runs at once so the text is right before the first second passes.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The ticker checks this flag; pending ticks are also removed.
		mTickerStopped = true;
		if (mHandler != null) mHandler.removeCallbacks(mTicker);
	}

	public interface ClockListener {
		void remainFiveMinutes();

		void timeEnd();
	}

	/**
	 * 设置计时监听
	 * 
	 * @param listener
	 */
	public void setClockListener(ClockListener listener) {
		this.mClockListener = listener;
	}

}
