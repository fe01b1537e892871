/*
 * Turns touch gestures on a reader page into page turns, and wraps the frame's first child in an
 * animation group chosen by pageType: 1 uses MyViewGroup, 2 uses SimpleViewGroup, 4 uses
 * NothingViewGroup and 3 leaves the content bare. A press records the start point. The first move
 * that travels at least touchSlop fixes the direction, asks the TurnPageActivity for the previous
 * or next page bitmap, paints it as the background of the llPageText view inside the wrapper and
 * tells the wrapper what it now shows. A release then starts the wrapper's animation, or, for a
 * short tap, either calls the listener (central rectangle) or turns a page according to the screen
 * half. pageType, slideState, isSliding and the press coordinates are shared across these calls,
 * so setActivity, setScreenWH and setSlop must run before touches arrive.
 */
package com.renroro.app.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.TurnPageActivity;

/**
 * Only one wrapper sits in the hierarchy at a time, but the other two fields may still hold
 * instances from earlier modes, and destory releases those too.
 */
public class MySwitchFrame extends LinearLayout {

    /**
     * 快速滑动的速度
     */
    public static final int SNAP_VELOCITY = 200;

    /**
     * 不执行任何操作
     */
    public static final int DO_NOTHING = 0;

    /**
     * 从左至右翻页效果
     */
    public static final int LEFT2RIGHT = 1;

    /**
     * 从右至左翻页效果
     */
    public static final int RIGHT2LEFT = 2;

    final String TAG = MySwitchFrame.class.getSimpleName();

    /**
     * Length passed to the wrappers' animations on release; the tap path of mode 1 passes the same
     * value 500 as a literal.
     */
    private static final int ANIM_DURATION = 500;
    /**
     * When false, onTouchEvent returns false at once, so the tracker is not fed and no gesture
     * state changes.
     */
    public boolean isEnable = true;

    /**
     * 中心位置的矩形左坐标 X占宽度比
     */
    private final float mRangeXB = 0.30f;
    /**
     * 中心位置的矩形右坐标 X占宽度比
     */
    private final float mRangeXE = 0.70f;
    /**
     * Vertical bounds of the central tap rectangle as fractions of screen height; with screenH
     * 1920 they give 288 and 1632.
     */
    private final float mRangeYB = 0.15f;
    private final float mRangeYE = 0.85f;
    /**
     * Central-rectangle bounds in pixels, computed by setScreenWH; until then all four are 0, so
     * the strict comparisons in checkTouchPosition never hold.
     */
    float startXPosition;
    float endXPosition;
    float startYPosition;
    float endYPosition;
    TurnPageActivity activity;
    int screenW;
    int screenH;
    /* 判断用户是否正在滑动。 */
    private boolean isSliding;
    /**
     * Pixel threshold for both starting a slide and recognising a tap. It stays 0 until setSlop
     * runs; then every move starts a slide (distance >= 0) and no release counts as a tap
     * (distance < 0 never holds).
     */
    int touchSlop;
    private MyViewGroup myViewGroup;
    /* 当滑动状态改变时用来处理具体的逻辑 */
    private int slideState;
    /**
     * Copied into each wrapper when changeChildView creates it, so a listener set later reaches
     * the wrapper only after the next rewrap.
     */
    private SwitchFrameListener switchFrameListener;
    /**
     * Turn mode: 1, 2 and 4 select the wrapper types below, and 3 leaves the content unwrapped and
     * delegates to activity.turnPageUpDown. Any other value gets no wrapper and no turns.
     */
    int pageType = 1;
    private String bookName = "";
    private String author = "";
    private SimpleViewGroup simpleViewGroup;
    private UpDownViewGroup upDownViewGroup;
    /**
     * When true, every tap outside the central rectangle turns forward, whichever half it lands
     * in.
     */
    private boolean isAny2Right = false;
    private NothingViewGroup nothingViewGroup;
    long lastTime = -1;
    /**
     * Obtained lazily on the first handled event and fed every event after that; only destory
     * releases it.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * The release coordinates are raw screen positions from getRawX and getRawY, while the press
     * and move fields hold view-local positions.
     */
    private float yUp;
    private float xUp;
    private float yDown;
    private float xDown;
    private float xMove;
    private float yMove;

    public MySwitchFrame(Context context) {
        this(context, null);
    }

    /**
     * Construction does no setup of its own; the wrapper is built on attach or by setPageType.
     */
    public MySwitchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Stops the running animation of the wrapper for the current mode; mode 3 and any other value
     * have nothing to stop.
     */
    private void abortAnimation() {
        if (pageType == 1) {
            myViewGroup.abortAnimation();
        } else if (pageType == 2) {
            simpleViewGroup.abortAnimation();
        } else if (pageType == 4) {
            nothingViewGroup.abortAnimation();
        }

    }

    /**
     * 检查滑动状态，如果满足滑动的条件，则进入滑动状态。
     */
    private boolean checkSlideState(int xx, int yy) {
        boolean b = true;
        // Straight-line length of the drag so far; for example, xx 12 and yy -9 give 15, which
        // starts a slide when touchSlop is 15.
        double distance = Math.sqrt(Math.pow(Math.abs(xx), 2)
                + Math.pow(Math.abs(yy), 2));

        // This runs once per gesture: after isSliding is set, later moves skip both branches and
        // return true. A rightward drag (xx > 0) turns back to the previous page, while xx of 0 or
        // less, including a purely vertical drag, takes the forward branch below.
        if (!isSliding && distance >= touchSlop && xx > 0) {
            isSliding = true;
            slideState = LEFT2RIGHT;

            // Chapter index 1 is treated as the book's first chapter in the boundary checks.
            final int chapterIndex = activity.readerRecord.getChapterIndex();
            if (pageType == 1) {
                myViewGroup.left2right();
                Bitmap bitmap = activity.getPreBitmap();
                // With no previous bitmap, the wrapper is told either to show the book cover or,
                // through setCurentBitmap(true, name), to use the current chapter's name.
                if (null == bitmap) {
                    // At the first page of chapter 1, a wrapper already on the cover means there
                    // is nothing earlier: the toast shows, slideState returns to DO_NOTHING and
                    // isSliding stays true, so the rest of this gesture's moves and its release do
                    // nothing.
                    if (activity.isChapterFirstPage && chapterIndex == 1) {
                        if (myViewGroup.isShowCover) {
                            Toast.makeText(activity, "已经是第一页",
                                    Toast.LENGTH_SHORT).show();
                            slideState = 0;
                            return false;
                        } else {
                            // Otherwise the cover becomes the page to turn back to. Mode 1 uses
                            // setNextBitmapBookCover, while modes 2 and 4 use
                            // setCurBitmapBookCover.
                            abortAnimation();
                            myViewGroup.setNextBitmapBookCover();
                        }
                    } else {
                        abortAnimation();
                        myViewGroup.setCurentBitmap(true, activity.getChapterName(activity.readerRecord.getChapterIndex()));
                    }
                } else {
                    // With a bitmap, the online-button layer is hidden and the bitmap becomes the
                    // page-text background. getChildAt(0) is the wrapper here, and findViewById
                    // reaches the content views inside it.
                    abortAnimation();
                    getChildAt(0).findViewById(R.id.rlOnlineButton)
                            .setVisibility(View.GONE);
                    getChildAt(0)
                            .findViewById(R.id.llPageText)
                            .setBackgroundDrawable(
                                    new BitmapDrawable(bitmap));
                    myViewGroup.setCurentBitmap(false, "");
                }
            } else if (pageType == 2) {
                // Modes 2 and 4 repeat the mode 1 steps with their own wrapper; their right2left
                // takes no coordinates.
                simpleViewGroup.left2right();
                Bitmap bitmap = activity.getPreBitmap();
                if (null == bitmap) {
                    if (activity.isChapterFirstPage && chapterIndex == 1) {
                        if (simpleViewGroup.isShowCover) {
                            Toast.makeText(activity, "已经是第一页",
                                    Toast.LENGTH_SHORT).show();
                            slideState = 0;
                            return false;
                        } else {
                            abortAnimation();
                            simpleViewGroup.setCurBitmapBookCover();
                        }
                    } else {
                        abortAnimation();
                        simpleViewGroup.setCurentBitmap(true,
                                activity.getChapterName(activity.readerRecord
                                        .getChapterIndex()));
                    }

                } else {
                    abortAnimation();
                    getChildAt(0).findViewById(R.id.rlOnlineButton)
                            .setVisibility(View.GONE);
                    getChildAt(0)
                            .findViewById(R.id.llPageText)
                            .setBackgroundDrawable(
                                    new BitmapDrawable(bitmap));
                    simpleViewGroup.setCurentBitmap(false, "");
                }
            } else if (pageType == 4) {
                nothingViewGroup.left2right();
                Bitmap bitmap = activity.getPreBitmap();
                if (null == bitmap) {
                    if (activity.isChapterFirstPage && chapterIndex == 1) {
                        if (nothingViewGroup.isShowCover) {
                            Toast.makeText(activity, "已经是第一页",
                                    Toast.LENGTH_SHORT).show();
                            slideState = 0;
                            return false;
                        } else {
                            abortAnimation();
                            nothingViewGroup.setCurBitmapBookCover();
                        }
                    } else {
                        abortAnimation();
                        nothingViewGroup.setCurentBitmap(true,
                                activity.getChapterName(activity.readerRecord
                                        .getChapterIndex()));
                    }
                } else {
                    abortAnimation();
                    getChildAt(0).findViewById(R.id.rlOnlineButton)
                            .setVisibility(View.GONE);
                    getChildAt(0)
                            .findViewById(R.id.llPageText)
                            .setBackgroundDrawable(
                                    new BitmapDrawable(bitmap));
                    nothingViewGroup.setCurentBitmap(false, "");
                }
            }
        } else if (!isSliding && distance >= touchSlop && xx <= 0) {
            // Forward turn, also chosen for drags with no horizontal component.
            isSliding = true;
            slideState = RIGHT2LEFT;

            int chapterIndex = activity.readerRecord.getChapterIndex();
            if (pageType == 1) {
                // Only mode 1 passes the press coordinates to right2left.
                myViewGroup.right2left(xDown, yDown);
                // getNextBitmap receives the wrapper's cover flag for the current page.
                Bitmap bitmap = activity
                        .getNextBitmap(myViewGroup.isShowCover);

                // At the last page of the last chapter (index equal to getMaxChapterIndex), the
                // activity's last-page handling runs, a toast shows and the slide is cancelled in
                // the same way as at the book's start.
                if (null == bitmap) {
                    if (activity.isChapterLastPage
                            && chapterIndex == activity.readerRecord
                            .getMaxChapterIndex()) {
                        activity.showLastPage();
                        Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT)
                                .show();
                        slideState = 0;
                        return false;
                    } else {
                        abortAnimation();
                        myViewGroup.setNextBitmap(true,
                                activity.getChapterName(activity.readerRecord
                                        .getChapterIndex()));

                    }
                } else {
                    // Unlike the backward branch, this forward branch leaves rlOnlineButton as it
                    // is and only replaces the page-text background.
                    abortAnimation();
                    getChildAt(0).findViewById(R.id.llPageText)
                            .setBackgroundDrawable(
                                    new BitmapDrawable(bitmap));
                    myViewGroup.setNextBitmap(false, "");
                }
            } else if (pageType == 2) {
                simpleViewGroup.right2left();
                Bitmap bitmap = activity
                        .getNextBitmap(simpleViewGroup.isShowCover);
                if (null == bitmap) {
                    if (activity.isChapterLastPage
                            && chapterIndex == activity.readerRecord
                            .getMaxChapterIndex()) {
                        activity.showLastPage();
                        Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT)
                                .show();
                        slideState = 0;
                        return false;
                    } else {
                        abortAnimation();

                        simpleViewGroup.setNextBitmap(true,
                                activity.getChapterName(activity.readerRecord
                                        .getChapterIndex()));
                    }
                } else {
                    abortAnimation();
                    BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                    getChildAt(0).findViewById(R.id.llPageText)
                            .setBackgroundDrawable(bmpDraw);

                    simpleViewGroup.setNextBitmap(false, "");

                }
            } else if (pageType == 4) {
                nothingViewGroup.right2left();
                Bitmap bitmap = activity
                        .getNextBitmap(nothingViewGroup.isShowCover);
                if (null == bitmap) {
                    if (activity.isChapterLastPage
                            && chapterIndex == activity.readerRecord
                            .getMaxChapterIndex()) {
                        activity.showLastPage();
                        Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT)
                                .show();
                        slideState = 0;
                        return false;
                    } else {
                        abortAnimation();
                        nothingViewGroup.setNextBitmap(true, activity
                                .getChapterName(activity.readerRecord
                                        .getChapterIndex()));
                    }
                } else {
                    abortAnimation();

                    BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                    getChildAt(0).findViewById(R.id.llPageText)
                            .setBackgroundDrawable(bmpDraw);
                    nothingViewGroup.setNextBitmap(false, "");
                }
            }
        }

        // Returned for a newly started slide, a slide already in progress or a move still under
        // touchSlop; only the boundary cases return false.
        return b;
    }

    /**
     * A point counts only if it is strictly inside the central rectangle. With a 1080x1920 screen,
     * x must lie in (324, 756) and y in (288, 1632), and points on the edges are outside. Callers
     * pass raw screen coordinates.
     */
    private boolean checkTouchPosition(float xTouch, float yTouch) {
        return (xTouch > startXPosition && xTouch < endXPosition
                && yTouch > startYPosition && yTouch < endYPosition);
    }

    /**
     * 初始化操作（目前为空）
     */
    private void initView() {

    }

    /**
     * 是否应切换到从左至右转场效果
     */
    private boolean isTurnPageLEFT2RIGHT() {

        return true;

    }

    /**
     * 是否应切换到从右至左转场效果
     */
    private boolean isTurnPageRIGHT2LEFT() {

        // Forward when the finger travelled left more than a quarter of the width (integer
        // division: 1080 gives 270) or the horizontal speed exceeds SNAP_VELOCITY. It needs a live
        // tracker, because getScrollVelocity dereferences it.
        return (xDown - xUp > screenW / 4
                || getScrollVelocity() > SNAP_VELOCITY);

    }

    /**
     * Creates the tracker on first use and adds every event passed in.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    /**
     * The tracker must not be null here, which is why destory checks it first.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second; the x value is truncated toward zero
     * and made positive, so -350.7 becomes 350.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int n = (int) mVelocityTracker.getXVelocity();
        return Math.abs(n);
    }

    /**
     * 取出第一个子View，用当前翻页模式对应的ViewGroup包裹后重新添加
     */
    public void changeChildView() {
        // A wrapper made earlier gives its content child back first, so wrappers never nest.
        final View oldWrapper = this.getChildAt(0);
        if (oldWrapper != null && (oldWrapper == myViewGroup || oldWrapper == simpleViewGroup
                || oldWrapper == nothingViewGroup)) {
            // The content is re-added with the wrapper's layout params, since the wrapper held its
            // slot. Only the wrapper instances currently in the three fields are recognised.
            final View content = ((ViewGroup) oldWrapper).getChildAt(0);
            ((ViewGroup) oldWrapper).removeView(content);
            this.removeView(oldWrapper);
            this.addView(content, 0, oldWrapper.getLayoutParams());
        }
        // After unwrapping, index 0 holds the bare content, which the matching mode wraps again;
        // mode 3 leaves it bare.
        if (pageType == 1) {
            final View view = this.getChildAt(0);
            if (view != null) {
                this.removeView(view);

                // Each call builds a fresh wrapper and replaces the field for this mode.
                myViewGroup = new MyViewGroup(getContext());

                // The wrapper receives screen size, listener, book name and author only at this
                // point, so setSwitchFrameListener and setBookNameAuthor must run before the wrap
                // for their values to reach it.
                myViewGroup.setScreenWH(screenW, screenH);
                myViewGroup.switchFrameListener = switchFrameListener;
                myViewGroup.addView(view);
                myViewGroup.setBookNameAuthor(bookName, author);
                // Layout params stay on a view after removeView, so the wrapper reuses the
                // content's params and takes its place in this layout.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                this.addView(myViewGroup, 0, layoutParams);

            }
        } else if (pageType == 2) {
            final View view = this.getChildAt(0);
            if (view != null) {
                this.removeView(view);

                simpleViewGroup = new SimpleViewGroup(getContext());

                simpleViewGroup.setScreenWH(screenW, screenH);
                simpleViewGroup.switchFrameListener = switchFrameListener;
                simpleViewGroup.addView(view);
                simpleViewGroup.setBookNameAuthor(bookName, author);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                this.addView(simpleViewGroup, 0, layoutParams);

            }
        } else if (pageType == 3) {
            // 上下翻页模式不做包裹
        } else if (pageType == 4) {
            final View view = this.getChildAt(0);
            if (view != null) {
                this.removeView(view);

                nothingViewGroup = new NothingViewGroup(getContext());

                nothingViewGroup.setScreenWH(screenW, screenH);
                nothingViewGroup.switchFrameListener = switchFrameListener;
                nothingViewGroup.addView(view);
                nothingViewGroup.setBookNameAuthor(bookName, author);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                this.addView(nothingViewGroup, 0, layoutParams);

            }
        }

    }

    /**
     * Drops the activity and listener references, recycles the tracker and destroys every wrapper
     * created so far, including those of modes no longer in use.
     */
    public void destory() {
        activity = null;
        switchFrameListener = null;
        if (null != mVelocityTracker) {
            recycleVelocityTracker();
        }
        if (null != myViewGroup) {
            myViewGroup.destory();
        }
        if (null != simpleViewGroup) {
            simpleViewGroup.destory();
        }
        if (null != nothingViewGroup) {
            nothingViewGroup.destory();
        }
    }

    /**
     * Returns the last NothingViewGroup built; it is null before mode 4 was ever wrapped and may
     * be out of the hierarchy after a mode change.
     */
    public NothingViewGroup getNothingViewGroup() {
        return nothingViewGroup;
    }

    /**
     * Same rule for the last SimpleViewGroup built in mode 2.
     */
    public SimpleViewGroup getSimpleViewGroup() {
        return simpleViewGroup;
    }

    /**
     * Same rule for the last MyViewGroup built in mode 1.
     */
    public MyViewGroup getViewGroup() {
        return myViewGroup;
    }

    /**
     * Reads the cover flag of the current mode's wrapper; it is false for mode 3, other values or
     * a wrapper not yet built.
     */
    public boolean isBookCover() {
        boolean b = false;
        if (pageType == 1
                && null != myViewGroup) {
            b = myViewGroup.isShowCover;
        } else if (pageType == 2
                && null != simpleViewGroup) {
            b = simpleViewGroup.isShowCover;
        } else if (pageType == 4
                && null != nothingViewGroup) {
            b = nothingViewGroup.isShowCover;
        }
        return b;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach rebuilds the wrapper for the current pageType, so content inflated from
        // layout is wrapped before the first touch.
        changeChildView();
    }

    /**
     * 下列方法主要是控制滑动的相关逻辑。 1 按下时记录坐标。
     * 2 移动时，则判断是否进入滑动状态，若是则执行滑动操作。
     * 3 松开时，若有过滑动则执行翻页动画；否则点击中间区域触发回调，点击两侧则翻页。
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return false;
        }

        // Returned for handled events except the boundary and missing-activity cases below, which
        // return false.
        boolean result = true;

        // Every event, the release included, goes to the tracker before the action switch.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTime = System.currentTimeMillis();
                if (activity != null) {
                    // Runs on each press, before this gesture reads the activity's chapter flags.
                    activity.cpuChapterFirstOrLast();
                }
                xDown = event.getX();
                yDown = event.getY();
                // Reset on every press so that a finished or cancelled slide does not carry into
                // the next gesture.
                slideState = DO_NOTHING;
                isSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getX();
                yMove = event.getY();

                // Deltas from the press, truncated to whole pixels.
                int xx = (int) (xMove - xDown);
                int yy = (int) (yMove - yDown);

                // Only the first qualifying move decides the direction; later moves just update
                // the wrapper below.
                checkSlideState(xx, yy);
                switch (slideState) {
                    case LEFT2RIGHT:
                        // Mode 1 backward drag: x is the drag distance less 100 and y is pinned
                        // just under the bottom edge, so dragging from 200 to 500 gives x 200.
                        // Mode 2 gets the float distance. Modes 3 and 4 get no per-move updates.
                        if (pageType == 1) {
                            myViewGroup.setTouchXY(xMove - xDown - 100, screenH
                                    - 0.001f);
                        } else if (pageType == 2) {
                            simpleViewGroup.updateDistanceX(xMove - xDown);
                        }

                        break;
                    case RIGHT2LEFT:
                        // A forward drag in mode 1 follows the finger, offset by 0.001; mode 2
                        // gets the truncated delta xx, which is 0 or negative in this branch.
                        if (pageType == 1) {
                            myViewGroup.setTouchXY(xMove - 0.001f, yMove
                                    - 0.001f);
                        } else if (pageType == 2) {
                            simpleViewGroup.updateDistanceX(xx);
                        }

                        break;
                }

                break;
            case MotionEvent.ACTION_UP:
                // Raw coordinates feed the tap hit tests, while the gap below uses view-local
                // positions.
                xUp = event.getRawX();
                yUp = event.getRawY();
                int xGap = (int) (event.getX() - this.xDown);
                int yGap = (int) (event.getY() - this.yDown);
                xGap = Math.abs(xGap);
                yGap = Math.abs(yGap);

                double xxx = Math.pow(Math.abs(xGap), 2);
                double yyy = Math.pow(Math.abs(yGap), 2);
                // Gaps of 3 and 4 give a distance of 5.
                double distance = Math.sqrt(xxx + yyy);
                // No move in this gesture started a slide.
                if (!isSliding) {
                    // 移动距离未超过滑动阈值，视为点击
                    if (distance < touchSlop) {
                        // Taps inside the central rectangle only notify the listener and turn no
                        // page.
                        if (checkTouchPosition(xUp, yUp)) {
                            if (null != switchFrameListener) {
                                switchFrameListener.onTapMiddleArea();
                            }
                        } else {
                            if (pageType == 1) {
                                if (activity != null) {
                                    final int chapterIndex = activity.readerRecord
                                            .getChapterIndex();
                                    isSliding = true;
                                    // The right half or isAny2Right turns forward (integer
                                    // division): with screenW 1080, a tap at x 600 exceeds 540 and
                                    // goes forward, and one at x 300 goes back.
                                    if (xUp > screenW / 2 || isAny2Right) {
                                        slideState = RIGHT2LEFT;
                                        myViewGroup.right2left(xUp, yUp);
                                        Bitmap bitmap = activity
                                                .getNextBitmap(myViewGroup.isShowCover);
                                        // Same boundary handling as the drag path, including the
                                        // cancel with slideState 0 and a false return.
                                        if (null == bitmap) {
                                            if (activity.isChapterLastPage
                                                    && chapterIndex == activity.readerRecord
                                                    .getMaxChapterIndex()) {
                                                activity.showLastPage();
                                                Toast.makeText(activity,
                                                        "已经是最后一页",
                                                        Toast.LENGTH_SHORT).show();
                                                slideState = 0;
                                                return false;
                                            } else {
                                                myViewGroup.setNextBitmap(true,
                                                        activity.getChapterName(activity.readerRecord.getChapterIndex()));

                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            getChildAt(0).findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(
                                                            new BitmapDrawable(bitmap));

                                            myViewGroup.setNextBitmap(false,
                                                    "");
                                        }
                                        // In the tap path the running animation is stopped after
                                        // the bitmaps are set, then the forward animation starts
                                        // from the tap point.
                                        abortAnimation();
                                        myViewGroup.setTouchXY(xUp
                                                        - 0.001f,
                                                yUp - 0.001f);
                                        myViewGroup.startAnimationRight2Left(500);

                                    } else {

                                        slideState = LEFT2RIGHT;
                                        myViewGroup.left2right();

                                        Bitmap bitmap = activity.getPreBitmap();
                                        if (null == bitmap) {
                                            if (activity.isChapterFirstPage
                                                    && chapterIndex == 1) {
                                                if (myViewGroup.isShowCover) {
                                                    Toast.makeText(activity, "已经是第一页",
                                                            Toast.LENGTH_SHORT).show();
                                                    slideState = 0;
                                                    return false;
                                                } else {
                                                    myViewGroup.setNextBitmapBookCover();
                                                }
                                            } else {
                                                myViewGroup.setCurentBitmap(true,
                                                        activity.getChapterName(activity.readerRecord
                                                        .getChapterIndex()));
                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            getChildAt(0)
                                                    .findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(
                                                            new BitmapDrawable(bitmap));

                                            myViewGroup.setCurentBitmap(false, "");
                                        }
                                        abortAnimation();
                                        // distance is under touchSlop here, so x is small and
                                        // negative: a tap that moved 5 pixels gives -95.
                                        myViewGroup.setTouchXY(
                                                (float) distance - 100,
                                                screenH - 0.001f);
                                        myViewGroup.startAnimationLeft2Right(500);
                                    }
                                } else {
                                    return false;
                                }
                            } else if (pageType == 2) {
                                // Mode 2 mirrors mode 1 but drives SimpleViewGroup through
                                // updateDistanceX and startAnimation.
                                isSliding = true;
                                if (activity != null) {
                                    final int chapterIndex = activity.readerRecord
                                            .getChapterIndex();
                                    if (xUp > screenW / 2 || isAny2Right) {
                                        slideState = RIGHT2LEFT;
                                        simpleViewGroup.right2left();
                                        Bitmap bitmap = activity
                                                .getNextBitmap(simpleViewGroup.isShowCover);
                                        if (null == bitmap) {
                                            if (activity.isChapterLastPage
                                                    && (chapterIndex == activity.readerRecord
                                                    .getMaxChapterIndex())) {
                                                activity.showLastPage();
                                                Toast.makeText(activity,
                                                        "已经是最后一页",
                                                        Toast.LENGTH_SHORT).show();
                                                slideState = 0;
                                                return false;
                                            } else {
                                                simpleViewGroup.setNextBitmap(true,
                                                        activity.getChapterName(activity.readerRecord.getChapterIndex()));

                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            BitmapDrawable bmpDraw = new BitmapDrawable(
                                                    bitmap);
                                            getChildAt(0).findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(bmpDraw);

                                            simpleViewGroup.setNextBitmap(false, "");

                                        }
                                        // A tiny negative offset marks the forward turn, matching
                                        // the sign the drag path passes to updateDistanceX; the
                                        // backward branch uses +0.01.
                                        simpleViewGroup.updateDistanceX(-0.01f);
                                    } else {

                                        slideState = LEFT2RIGHT;
                                        simpleViewGroup.left2right();
                                        Bitmap bitmap = activity.getPreBitmap();
                                        if (null == bitmap) {
                                            if (activity.isChapterFirstPage
                                                    && chapterIndex == 1) {
                                                if (simpleViewGroup.isShowCover) {
                                                    Toast.makeText(activity, "已经是第一页",
                                                            Toast.LENGTH_SHORT).show();
                                                    slideState = 0;
                                                    return false;
                                                } else {
                                                    simpleViewGroup.setCurBitmapBookCover();
                                                }
                                            } else {
                                                simpleViewGroup.setCurentBitmap(true,
                                                        activity.getChapterName(activity.readerRecord
                                                        .getChapterIndex()));
                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            getChildAt(0)
                                                    .findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(
                                                            new BitmapDrawable(bitmap));

                                            simpleViewGroup.setCurentBitmap(false, "");

                                        }
                                        simpleViewGroup.updateDistanceX(0.01f);
                                    }

                                    // Both directions share startAnimation, and the direction
                                    // comes from the offset set above.
                                    abortAnimation();
                                    simpleViewGroup
                                            .startAnimation(ANIM_DURATION);
                                } else {
                                    return false;
                                }
                            } else if (pageType == 4) {
                                // Mode 4 sets the bitmaps but starts no animation and calls no
                                // abortAnimation.
                                isSliding = true;
                                if (activity != null) {
                                    final int chapterIndex = activity.readerRecord
                                            .getChapterIndex();
                                    if (xUp > screenW / 2 || isAny2Right) {
                                        slideState = RIGHT2LEFT;
                                        nothingViewGroup.right2left();
                                        Bitmap bitmap = activity
                                                .getNextBitmap(nothingViewGroup.isShowCover);
                                        if (null == bitmap) {
                                            if (activity.isChapterLastPage
                                                    && (chapterIndex == activity.readerRecord
                                                    .getMaxChapterIndex())) {
                                                activity.showLastPage();
                                                Toast.makeText(activity,
                                                        "已经是最后一页",
                                                        Toast.LENGTH_SHORT).show();
                                                slideState = 0;
                                                return false;
                                            } else {
                                                nothingViewGroup.setNextBitmap(true, activity
                                                        .getChapterName(activity.readerRecord.getChapterIndex()));

                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            BitmapDrawable bmpDraw = new BitmapDrawable(
                                                    bitmap);
                                            getChildAt(0).findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(bmpDraw);

                                            nothingViewGroup.setNextBitmap(false, "");

                                        }
                                    } else {

                                        slideState = LEFT2RIGHT;
                                        nothingViewGroup.left2right();
                                        Bitmap bitmap = activity.getPreBitmap();
                                        if (null == bitmap) {
                                            if (activity.isChapterFirstPage
                                                    && chapterIndex == 1) {
                                                if (nothingViewGroup.isShowCover) {
                                                    Toast.makeText(activity, "已经是第一页",
                                                            Toast.LENGTH_SHORT).show();
                                                    slideState = 0;
                                                    return false;
                                                } else {
                                                    nothingViewGroup.setCurBitmapBookCover();
                                                }
                                            } else {
                                                nothingViewGroup.setCurentBitmap(true,
                                                        activity.getChapterName(activity.readerRecord
                                                        .getChapterIndex()));
                                            }
                                        } else {
                                            getChildAt(0).findViewById(R.id.rlOnlineButton)
                                                    .setVisibility(View.GONE);
                                            getChildAt(0)
                                                    .findViewById(R.id.llPageText)
                                                    .setBackgroundDrawable(
                                                            new BitmapDrawable(bitmap));

                                            nothingViewGroup.setCurentBitmap(false, "");

                                        }
                                    }
                                } else {
                                    return false;
                                }

                            } else if (pageType == 3 && activity != null) {
                                // Mode 3 has no wrapper: the reader turns the page itself.
                                isSliding = true;
                                // Mode 3 goes forward when the tap is in the right half or
                                // isAny2Right is set.
                                activity.turnPageUpDown(xUp > screenW / 2 || isAny2Right);
                            }
                        }
                    }
                }
                // 有过滑动
                else {
                    // Mode 3 turns by the vertical direction of the slide: upward shows the next
                    // page.
                    if (pageType == 3 && activity != null && slideState != DO_NOTHING) {
                        // A release above the press point (smaller y) shows the next page, and one
                        // below it the previous page.
                        activity.turnPageUpDown(event.getY() < yDown);
                    }
                    // Modes 1 and 2 finish the slide with an animation, mode 4 starts none, and a
                    // slideState reset to DO_NOTHING at a boundary matches neither case.
                    switch (slideState) {
                        case LEFT2RIGHT:
                            if (pageType == 1) {
                                myViewGroup.startAnimationLeft2Right(ANIM_DURATION);
                            } else if (pageType == 2) {
                                simpleViewGroup
                                        .startAnimation(ANIM_DURATION);
                            }
                            break;
                        case RIGHT2LEFT:
                            if (pageType == 1) {
                                myViewGroup
                                        .startAnimationRight2Left(ANIM_DURATION);
                            } else if (pageType == 2) {
                                simpleViewGroup
                                        .startAnimation(ANIM_DURATION);
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Must be set before the first slide, since checkSlideState reads the activity's record
     * without a null check.
     */
    public void setActivity(TurnPageActivity activity) {
        this.activity = activity;
    }

    public void setAny2Right(boolean isAny2Right) {
        this.isAny2Right = isAny2Right;
    }

    /**
     * Writes the cover flag to the current mode's wrapper only; nothing happens for mode 3 or a
     * missing wrapper.
     */
    public void setBookCover(boolean isCover) {
        if (pageType == 1
                && null != myViewGroup) {
            myViewGroup.isShowCover = isCover;
        } else if (pageType == 2
                && null != simpleViewGroup) {
            simpleViewGroup.isShowCover = isCover;
        } else if (pageType == 4
                && null != nothingViewGroup) {
            nothingViewGroup.isShowCover = isCover;
        }
    }

    /**
     * Only stored here; wrappers receive the values at the next changeChildView.
     */
    public void setBookNameAuthor(String bookName, String author) {
        this.bookName = bookName;
        this.author = author;
    }

    /**
     * The cover state is read under the old mode before rewrapping and then written to the new
     * wrapper. For example, mode 1 on the cover switched to mode 2 leaves the new SimpleViewGroup
     * on the cover, while leaving mode 3 carries false.
     */
    public void setPageType(int pageType) {
        boolean isCover = isBookCover();

        this.pageType = pageType;
        changeChildView();
        setBookCover(isCover);
    }

    /**
     * With 1080x1920 the central rectangle spans x 324 to 756 and y 288 to 1632. For modes 1 and 2
     * the wrapper must already exist, because it is used here without a null check; mode 4
     * receives the size only when it is wrapped.
     */
    public void setScreenWH(int w, int h) {
        this.screenW = w;
        this.screenH = h;
        startXPosition = screenW * mRangeXB;
        endXPosition = screenW * mRangeXE;
        startYPosition = screenH * mRangeYB;
        endYPosition = screenH * mRangeYE;
        if (pageType == 1) {
            getViewGroup().setScreenWH(screenW, screenH);
        } else if (pageType == 2) {
            getSimpleViewGroup().setScreenWH(screenW, screenH);
        }

    }

    /**
     * The value is used as a pixel distance against the drag length.
     */
    public void setSlop(int screenSlop) {
        this.touchSlop = screenSlop;
    }

    /**
     * The frame uses this reference directly for middle taps, while wrappers keep the copy they
     * received in changeChildView.
     */
    public void setSwitchFrameListener(SwitchFrameListener switchFrameListener) {
        this.switchFrameListener = switchFrameListener;
    }

    /**
     * 翻页动画结束及点击中部区域的回调接口
     */
    public static interface SwitchFrameListener {
        /**
         * 滑动动画结束监听函数
         *
         * @param direction 滑动方向
         */
        void onAnimationEnd(int direction);

        /**
         * 点击了屏幕中部区域监听函数
         */
        void onTapMiddleArea();
    }

}
