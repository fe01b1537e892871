/*
 * Shows one rewards list tab for a book, appending rows fetched from the server when the user
 * scrolls to the end. The activity supplies the first rows with updateList or sets the footer
 * through updateState. Further rows come from loadNextPage, which the scroll listener calls and
 * which asks for the next five rows from an offset equal to the rows already held. The loading
 * footer's state decides whether scrolling may trigger a fetch: only Idle allows it. Build the
 * fragment with newInstance, host it in FollowersViewPagerActivity, and call setRewardsType before
 * loading.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.FollowersListAdapter;
import com.renroro.app.reader.model.bean.RewardsChildListRes;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;
import com.renroro.app.reader.ui.FollowersViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏列表界面的碎片
 */
public class FollowersPageFragment extends BaseFragment {
	List<BookRewardsBeanResp> data;
	FollowersListAdapter adapter;
	private int mPage = 1;
	FollowersViewPagerActivity mActivity;
	ListView lv;
	String bookId;
	String rewardsType;
	final String TAG = FollowersPageFragment.class.getSimpleName();
	/**
	 * Batch size sent to the server; a shorter reply is read as the end of the list.
	 */
	final int LOAD_COUNT = 5;
	LoadingFooter mLoadingFooter;
	/**
	 * Placeholders are filled by position: book id, rewards type, batch size, offset, user id,
	 * client version, manifest meta value.
	 */
	public final String url = "http://reader.app.example/android2/book/getRewardChildUserList.jsp?"
			+ "bookId=%1$s&rewardsType=%2$s&rewardsListNum=%3$s"
			+ "&rewardsStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
	String temp_userid;

	private void loadData(int page) {
		// data.size() is the offset, so paging tracks the rows held: with 15 rows the next request
		// starts at 15 and asks for 5. An unset rewardsType ends up as the text null in the query.
		String req_url = String.format(url, bookId, rewardsType, LOAD_COUNT,
				data.size(),
				StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		// A network type of 0 means no request is made, only a toast and an Idle footer.
		if (mActivity.application.getNetworkType() != 0) {

			executeRequest(new GsonRequest<RewardsChildListRes>(req_url,
					RewardsChildListRes.class, null,
					new Response.Listener<RewardsChildListRes>() {
						@Override
						public void onResponse(final RewardsChildListRes res) {
							// Rows are appended only when ret is "0000". Any other ret leaves list
							// untouched and resets the footer to Idle.
							if ("0000".equals(res.ret)) {
								data.addAll(res.getRewardsChildList());
								adapter.notifyDataSetChanged();
								// For example, 5 rows back leaves the footer Idle for another
								// load, while 2 rows back sets TheEnd and stops paging.
								if (res.getRewardsChildList().size() < LOAD_COUNT) {
									mLoadingFooter
											.setState(LoadingFooter.State.TheEnd);
								} else {
									mLoadingFooter
											.setState(LoadingFooter.State.Idle);
								}
							} else {
								mLoadingFooter.setState(LoadingFooter.State.Idle,
										0L);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mActivity, "获取失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							// Idle without new rows means the next scroll to the bottom asks for
							// the same offset again.
							mLoadingFooter.setState(LoadingFooter.State.Idle,
									0L);
						}
					}));
		} else {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
		}
	}

	private void loadNextPage() {
		// Loading is set before the request, so further scroll events return early until a reply
		// or error changes it.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	public static FollowersPageFragment newInstance(Bundle pha) {
		// Only the book id is read from the bundle; everything else goes through the String
		// overload.
		return FollowersPageFragment.newInstance(pha.getString("bookId"));
	}

	public static FollowersPageFragment newInstance(String bookId) {
		FollowersPageFragment f = new FollowersPageFragment();
		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");

		// Created here rather than in onCreateView; lv and mLoadingFooter must exist already,
		// which is true only when onCreateView received a container.
		data = new ArrayList<BookRewardsBeanResp>();
		adapter = new FollowersListAdapter(getActivity(), data,
				R.layout.followers_item);
		lv.setAdapter(adapter);

		// A brand-new list is always empty, so the footer starts at TheEnd and scrolling fetches
		// nothing until updateList or updateState sets Idle.
		if (data.size() == 0) {
			LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()==0");
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting fails unless the host is FollowersViewPagerActivity; getArguments is filled only
		// by newInstance.
		mActivity = (FollowersViewPagerActivity) getActivity();
		bookId = getArguments().getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// In this branch the base class view is used, and the list and footer are never created.
		if (container == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflater.inflate(R.layout.fragment_column_tab_page,
					container, false);

			lv = (ListView) view.findViewById(R.id.lv);

			mLoadingFooter = new LoadingFooter(getActivity());
			lv.addFooterView(mLoadingFooter.getView());
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					if (mLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}

					// The total counts the footer. With 5 rows the total is 6, so a first visible
					// item of 3 with 3 visible reaches it and loads. The later checks rule out a
					// list showing only header and footer views.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != lv.getHeaderViewsCount()
									+ lv.getFooterViewsCount()
							&& adapter.getCount() > 0) {
						loadNextPage();
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	public void setRewardsType(String rewardsType) {
		this.rewardsType = rewardsType;
	}

	public void updateList(List<BookRewardsBeanResp> data) {
		// Ignored until onActivityCreated has created the adapter. The contents are swapped in
		// place so the adapter's list object stays the same.
		if (adapter != null) {
			this.data.clear();
			this.data.addAll(data);
			if (this.data.size() == 0) {
				LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::" + "data.size()==0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::" + "data.size()!!!=0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
			adapter.notifyDataSetChanged();
			// Scrolls back to the top after the contents are replaced.
			lv.setSelection(0);
		}
	}

	public void updateState(int size) {
		if (mLoadingFooter != null) {
			// With size 5, holding 4 rows gives TheEnd and holding 5 or more gives Idle. Zero rows
			// always end paging, and a null list leaves the footer Idle.
			if (data != null
					&& (data.size() == 0 || data.size() < size)) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
		}
	}
}
