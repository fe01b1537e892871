/*
 * Stand-in for the SwipeBackLayout UI library, which no registry serves: only the members this
 * app calls, written from the app's callers.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds an activity's content. A drag that starts at the enabled edge moves the content with the
 * finger; let go far or fast enough, the content slides off and the activity finishes, otherwise
 * it slides back. The uncovered strip is painted with the scrim colour, fading as the content
 * leaves.
 */
public class SwipeBackLayout extends FrameLayout {

	/** Swipes that start at the left edge close the screen. */
	public static final int EDGE_LEFT = 1;

	private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
	private static final int EDGE_SIZE_DIP = 20;
	/** Share of the width past which a released drag finishes the activity. */
	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int MAX_SETTLE_DURATION = 300;
	private static final int FRAME_DELAY = 16;
	private static final int MIN_FLING_VELOCITY_DIP = 400;

	private final Activity mActivity;
	private final Scroller mScroller;
	private final int mEdgeSize;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final Paint mScrimPaint = new Paint();

	private int mEdgeFlags = EDGE_LEFT;
	private int mScrimColor = DEFAULT_SCRIM_COLOR;
	/** How far the content is moved to the right. */
	private int mOffset;
	private boolean mFinishOnSettle;
	/** The gesture began on an enabled edge. */
	private boolean mTracking;
	private boolean mIsBeingDragged;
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
				onSettled();
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mScroller = new Scroller(activity, new DecelerateInterpolator());
		float density = activity.getResources().getDisplayMetrics().density;
		mEdgeSize = (int) (EDGE_SIZE_DIP * density + 0.5f);
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DIP * density);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// dispatchDraw paints the scrim.
		setWillNotDraw(false);
	}

	/** Which edges start a swipe: EDGE_LEFT, or 0 for none. */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	/** The colour drawn beside the moving content; 0 draws nothing. */
	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	/** Slides the content off to the right, then finishes the activity. */
	public void scrollToFinishActivity() {
		settleTo(getWidth(), true, 0);
	}

	private void settleTo(int target, boolean finish, int velocity) {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		mFinishOnSettle = finish;
		int dx = target - mOffset;
		if (dx == 0 || getWidth() == 0) {
			setOffset(target);
			onSettled();
			return;
		}
		int duration = MAX_SETTLE_DURATION * Math.abs(dx) / getWidth();
		if (velocity != 0) {
			duration = Math.min(duration, 1000 * Math.abs(dx) / Math.abs(velocity));
		}
		mScroller.startScroll(mOffset, 0, dx, 0, Math.max(duration, FRAME_DELAY));
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}

	private void onSettled() {
		if (mFinishOnSettle) {
			mFinishOnSettle = false;
			mActivity.finish();
			// The screen has already left by sliding.
			mActivity.overridePendingTransition(0, 0);
		}
	}

	private void setOffset(int offset) {
		int delta = offset - mOffset;
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(delta);
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(mOffset);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int baseAlpha = mScrimColor >>> 24;
		if (mOffset <= 0 || baseAlpha == 0 || getWidth() == 0) {
			return;
		}
		float covered = 1f - Math.min(1f, mOffset / (float) getWidth());
		int alpha = (int) (baseAlpha * covered);
		mScrimPaint.setColor((alpha << 24) | (mScrimColor & 0xffffff));
		canvas.drawRect(0, 0, mOffset, getHeight(), mScrimPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && mInitialX <= mEdgeSize
					&& !mFinishOnSettle;
			if (mTracking) {
				trackVelocity(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mIsBeingDragged) {
				trackVelocity(ev);
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (!mTracking) {
			return false;
		}
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDragStart(ev);
			}
			if (mIsBeingDragged) {
				int delta = (int) (ev.getX() - mLastX);
				mLastX += delta;
				setOffset(Math.max(0, Math.min(getWidth(), mOffset + delta)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				boolean finish = velocity > mMinFlingVelocity
						|| (velocity >= -mMinFlingVelocity
								&& mOffset > getWidth() * SCROLL_THRESHOLD);
				settleTo(finish ? getWidth() : 0, finish, velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				settleTo(0, false, 0);
			}
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mInitialX;
		float dy = Math.abs(ev.getY() - mInitialY);
		if (dx > mTouchSlop && dx > dy) {
			mIsBeingDragged = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (dy > mTouchSlop || -dx > mTouchSlop) {
			// Not a swipe towards the right: the content keeps the gesture.
			mTracking = false;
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
		mTracking = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
