package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that refreshes when its top is pulled down: the content moves down with the finger
 * (at half its distance) over a status line; let go past the threshold and onRefresh fires, and
 * the gap stays open until onRefreshComplete().
 */
public class PullToRefreshGridView extends GridView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener mListener;
	private int mState = DONE;
	private float mStartY = -1;
	private int mPull;
	private int mThreshold;
	private int mBaseTop;
	private Paint mPaint;

	public PullToRefreshGridView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mBaseTop = getPaddingTop();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Closes the gap after a refresh.
	 */
	public void onRefreshComplete() {
		mState = DONE;
		setPull(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && isAtTop()) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0) {
					int pull = (int) (ev.getY() - mStartY) / 2;
					if (pull > 0) {
						mState = pull >= mThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						setPull(pull);
						return true;
					} else if (mState != DONE) {
						mState = DONE;
						setPull(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mState == RELEASE_TO_REFRESH && mListener != null) {
					mState = REFRESHING;
					setPull(mThreshold);
					mListener.onRefresh();
				} else if (mState != DONE) {
					mState = DONE;
					setPull(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The first row is fully shown.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= mBaseTop + mPull);
	}

	private void setPull(int pull) {
		mPull = pull;
		setPadding(getPaddingLeft(), mBaseTop + pull, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPull > 0) {
			String text = mState == REFRESHING ? "正在刷新..." : mState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新";
			canvas.drawText(text, getWidth() / 2f, mBaseTop + (mPull + mPaint.getTextSize()) / 2f, mPaint);
		}
	}
}
