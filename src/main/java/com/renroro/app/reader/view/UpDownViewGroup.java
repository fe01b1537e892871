/*
 * Classifies single-finger gestures on a group that stacks its children vertically, as a tap on a
 * central area, a tap to either side, or a vertical drag. ACTION_DOWN records the start point and
 * resets the gesture state. ACTION_MOVE measures the offset from that point and lets
 * checkSlideState fix a direction once the offset reaches touchSlop. ACTION_UP either reports a
 * central tap to the listener or picks a direction from the half of the screen that was tapped.
 * Taps are classified against bounds from setScreenWH and a threshold from setTouchSlop, so both
 * should be set first.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

public class UpDownViewGroup extends ViewGroup {
	final String TAG = "UpDownViewGroup";
	/**** 滚动方向 ***/
	public static final int DO_NOTHING = 0;
	public static final int UP2DOWN = 1;
	public static final int DOWN2UP = 2;
	/*** 最小滑动速度 ***/
	public static final int SNAP_VELOCITY = 200;
	private VelocityTracker mVelocityTracker;
	// 是否是拖拽状态
	private boolean isSliding;
	/**** 横竖的对角线长度 ***/
	private float mDiagonalLength;
	/**** 当前滚动方向 ***/
	private int slideState;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	private float xUp;
	private float yUp;
	private int mWidth;
	private int mHeight;
	/**** 滑动多少距离判定为滑动状态 ****/
	int touchSlop;
	/**** 原始图片的宽度和高度 **/
	private int mOriginalWidth = 0;
	private int mOriginalHeight = 0;
	private Bitmap mFullBitmap,mCurrPageBitmap,mNextPageBitmap,mPrePageBitmap;
	private final float mRangeXB = 0.3F;
	private final float mRangeXE = 0.7F;
	private final float mRangeYB = 0.15F;
	private final float mRangeYE = 0.85F;
	float startXPosition;
	float endXPosition;
	float startYPosition;
	float endYPosition;
	private int screenW;
	private int screenH;
	MySwitchFrame.SwitchFrameListener switchFrameListener;
	public UpDownViewGroup(Context context) {
		super(context);
		init();
	}
	public UpDownViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public UpDownViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
	}
	public void setSwitchFrameListener(MySwitchFrame.SwitchFrameListener listener) {
		switchFrameListener = listener;
	}
	public void setScreenWH(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
		// Example: screenW 1080 gives a central band from 324 to 756, and screenH 1920 gives one
		// from 288 to 1632.
		startXPosition = (float) (screenW * mRangeXB);
		endXPosition = (float) (screenW * mRangeXE);
		startYPosition = (float) (screenH * mRangeYB);
		endYPosition = (float) (screenH * mRangeYE);
	}
	public void setCurPage(Bitmap bitmap) {
		mCurrPageBitmap = bitmap;
	}

	public void setNextPage(Bitmap bitmap) {
		mNextPageBitmap = bitmap;
	}
	
	public void setPrePage(Bitmap bitmap) {
		mPrePageBitmap = bitmap;
	}

	public void setTouchSlop(int value) {
		this.touchSlop = value;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child=this.getChildAt(i);
			// Each child is offset by i times its own measured height, so with equal heights of
			// 1920, child 1 spans 1920 to 3840, below child 0.
			child.layout(0, i * child.getMeasuredHeight(), child.getMeasuredWidth(), (i + 1) * child.getMeasuredHeight());
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child=this.getChildAt(i);
			this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
		// The group takes the spec sizes as they are, whatever size its children measured.
		this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		mWidth = xNew;
		mHeight = yNew;
		// The diagonal of a 1080 by 1920 view is about 2203.
		mDiagonalLength = (float) Math.hypot(xNew, yNew);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 获取滑动速度
	 */
	private int getScrollVelocity() {
		// Units of 1000 give pixels per second, and only the vertical part is returned, without
		// its sign.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	/**
	 * The tracker is obtained lazily and collects every event of the gesture until ACTION_UP
	 * releases it.
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		// Clearing the field makes the next event obtain a fresh tracker.
		mVelocityTracker = null;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Adding the event first makes sure a tracker exists when ACTION_UP reads its velocity and
		// recycles it.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "MotionEvent.ACTION_DOWN");
			xDown = event.getX();
			yDown = event.getY();
			// Each new gesture clears the direction and drag flag left by the previous one.
			abortAnimation();
			slideState = DO_NOTHING;
			isSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e(TAG, "MotionEvent.ACTION_MOVE");
			xMove = event.getX();
			yMove = event.getY();
			// The offset is measured from the down point, not the previous move, and cut to whole
			// pixels.
			int distanceX = (int) (xMove - xDown);
			int distanceY = (int) (yMove - yDown);
			Log.e(TAG, "moveDistanceX::" + (xMove - xDown));
			checkSlideState(distanceX, distanceY);
			switch (slideState) {
			case UP2DOWN:
				break;
			case DOWN2UP:
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "抬起手势，滑动速度----" + getScrollVelocity());
			xUp = event.getX();
			yUp = event.getY();
			int xMoveDistance = Math.abs((int) (xUp - xDown));
			int yMoveDistance = Math.abs((int) (yUp - yDown));
			// Example: an offset of 3 by 4 gives 5, which is below a slop of 8, so the release
			// counts as a tap.
			double moveDistance = Math.sqrt(Math.pow(
					Math.abs(xMoveDistance), 2)
					+ Math.pow(Math.abs(yMoveDistance), 2));
			// Once a drag has been detected during moves, the release is not treated as a tap.
			if (isSliding) {
				switch (slideState) {
				case UP2DOWN:
					break;
				case DOWN2UP:
					break;
				}
			} else {
				if (moveDistance < touchSlop) {
					if (checkTouchPosition(xUp, yUp)) {
						Log.e(TAG, "抬起手势，点击了中间");
						/**** 点击屏幕中间区域 ***/ 
						if (switchFrameListener != null) {
							switchFrameListener.onTapMiddleArea();
						}
					} else {
						abortAnimation();
						isSliding = true;

						/**** 点击屏幕两侧区域 **/
						if (xUp > (screenW / 2)) {
							slideState = DOWN2UP;
							Log.e(TAG, "抬起手势，中间区域之外--右侧");
						} else {
							slideState = UP2DOWN;
							Log.e(TAG, "抬起手势，中间区域之外--左侧");
						}
					}
				}
			}
			recycleVelocityTracker();
			break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the move and up events coming to
		// this view.
		return true;
	}
	/**
	 * 检测是否单击屏幕中间位置
	 */
	private boolean checkTouchPosition(float xUp, float yUp) {
		// The bounds are strict, so a tap exactly on an edge of the band falls outside it.
		if ((xUp > startXPosition) && (xUp < endXPosition) && (yUp > startYPosition)
				&& (yUp < endYPosition)) {
			return true;
		}
		return false;
	}
	/**
	 * 判断是否进入slide状态
	 **/
	private void checkSlideState(int dx, int dy) {
		double deltaDistance = Math.sqrt(Math.pow(Math.abs(dx), 2)
				+ Math.pow(Math.abs(dy), 2));
		// The direction is decided once per gesture. A downward drag (dy > 0) gives UP2DOWN and an
		// upward one (dy < 0) DOWN2UP. Example: slop 8, dx=10, dy=-20 gives a distance of about
		// 22.4, so DOWN2UP.
		if ((isSliding == false) && (deltaDistance >= touchSlop) && (dy > 0)) {
			isSliding = true;
			slideState = UP2DOWN;
		} else if ((isSliding == false) && (deltaDistance >= touchSlop)
				&& (dy < 0)) {
			isSliding = true;
			slideState = DOWN2UP;
		}
	}
	private void abortAnimation() {
	}
}
