/*
 * Handles each touch through a small state machine: DONE, PULL_TO_REFRESH while the header is
 * pulled less than its own height, RELEASE_TO_REFRESH past it, and REFRESHING until the screen
 * calls onRefreshComplete. During a pull the header's top padding tracks the finger; updateHead
 * snaps it hidden or fully shown for the two resting states. The state also reaches the
 * superclass: isRefreshing blocks "load more" while a refresh runs, and onRefreshComplete clears
 * the "all loaded" state.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;

/**
 * SingleLayoutListView with a pull-to-refresh header (list position 0). Pulling the top of the
 * list down past the header's height and letting go fires onRefresh; the screen reloads and calls
 * onRefreshComplete. With setDoRefreshOnUIChanged(true) the list also refreshes once by itself,
 * at the first layout after the flag and a listener are set.
 */
public class SingleLayoutHeadListView extends SingleLayoutListView {

	/**
	 * 下拉刷新的回调接口
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The header follows the finger at half its distance. */
	private static final int RATIO = 2;

	private View mHeadRootView;
	private ImageView mHeadArrow;
	private ProgressBar mHeadProgress;
	private TextView mHeadText;
	/**
	 * Measured once in initHead; it is both the release threshold and the padding offset that
	 * hides the header.
	 */
	private int mHeadHeight;

	private OnRefreshListener mRefreshListener;
	private boolean mCanRefresh = false;
	private int mRefreshState = DONE;
	/**
	 * Whether mStartY holds the start of a pull; cleared on up or cancel.
	 */
	private boolean mIsRecord = false;
	private int mStartY;
	/**
	 * Never reset, so the automatic refresh happens at most once per view.
	 */
	private boolean mAutoRefreshDone = false;

	public SingleLayoutHeadListView(Context context) {
		super(context);
		initHead(context);
	}

	public SingleLayoutHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead(context);
	}

	public SingleLayoutHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHead(context);
	}

	private void initHead(Context context) {
		mHeadRootView = LayoutInflater.from(context).inflate(R.layout.single_layout_list_header, null);
		mHeadArrow = (ImageView) mHeadRootView.findViewById(R.id.single_layout_header_arrow);
		mHeadProgress = (ProgressBar) mHeadRootView.findViewById(R.id.single_layout_header_progress);
		mHeadText = (TextView) mHeadRootView.findViewById(R.id.single_layout_header_text);
		mHeadRootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadRootView.getMeasuredHeight();
		// Hidden above the top until pulled.
		mHeadRootView.setPadding(0, -mHeadHeight, 0, 0);
		// Not selectable; as a header it is excluded by getDataCount in the superclass.
		addHeaderView(mHeadRootView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * true asks for the one refresh of its own at the next layout, which this call requests.
	 */
	@Override
	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		super.setDoRefreshOnUIChanged(doRefresh);
		// Forces a layout pass so layoutChildren checks the flag.
		requestLayout();
	}

	@Override
	protected boolean isRefreshing() {
		// startLoadMore in the superclass checks this, so no load fires during a refresh.
		return mRefreshState == REFRESHING;
	}

	/**
	 * Hides the header again, leaves the end state of "load more" (the data was reloaded) and,
	 * if asked, moves to the first row.
	 */
	public void onRefreshComplete() {
		mRefreshState = DONE;
		updateHead();
		resetLoadMore();
		if (mMoveToFirstItemAfterRefresh) {
			setSelection(0);
		}
	}

	private void refresh() {
		// Without a listener nothing would ever call onRefreshComplete, so the header is hidden at
		// once.
		if (mRefreshListener == null) {
			mRefreshState = DONE;
			updateHead();
			return;
		}
		mRefreshState = REFRESHING;
		updateHead();
		mRefreshListener.onRefresh();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (mDoRefreshOnUIChanged && !mAutoRefreshDone && mCanRefresh && mRefreshListener != null) {
			mAutoRefreshDone = true;
			// Posted so the listener runs after the layout pass. The state is checked again
			// because a pull may have started a refresh in between.
			post(new Runnable() {
				@Override
				public void run() {
					if (mRefreshState != REFRESHING) {
						refresh();
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, every touch goes straight to the plain list.
		if (mCanRefresh && mRefreshState != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts recording once the list reaches its top.
				if (!mIsRecord && getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				if (mIsRecord) {
					// Example with a 60 px header: a 100 px drag gives pull 50, PULL_TO_REFRESH,
					// top padding -10; a 150 px drag gives pull 75, RELEASE_TO_REFRESH, padding
					// 15.
					int pull = (y - mStartY) / RATIO;
					if (pull > 0 && getFirstVisiblePosition() == 0) {
						if (mRefreshState == DONE) {
							// On the first pulling move the list gets a cancel so it drops its own
							// press and scroll; returning true keeps the move from it.
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						mRefreshState = pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						mHeadRootView.setPadding(0, pull - mHeadHeight, 0, 0);
						updateHeadText();
						setSelection(0);
						return true;
					} else if (mRefreshState != DONE) {
						mRefreshState = DONE;
						updateHead();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsRecord = false;
				// Letting go past the threshold refreshes; short of it the header snaps back.
				if (mRefreshState == RELEASE_TO_REFRESH) {
					refresh();
				} else if (mRefreshState == PULL_TO_REFRESH) {
					mRefreshState = DONE;
					updateHead();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void updateHead() {
		if (mRefreshState == REFRESHING) {
			mHeadRootView.setPadding(0, 0, 0, 0);
		} else if (mRefreshState == DONE) {
			mHeadRootView.setPadding(0, -mHeadHeight, 0, 0);
		}
		updateHeadText();
	}

	private void updateHeadText() {
		switch (mRefreshState) {
		case RELEASE_TO_REFRESH:
			mHeadProgress.setVisibility(View.GONE);
			mHeadArrow.setVisibility(View.VISIBLE);
			mHeadArrow.setImageResource(android.R.drawable.arrow_up_float);
			mHeadText.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadProgress.setVisibility(View.VISIBLE);
			mHeadArrow.setVisibility(View.GONE);
			mHeadText.setText("正在刷新...");
			break;
		default:
			mHeadProgress.setVisibility(View.GONE);
			mHeadArrow.setVisibility(View.VISIBLE);
			mHeadArrow.setImageResource(android.R.drawable.arrow_down_float);
			mHeadText.setText("下拉刷新");
			break;
		}
	}
}
