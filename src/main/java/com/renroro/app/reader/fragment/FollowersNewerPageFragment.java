/*
 * Shows the newest-rewards list for one book and pulls in further rows from the server as the user
 * scrolls to the bottom. The host activity fills the first batch through updateList and can adjust
 * the footer through updateState. After that, the scroll listener calls loadNextPage, which marks
 * the footer Loading and runs loadData to fetch up to five more rows, starting at the current row
 * count. The footer state acts as the shared switch: Loading and TheEnd both stop the scroll
 * listener, and Idle lets it fire again. The fragment must be created through newInstance, hosted
 * by FollowersViewPagerActivity, and given a rewards type before any load.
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
import com.renroro.app.reader.dataAdapter.FollowersNewerListAdapter;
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
 * 打赏列表界面的碎片：<br>
 * 最新打赏页面对应的碎片
 */
public class FollowersNewerPageFragment extends BaseFragment {
	List<BookRewardsBeanResp> data;
	FollowersNewerListAdapter adapter;
	private int mPage = 1;
	FollowersViewPagerActivity mActivity;
	ListView lv;
	String bookId;
	String rewardsType;
	final String TAG = "FollowersNewer";
	/**
	 * Rows asked for per request; a reply with fewer rows than this is taken as the last batch.
	 */
	final int LOAD_COUNT = 5;
	LoadingFooter mLoadingFooter;
	/**
	 * Format slots in order: book id, rewards type, rows per request, start offset, user id,
	 * client version and a manifest meta value.
	 */
	public final String url = "http://reader.app.example/android2/book/getRewardChildUserList.jsp?"
			+ "bookId=%1$s&rewardsType=%2$s&rewardsListNum=%3$s"
			+ "&rewardsStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
	String temp_userid;

	private void loadData(int page) {
		// The start offset is the number of rows already held, so with 10 rows loaded the request
		// asks for 5 rows from offset 10. A rewardsType that was never set formats as the text
		// null.
		String req_url = String.format(url, bookId, rewardsType, LOAD_COUNT,
				data.size(),
				StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		// A network type of 0 skips the request and only shows a toast.
		if (mActivity.application.getNetworkType() != 0) {
			executeRequest(new GsonRequest<RewardsChildListRes>(req_url,
					RewardsChildListRes.class, null,
					new Response.Listener<RewardsChildListRes>() {
						@Override
						public void onResponse(final RewardsChildListRes res) {
							// Any ret other than "0000" leaves the list as it is and returns the
							// footer to Idle.
							if ("0000".equals(res.ret)) {
								data.addAll(res.getRewardsChildList());
								adapter.notifyDataSetChanged();

								// A full batch of 5 keeps the footer Idle so scrolling can load
								// again. A batch of 3 marks TheEnd and stops further loads.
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
							// Returning to Idle lets the next scroll to the bottom retry the same
							// offset, since no rows were added.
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
		// Setting Loading first makes onScroll return early until the response or error moves the
		// footer on, so one scroll run sends only one request.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	public static FollowersNewerPageFragment newInstance(Bundle pha) {
		// Takes only the book id from the bundle and goes through the String overload.
		return FollowersNewerPageFragment.newInstance(pha.getString("bookId"));
	}

	public static FollowersNewerPageFragment newInstance(String bookId) {
		FollowersNewerPageFragment f = new FollowersNewerPageFragment();
		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");

		// data and adapter are created here, not in onCreateView. lv and mLoadingFooter must
		// already exist, which holds only if onCreateView took its container branch.
		data = new ArrayList<BookRewardsBeanResp>();
		adapter = new FollowersNewerListAdapter(getActivity(), data,
				R.layout.followers_item_new);
		lv.setAdapter(adapter);

		// The list was just created empty, so this always sets TheEnd. No automatic load runs
		// until updateList or updateState moves the footer to Idle.
		if (data.size() == 0) {
			LogUtil.e("FollowersNewer", "LoadingFooter.State.TheEnd:::data.size()==0");
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be FollowersViewPagerActivity or the cast throws. The arguments exist only
		// when the fragment was built by newInstance.
		mActivity = (FollowersViewPagerActivity) getActivity();
		bookId = getArguments().getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Without a container the base class view is returned, and lv and the footer stay unset.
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

					// totalItemCount includes the footer row. With 5 rows plus the footer, the
					// total is 6, and once first visible 2 plus 4 visible reaches 6 the next batch
					// loads. The other checks skip a list that holds only header and footer views.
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
		// Does nothing before onActivityCreated has built the adapter. The held list is refilled
		// in place, so the field keeps the object the adapter was built with.
		if (adapter != null) {
			this.data.clear();
			this.data.addAll(data);
			if (this.data.size() == 0) {
				LogUtil.e("FollowersNewer", "LoadingFooter.State.TheEnd:::"
						+ "data.size()==0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				LogUtil.e("FollowersNewer", "LoadingFooter.State.TheEnd:::"
						+ "data.size()!!!=0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
			adapter.notifyDataSetChanged();
			// Jumps back to the first row, since the list has just been replaced.
			lv.setSelection(0);
		}
	}

	public void updateState(int size) {
		if (mLoadingFooter != null) {
			// size is the batch size to compare against. With size 5, 3 rows give TheEnd and 5 or
			// more give Idle; an empty list always ends paging, and a null list leaves the footer
			// Idle.
			if (data != null
					&& (data.size() == 0 || data.size() < size)) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
		}
	}
}
