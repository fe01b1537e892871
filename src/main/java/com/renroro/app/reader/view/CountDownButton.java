package com.renroro.app.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get SMS code" button. countDown() counts setCount seconds down, showing the seconds left
 * and calling onTick once a second (the first time at once); at the end it shows the text of
 * setTextContent again and calls onFinish. The screens disable the button on tick and enable it
 * on finish.
 */
public class CountDownButton extends Button {

	/**
	 * 倒计时回调
	 */
	public interface OnCountDownListener {
		void onTick();

		void onFinish();
	}

	private static final long TICK = 1000;

	private String mTextContent;
	private int mCount = 60;
	private int mRemain;
	private boolean mCounting = false;
	private OnCountDownListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTickRunnable = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CountDownButton(Context context) {
		super(context);
		mTextContent = getText().toString();
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextContent = getText().toString();
	}

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextContent = getText().toString();
	}

	/**
	 * The idle text (at first the layout's), shown now unless a count is running, and again when it ends.
	 */
	public void setTextContent(String text) {
		mTextContent = text;
		if (!mCounting) {
			setText(text);
		}
	}

	/**
	 * Seconds for the next countDown().
	 */
	public void setCount(int count) {
		mCount = count;
	}

	public void setOnCountDownListener(OnCountDownListener listener) {
		mListener = listener;
	}

	/**
	 * Starts counting from setCount; a count already running starts over.
	 */
	public void countDown() {
		mHandler.removeCallbacks(mTickRunnable);
		mCounting = true;
		mRemain = mCount;
		tick();
	}

	private void tick() {
		if (mRemain > 0) {
			setText(mRemain + "秒后重新获取");
			mRemain--;
			if (mListener != null) {
				mListener.onTick();
			}
			mHandler.postDelayed(mTickRunnable, TICK);
		} else {
			mCounting = false;
			setText(mTextContent);
			if (mListener != null) {
				mListener.onFinish();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTickRunnable);
		super.onDetachedFromWindow();
	}
}
