package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;

/**
 * ListView with a "load more" footer. When loading is allowed (setCanLoadMore) and the footer
 * scrolls into view, onLoadMore fires once; the screen appends its next batch and calls
 * onLoadMoreComplete. A load that adds no rows marks the end, and no further loads fire until
 * setCanLoadMore(true) is called again. Without auto loading, a tap on the footer starts the load.
 * The view adds no header, so item positions are data indexes.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 加载更多的回调接口
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 空闲，可加载更多 */
	protected static final int LOAD_IDLE = 0;
	/** 正在加载 */
	protected static final int LOAD_LOADING = 1;
	/** 已全部加载 */
	protected static final int LOAD_END = 2;

	protected View mEndRootView;
	private ProgressBar mEndProgress;
	private TextView mEndText;
	private boolean mFooterAdded;

	private OnLoadMoreListener mLoadMoreListener;
	protected boolean mCanLoadMore = false;
	protected boolean mAutoLoadMore = true;
	protected boolean mMoveToFirstItemAfterRefresh = false;
	protected boolean mDoRefreshOnUIChanged = false;
	protected int mLoadState = LOAD_IDLE;
	/** Rows the adapter held when the running load started; -1 while none runs. */
	private int mCountAtLoad = -1;

	public SingleLayoutListView(Context context) {
		super(context);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mEndRootView = LayoutInflater.from(context).inflate(R.layout.single_layout_list_footer, null);
		mEndProgress = (ProgressBar) mEndRootView.findViewById(R.id.single_layout_footer_progress);
		mEndText = (TextView) mEndRootView.findViewById(R.id.single_layout_footer_text);
		// A tap on the footer loads only when loading is manual; it never reaches the item
		// click listener.
		mEndRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAutoLoadMore) {
					startLoadMore();
				}
			}
		});
		// Added now, before any adapter, and not selectable. Its content stays hidden until
		// loading is allowed.
		addFooterView(mEndRootView, null, false);
		mFooterAdded = true;
		updateFooter();
		setOnScrollListener(this);
	}

	@Override
	public boolean removeFooterView(View v) {
		boolean removed = super.removeFooterView(v);
		if (removed && v == mEndRootView) {
			mFooterAdded = false;
		}
		return removed;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * true shows the footer again (re-adding it if a screen removed it) and leaves the end state;
	 * false hides its content and stops loading.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			if (!mFooterAdded) {
				addFooterView(mEndRootView, null, false);
				mFooterAdded = true;
			}
			mEndRootView.setVisibility(View.VISIBLE);
			if (mLoadState == LOAD_END) {
				mLoadState = LOAD_IDLE;
			}
		}
		updateFooter();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		updateFooter();
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
		mMoveToFirstItemAfterRefresh = moveToFirst;
	}

	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		mDoRefreshOnUIChanged = doRefresh;
	}

	/**
	 * Ends the running load. If it added no rows, the list is at its end.
	 */
	public void onLoadMoreComplete() {
		if (mLoadState == LOAD_LOADING) {
			if (mCountAtLoad >= 0 && getDataCount() <= mCountAtLoad) {
				mLoadState = LOAD_END;
			} else {
				mLoadState = LOAD_IDLE;
			}
		}
		mCountAtLoad = -1;
		updateFooter();
	}

	/**
	 * Leaves the end state, for a list whose data was replaced.
	 */
	protected void resetLoadMore() {
		if (mLoadState == LOAD_END) {
			mLoadState = LOAD_IDLE;
			updateFooter();
		}
	}

	/**
	 * Rows of the screen's own adapter, headers and footers excluded.
	 */
	protected int getDataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void startLoadMore() {
		if (!mCanLoadMore || mLoadMoreListener == null || mLoadState != LOAD_IDLE || isRefreshing()) {
			return;
		}
		mLoadState = LOAD_LOADING;
		mCountAtLoad = getDataCount();
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	/**
	 * A refreshing list loads no more; only the list with a header refreshes.
	 */
	protected boolean isRefreshing() {
		return false;
	}

	private void updateFooter() {
		if (!mCanLoadMore) {
			mEndProgress.setVisibility(View.GONE);
			mEndText.setVisibility(View.GONE);
			return;
		}
		mEndText.setVisibility(View.VISIBLE);
		if (mLoadState == LOAD_LOADING) {
			mEndProgress.setVisibility(View.VISIBLE);
			mEndText.setText("正在加载...");
		} else if (mLoadState == LOAD_END) {
			mEndProgress.setVisibility(View.GONE);
			mEndText.setText("已全部加载");
		} else {
			mEndProgress.setVisibility(View.GONE);
			mEndText.setText(mAutoLoadMore ? "加载更多" : "点击加载更多");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last row: once it shows, the list is at its end.
		if (mAutoLoadMore && mFooterAdded && getDataCount() > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
