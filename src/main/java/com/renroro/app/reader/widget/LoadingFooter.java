package com.renroro.app.reader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;

/**
 * Footer of the paged lists: a spinner while a page loads, an end text when nothing is left, and
 * nothing while idle. The lists add getView() with addFooterView and read getState() in their
 * scroll listeners to decide whether the next page may be requested.
 */
public class LoadingFooter {

	/**
	 * Idle: a next page may be requested. Loading: a request is running. TheEnd: no more pages.
	 */
	public static enum State {
		Idle, Loading, TheEnd
	}

	private View mLoadingFooter;
	private ProgressBar mProgress;
	private TextView mLoadingText;
	private State mState = State.Idle;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Applies the current state to the view. A delayed setState posts this, so the view always
	 * ends up showing the latest state, whatever order the posts run in.
	 */
	private final Runnable mApplyState = new Runnable() {
		@Override
		public void run() {
			showState(mState);
		}
	};

	public LoadingFooter(Context context) {
		mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
		mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.loading_footer_progress);
		mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.loading_footer_text);
		// A tap on the footer does nothing. Consuming it here keeps the ListView from reporting it
		// as an item click, since the lists index their data by position without a footer check.
		mLoadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		showState(mState);
	}

	public View getView() {
		return mLoadingFooter;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		setState(state, 0);
	}

	/**
	 * The state changes at once, so getState() returns it straight away; only the view follows
	 * after delay milliseconds.
	 */
	public void setState(State state, long delay) {
		mState = state;
		mHandler.removeCallbacks(mApplyState);
		if (delay > 0) {
			mHandler.postDelayed(mApplyState, delay);
		} else {
			showState(state);
		}
	}

	private void showState(State state) {
		switch (state) {
		case Loading:
			mProgress.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText("正在加载...");
			break;
		case TheEnd:
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText("已经到底了");
			break;
		default:
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			break;
		}
	}
}
