package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renroro.app.book.tzhulang.R;

/**
 * Page-turn wrapper without animation (pageType 4 of MySwitchFrame). It shares SimpleViewGroup's
 * page handling (the "chapter not available" page, the book cover, the reading colours), but takes
 * no page snapshots: the page MySwitchFrame has just set up is the page shown, at once. MySwitchFrame
 * starts no animation in this mode, so the wrapper reports the turn as finished itself, through
 * onAnimationEnd with the direction (LEFT2RIGHT or RIGHT2LEFT), as soon as the new page is set.
 */
public class NothingViewGroup extends SimpleViewGroup {

	public NothingViewGroup(Context context) {
		super(context);
	}

	public NothingViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NothingViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A backward turn starts; the page shown now needs no snapshot.
	 */
	@Override
	public void left2right() {
		mDirection = LEFT2RIGHT;
	}

	/**
	 * A forward turn starts; the page shown now needs no snapshot.
	 */
	@Override
	public void right2left() {
		mDirection = RIGHT2LEFT;
	}

	/**
	 * The previous page is set: either the "chapter not available" page for info, or the page
	 * bitmap MySwitchFrame has put behind llPageText. The turn is done.
	 */
	@Override
	public void setCurentBitmap(boolean isUpdateInfo, String info) {
		showPage(isUpdateInfo, info);
	}

	/**
	 * The next page is set, as in setCurentBitmap. The turn is done.
	 */
	@Override
	public void setNextBitmap(boolean isUpdateInfo, String info) {
		showPage(isUpdateInfo, info);
	}

	/**
	 * Turning back from the first page shows the book cover. The turn is done.
	 */
	@Override
	public void setCurBitmapBookCover() {
		isShowCover = true;
		this.getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
		changellPageTextBackGround();
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
		endTurn();
	}

	private void showPage(boolean isUpdateInfo, String info) {
		isShowCover = false;
		if (isUpdateInfo) {
			showLoadingDialog(info);
		} else {
			disLoadingDialog();
		}
		endTurn();
	}

	private void endTurn() {
		invalidate();
		if (switchFrameListener != null) {
			switchFrameListener.onAnimationEnd(mDirection);
		}
	}
}
