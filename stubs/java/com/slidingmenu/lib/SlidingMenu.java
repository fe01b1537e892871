/*
 * Stand-in for the SlidingMenu UI library, which no registry serves: only the members this app
 * calls, written from the app's callers.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A menu that lies behind the content, on the left. Opening the menu moves the content to the
 * right by the behind width; closing it moves the content back. The menu opens and closes by
 * {@link #toggle()} or by dragging the content, and a tap on the content that is still visible
 * beside an open menu closes it.
 */
public class SlidingMenu extends ViewGroup {

	/** A horizontal drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Dragging the content never opens the menu; only {@link #toggle()} does. */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** Milliseconds for a full open or close; shorter moves take a share of it. */
	private static final int MAX_SETTLE_DURATION = 300;
	private static final int FRAME_DELAY = 16;
	private static final int MIN_FLING_VELOCITY_DIP = 400;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final Paint mFadePaint = new Paint();

	private int mBehindWidth;
	/** The left edge of the content: 0 when the menu is closed, mBehindWidth when it is open. */
	private int mOffset;
	private boolean mMenuShowing;
	/** The menu was closed and onClosed is due when the content is back at 0. */
	private boolean mClosePending;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private float mInitialX;
	private float mInitialY;
	private float mLastX;
	private VelocityTracker mVelocityTracker;

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
			}
			if (mScroller.isFinished()) {
				onScrollDone();
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mBehind.setVisibility(View.INVISIBLE);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DIP * context.getResources()
				.getDisplayMetrics().density);
		// dispatchDraw paints the fade and the shadow.
		setWillNotDraw(false);
	}

	/** Puts the view that covers the menu (the screen's content). Used by SlidingActivity. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** Puts the view of the menu behind the content. Used by SlidingActivity. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenuShowing) {
			setOffset(width);
		}
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** How dark the menu is while it is covered: 0 never darkens it, 1 makes it black when closed. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	/** Opens the menu; onOpen is called when it was closed before. */
	public void showMenu(boolean animate) {
		moveTo(true, animate, 0);
	}

	public void showContent() {
		showContent(true);
	}

	/** Closes the menu; onClosed is called once the content is back in place. */
	public void showContent(boolean animate) {
		moveTo(false, animate, 0);
	}

	private void moveTo(boolean open, boolean animate, int velocity) {
		if (open) {
			boolean wasShowing = mMenuShowing;
			mMenuShowing = true;
			mClosePending = false;
			if (!wasShowing && mOpenListener != null) {
				mOpenListener.onOpen();
			}
			scrollToOffset(mBehindWidth, animate, velocity);
		} else {
			if (mMenuShowing) {
				mClosePending = true;
			}
			mMenuShowing = false;
			scrollToOffset(0, animate, velocity);
		}
	}

	private void scrollToOffset(int target, boolean animate, int velocity) {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		int dx = target - mOffset;
		if (!animate || dx == 0 || getWidth() == 0 || mBehindWidth == 0) {
			setOffset(target);
			onScrollDone();
			return;
		}
		int duration = MAX_SETTLE_DURATION * Math.abs(dx) / mBehindWidth;
		if (velocity != 0) {
			// A fling finishes at least as fast as the finger moved.
			duration = Math.min(duration, 1000 * Math.abs(dx) / Math.abs(velocity));
		}
		mScroller.startScroll(mOffset, 0, dx, 0, Math.max(duration, FRAME_DELAY));
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}

	private void onScrollDone() {
		if (!mMenuShowing && mOffset == 0 && mClosePending) {
			mClosePending = false;
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (mAbove.getLeft() != offset) {
			mAbove.offsetLeftAndRight(offset - mAbove.getLeft());
		}
		// A covered menu neither draws nor takes the touches that the content lets through.
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.min(mBehindWidth, width),
				MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mBehind.layout(0, 0, Math.min(mBehindWidth, width), height);
		mAbove.layout(mOffset, 0, mOffset + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) {
			return;
		}
		if (mFadeDegree > 0 && mBehindWidth > 0) {
			float closed = 1f - Math.min(1f, mOffset / (float) mBehindWidth);
			int alpha = (int) (mFadeDegree * 255 * closed);
			if (alpha > 0) {
				mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
				canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
			}
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged) {
				return true;
			}
			if (mIsUnableToDrag) {
				return false;
			}
		}
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			if (mOffset > 0 && mInitialX >= mOffset) {
				// The content beside the menu takes no touches: they close or drag the menu.
				return true;
			}
			if (mOffset > 0 || mTouchModeAbove == TOUCHMODE_NONE) {
				// A touch inside the menu belongs to the menu.
				mIsUnableToDrag = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mInitialX;
			float dy = Math.abs(ev.getY() - mInitialY);
			if (dx > mTouchSlop && dx > dy) {
				startDrag(ev.getX());
			} else if (dy > mTouchSlop || -dx > mTouchSlop) {
				// Vertical moves and drags to the left stay with the content (lists, pagers).
				mIsUnableToDrag = true;
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			boolean onVisibleContent = mOffset > 0 && ev.getX() >= mOffset;
			if (!onVisibleContent && (mOffset > 0 || mTouchModeAbove == TOUCHMODE_NONE)) {
				return false;
			}
			removeCallbacks(mScrollRunnable);
			mScroller.forceFinished(true);
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
		} else if (mIsUnableToDrag) {
			// The gesture was refused at its start.
			return false;
		}
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float dx = Math.abs(ev.getX() - mInitialX);
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mInitialY)) {
					startDrag(ev.getX());
				}
			}
			if (mIsBeingDragged) {
				int delta = (int) (ev.getX() - mLastX);
				mLastX += delta;
				setOffset(Math.max(0, Math.min(mBehindWidth, mOffset + delta)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				boolean open;
				if (velocity > mMinFlingVelocity) {
					open = true;
				} else if (velocity < -mMinFlingVelocity) {
					open = false;
				} else {
					open = mOffset > mBehindWidth / 2;
				}
				moveTo(open, true, velocity);
			} else if (mOffset > 0 && ev.getX() >= mOffset) {
				showContent();
			} else {
				moveTo(mMenuShowing, true, 0);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			moveTo(mOffset > mBehindWidth / 2, true, 0);
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		mIsBeingDragged = true;
		mLastX = x;
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
