package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.renroro.app.book.tzhulang.R;

/**
 * Page-turn wrapper with a page fold (pageType 1 of MySwitchFrame, the default). It shares
 * SimpleViewGroup's page handling (the "chapter not available" page, the book cover, the reading
 * colours) and draws the turn from two snapshots of the page view: the top page is folded along a
 * vertical line that follows the finger, its turned-over part shown as the lighter back of the
 * page, and the bottom page appears beyond the fold.
 * <p>
 * Forward (right2left): the top page is the page shown now and the bottom one the next page
 * (setNextBitmap); the fold starts at the right edge and moves left with the finger, then
 * startAnimationRight2Left carries it to the left edge. Backward (left2right): the bottom page is
 * the page shown now and the top one the previous page (setCurentBitmap, or the cover through
 * setNextBitmapBookCover); the fold comes in from the left edge, and startAnimationLeft2Right
 * carries it to the right edge. At the end the wrapper draws the page view again, which
 * MySwitchFrame has already set to the new page, and calls onAnimationEnd with the direction
 * (LEFT2RIGHT or RIGHT2LEFT). abortAnimation ends a running turn at once, with its onAnimationEnd.
 */
public class MyViewGroup extends SimpleViewGroup {

	private int mScreenW, mScreenH;
	/** The folded page. */
	private Bitmap mTopPageBitmap;
	/** The page under it. */
	private Bitmap mBottomPageBitmap;
	private Scroller mCurlScroller;
	/** x of the fold line; the page is flat at the right edge and gone at the left edge. */
	private float mFoldX;
	private float mPressX;
	private boolean mDrawCurl = false;
	private boolean mAnimating = false;
	private int mAnimDirection;
	private Paint mBackPaint;
	private GradientDrawable mFoldShadow;
	private GradientDrawable mBackShadow;

	public MyViewGroup(Context context) {
		super(context);
		initCurl();
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCurl();
	}

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCurl();
	}

	private void initCurl() {
		mCurlScroller = new Scroller(getContext());
		// The back of the page: the same page washed out towards white.
		ColorMatrix cm = new ColorMatrix(new float[] {
				0.55f, 0, 0, 0, 110,
				0, 0.55f, 0, 0, 110,
				0, 0, 0.55f, 0, 110,
				0, 0, 0, 1, 0 });
		mBackPaint = new Paint();
		mBackPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		mFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x66111111, 0x00111111 });
		mBackShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x44111111, 0x00111111 });
	}

	@Override
	public void setScreenWH(int w, int h) {
		super.setScreenWH(w, h);
		mScreenW = w;
		mScreenH = h;
	}

	/**
	 * A forward turn starts, pressed at (x, y): the page shown now becomes the top page.
	 */
	public void right2left(float x, float y) {
		mTopPageBitmap = snapshot(mTopPageBitmap);
		mDirection = RIGHT2LEFT;
		mPressX = x;
		mFoldX = pageWidth();
	}

	@Override
	public void right2left() {
		right2left(pageWidth(), 0);
	}

	/**
	 * A backward turn starts: the page shown now becomes the bottom page.
	 */
	@Override
	public void left2right() {
		mBottomPageBitmap = snapshot(mBottomPageBitmap);
		mDirection = LEFT2RIGHT;
		mFoldX = 0;
	}

	/**
	 * The previous page (backward turn) is set: the "chapter not available" page for info, or
	 * the page bitmap MySwitchFrame has put behind llPageText. It becomes the top page.
	 */
	@Override
	public void setCurentBitmap(boolean isUpdateInfo, String info) {
		preparePage(isUpdateInfo, info);
		mTopPageBitmap = snapshot(mTopPageBitmap);
	}

	/**
	 * The next page (forward turn) is set, as in setCurentBitmap. It becomes the bottom page.
	 */
	@Override
	public void setNextBitmap(boolean isUpdateInfo, String info) {
		preparePage(isUpdateInfo, info);
		mBottomPageBitmap = snapshot(mBottomPageBitmap);
	}

	/**
	 * Turning back from the first page: the book cover is shown and becomes the top page.
	 */
	public void setNextBitmapBookCover() {
		isShowCover = true;
		this.getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
		changellPageTextBackGround();
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
		mTopPageBitmap = snapshot(mTopPageBitmap);
	}

	@Override
	public void setCurBitmapBookCover() {
		setNextBitmapBookCover();
	}

	private void preparePage(boolean isUpdateInfo, String info) {
		isShowCover = false;
		if (isUpdateInfo) {
			showLoadingDialog(info);
		} else {
			disLoadingDialog();
		}
	}

	/**
	 * Moves the fold with the finger. Forward: it follows the finger's way from the press point,
	 * starting at the right edge. Backward: x is the fold itself (MySwitchFrame passes the drag
	 * distance less 100 px, so the fold comes in from beyond the left edge).
	 */
	@Override
	public void setTouchXY(float x, float y) {
		if (mDirection == RIGHT2LEFT) {
			mFoldX = pageWidth() + (x - mPressX);
		} else {
			mFoldX = x;
		}
		mDrawCurl = true;
		postInvalidate();
	}

	/**
	 * Finishes a forward turn: the fold goes to the left edge in duration ms.
	 */
	public void startAnimationRight2Left(int duration) {
		startCurl(0, duration);
	}

	/**
	 * Finishes a backward turn: the fold goes to the right edge in duration ms.
	 */
	public void startAnimationLeft2Right(int duration) {
		startCurl(pageWidth(), duration);
	}

	private void startCurl(int toX, int duration) {
		int fromX = (int) clampFold(mFoldX);
		mAnimDirection = mDirection;
		mAnimating = true;
		mDrawCurl = true;
		mCurlScroller.startScroll(fromX, 0, toX - fromX, 0, duration);
		postInvalidate();
	}

	/**
	 * Stops a running turn at once and reports it finished.
	 */
	@Override
	public void abortAnimation() {
		if (mAnimating && !mCurlScroller.isFinished()) {
			mCurlScroller.abortAnimation();
			endTurn();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (!mAnimating) {
			return;
		}
		if (mCurlScroller.computeScrollOffset()) {
			mFoldX = mCurlScroller.getCurrX();
			postInvalidate();
		} else {
			endTurn();
		}
	}

	private void endTurn() {
		mAnimating = false;
		mDrawCurl = false;
		invalidate();
		if (switchFrameListener != null) {
			switchFrameListener.onAnimationEnd(mAnimDirection);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mDrawCurl && isUsable(mTopPageBitmap) && isUsable(mBottomPageBitmap)) {
			drawCurl(canvas, clampFold(mFoldX));
		} else {
			super.dispatchDraw(canvas);
		}
	}

	private void drawCurl(Canvas canvas, float fold) {
		int w = pageWidth();
		int h = getHeight();
		// Where the turned-over part ends on the left; left of it the top page lies flat.
		float edge = Math.max(0, 2 * fold - w);

		// The bottom page, beyond the fold.
		canvas.save();
		canvas.clipRect(fold, 0, w, h);
		canvas.drawBitmap(mBottomPageBitmap, 0, 0, null);
		canvas.restore();

		// The flat part of the top page.
		if (edge > 0) {
			canvas.save();
			canvas.clipRect(0, 0, edge, h);
			canvas.drawBitmap(mTopPageBitmap, 0, 0, null);
			canvas.restore();
		}

		// The turned-over part: the top page's strip right of the fold, mirrored about the fold.
		if (fold > edge) {
			canvas.save();
			canvas.clipRect(edge, 0, fold, h);
			canvas.translate(2 * fold, 0);
			canvas.scale(-1, 1);
			canvas.drawBitmap(mTopPageBitmap, 0, 0, mBackPaint);
			canvas.restore();

			mBackShadow.setBounds((int) Math.max(edge, fold - 20), 0, (int) fold, h);
			mBackShadow.draw(canvas);
		}

		// The fold's shadow on the bottom page.
		if (fold < w) {
			mFoldShadow.setBounds((int) fold, 0, (int) fold + 30, h);
			mFoldShadow.draw(canvas);
		}
	}

	private float clampFold(float fold) {
		return Math.max(0, Math.min(fold, pageWidth()));
	}

	private int pageWidth() {
		return getWidth() > 0 ? getWidth() : mScreenW;
	}

	private static boolean isUsable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Draws the page view as it is now into a screen-sized bitmap, recycling the old one.
	 * setScreenWH must have run.
	 */
	private Bitmap snapshot(Bitmap old) {
		if (old != null && !old.isRecycled()) {
			old.recycle();
		}
		Bitmap bitmap = Bitmap.createBitmap(mScreenW, mScreenH, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		return bitmap;
	}

	@Override
	public void destory() {
		if (isUsable(mTopPageBitmap)) {
			mTopPageBitmap.recycle();
		}
		if (isUsable(mBottomPageBitmap)) {
			mBottomPageBitmap.recycle();
		}
		mTopPageBitmap = null;
		mBottomPageBitmap = null;
		super.destory();
	}
}
