/*
 * Shows a paged list of comments for one book and lets the user post a new comment or reply to an
 * existing one. onCreate reads the book id from the arguments, onCreateView binds the views and
 * the scroll listener, and onActivityCreated creates the shared list and adapter and then starts
 * the first loadData. Each load asks for LOAD_COUNT comments starting at the current list size,
 * appends them, and sets the footer to TheEnd or Idle, which the scroll listener checks before
 * fetching again. publishComment posts the input text, using commentId as the reply target set by
 * onComment, and after a successful post it clears the list and reloads from the start.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.CommentListAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.CommentData;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.TestCommentListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;
import com.renroro.app.reader.widget.ResizeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TestCommentListFragment extends BaseFragment implements OnLoadingInterface, View.OnClickListener, CommentListAdapter.CommentClickListener {

	/**
	 * Set in onCreate by casting the host activity, so this fragment can only be hosted by
	 * TestCommentListActivity.
	 */
	TestCommentListActivity mActivity;
	final String TAG = TestCommentListFragment.class.getSimpleName();
	/**
	 * Created in onActivityCreated and shared with the adapter, so it is only changed in place and
	 * each change is followed by notifyDataSetChanged; its size is also the start offset of the
	 * next page.
	 */
	List<CommentData.Comment> data;
	LinearLayout llLoading, llError;
	Button btnRetry, btnGo2BookShelf, btnComment;
	/**
	 * Kept current by the resize listener; while it is true, a tap on back or the title hides the
	 * keyboard instead of leaving.
	 */
	boolean isShowSoftInput = false;
	ListView lv;
	CommentListAdapter adapter;
	FrameLayout flInfo, flInput;
	ImageButton ibSearch, ibBack;
	private int mPage = 1;
	TextView tvTitleInfo, tvEmpty;
	LoadingFooter mLoadingFooter;
	String bookId;
	LabelColumnData.ColumnChild oldData;
	String columnChildId;
	String columngName;
	/**
	 * Page size; a page shorter than this marks the end of the list, e.g. asking for 20 and
	 * getting 13 sets the footer to TheEnd.
	 */
	final int LOAD_COUNT = 20;
	/**
	 * The format arguments are, in order, user id, book id, page size and start offset.
	 */
	public final String url = "http://app.example/android2/book/commentlist.jsp?userId=%1$s&bookId=%2$s&commentListNum=%3$s&commentStart=%4$s";
	// parentId: 被回复的评论id
	public final String publishCommentUrl = "http://app.example/android2/book/sendcomment.jsp?userId=%1$s&bookId=%2$s&comment=%3$s&parentId=%4$s";
	// 评论输入框
	EditText etInput;

	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}


	/**
	 * Fetches the next page from the network, or from the cache when the network type is 0, and
	 * updates the list, the empty text, the error panel and the footer state.
	 */
	private void loadData() {
		String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		// The offset is the number of comments already held: 0 on the first load, 40 after two
		// full pages of 20.
		final String reqUrl = String.format(url, userId, bookId, LOAD_COUNT, data.size());
		Log.e(TAG, "reqUrl:" + reqUrl);
		// The cache key is the hash of the exact request URL, so a cached page only matches the
		// same user, book, page size and offset.
		String md5Name = Md5Util.getMD5Str(reqUrl);
		if (mActivity.application.getNetworkType() != 0) {
			GsonRequest<CommentData> mCommentListRequest = new GsonRequest<CommentData>(reqUrl, CommentData.class, null, new Response.Listener<CommentData>() {

				@Override
				public void onResponse(final CommentData data) {
					// Only a ret of "0000" appends results; any other value is handled as a
					// failure below.
					if ("0000".equals(data.ret)) {
						dismissLoadingAndError();
						TestCommentListFragment.this.data.addAll(data.getCommentList());
						adapter.notifyDataSetChanged();
						if(TestCommentListFragment.this.data.size() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}else{
							tvEmpty.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}
						// A full page of 20 leaves the footer Idle, so one more request is made,
						// and if it returns 0 comments the footer then turns to TheEnd.
						if(data.getCommentList().size()<LOAD_COUNT){
							mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
						}else{
							mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
						}
					} else {
						// With nothing shown, the error panel with its retry button appears;
						// otherwise the list stays and the footer goes back to Idle so scrolling
						// can try again.
						if (TestCommentListFragment.this.data.size() == 0) {
							showError();
						} else {
							dismissLoadingAndError();
							mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Also closes the loading dialog in case it is still open when the request
					// fails.
					CommonUtil.getInstance().dismissLoadingDialog();
					Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
					if (TestCommentListFragment.this.data.size() == 0) {
						tvEmpty.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						showError();
					}else {
						dismissLoadingAndError();
						mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
						tvEmpty.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
				}

			});
			executeRequest(mCommentListRequest);
		} else {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			if (mActivity.application.isExistDataCache(md5Name)) {
				dismissLoadingAndError();
				// Here no parameter hides the field, so data below is the shared comment list.
				CommentData cts = (CommentData) mActivity.application.readObject(md5Name);
				this.data.addAll(cts.getCommentList());
				adapter.notifyDataSetChanged();
				if(data.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}else{
					tvEmpty.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				if(cts.getCommentList().size()<LOAD_COUNT){
					mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
				}else{
					mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
				}
			} else if (data.size() == 0) {
				showError();
			} else {
				dismissLoadingAndError();
				mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
			}
		}
	}
	
	/**
	 * The footer is set to Loading before the request so the repeated onScroll calls return early
	 * and start no duplicate requests.
	 */
	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData();
	}
	
	/**
	 * Only reads the "bookId" entry and builds a fresh argument bundle through the String
	 * overload.
	 */
	public static TestCommentListFragment newInstance(Bundle arg) {
		String bookId = arg.getString("bookId");
		return newInstance(bookId);
	}

	public static TestCommentListFragment newInstance(String bookId) {
		TestCommentListFragment tlf = new TestCommentListFragment();
		Bundle arg = new Bundle();
		arg.putString("bookId", bookId);
		tlf.setArguments(arg);
		return tlf;
	}

	/**
	 * Sends the input text, URL-encoded as UTF-8, with commentId as the parent id, which is empty
	 * when the post is not a reply.
	 */
	private void publishComment(String comment) {
		String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		String url = "";
		try {
			url = String.format(publishCommentUrl, userId, bookId, URLEncoder.encode(comment, "utf-8"), commentId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Passes this fragment as the dialog's callback, so closing the dialog runs onDismiss.
		CommonUtil.getInstance().showLoadingDialog("正在发表", mActivity, this);

		executeRequest(new GsonRequest<BaseType>(url, BaseType.class, null, new Response.Listener<BaseType>() {

			@Override
			public void onResponse(BaseType response) {
				CommonUtil.getInstance().dismissLoadingDialog();
				if ("0000".equals(response.ret)) {
					etInput.setText("");
					// Resets the reply target so the next post is a top-level comment again.
					commentId = "";
					Toast.makeText(mActivity, "发表成功", Toast.LENGTH_SHORT).show();
					// 重新加载列表：排在加载框的 onDismiss（取消本页请求）之后
					lv.post(new Runnable() {
						@Override
						public void run() {
							// Clearing the list resets the offset to 0, so the reload fetches the
							// first page, including the new comment if the server returns it
							// there.
							data.clear();
							adapter.notifyDataSetChanged();
							loadData();
						}
					});
				} else {
					// The typed text is kept and the keyboard is reopened so the user can edit and
					// send again.
					CommonUtil.showSoftInput(etInput);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mActivity, "发表失败，请稍后再试", Toast.LENGTH_SHORT).show();
				CommonUtil.showSoftInput(etInput);
				CommonUtil.getInstance().dismissLoadingDialog();
				etInput.requestFocus();
			}

		}));

	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so lv already exists when the adapter is attached and the first
		// load starts.
		data = new ArrayList<CommentData.Comment>();
		adapter = new CommentListAdapter(getActivity(), data, R.layout.comment_item_layout, this);
		lv.setAdapter(adapter);
		showLoading();
		loadData();
	}

	@Override
	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRetry:
			// Clearing first restarts the offset at 0, so results that were already loaded are not
			// appended twice.
			data.clear();
			showLoading();
			loadData();
			break;
		case R.id.btnComment:
			String comment = etInput.getText().toString();
			// Empty input is rejected before any connectivity check or request.
			if (StringUtils.isEmpty(comment)) {
				Toast.makeText(mActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
				etInput.requestFocus();
			} else if(!CommonUtil.isConnectingToInternet(mActivity)){
				Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}else {
				publishComment(comment);
			}
			break;
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			// With the keyboard open, the first tap only hides it and a second tap leaves the
			// activity.
			if (isShowSoftInput) {
				CommonUtil.hideSoftInput(mActivity);
			} else {
				mActivity.exitActivity();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (TestCommentListActivity) getActivity();
		Bundle data = getArguments();
		// Requires the arguments bundle set by newInstance.
		bookId = data.getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a container, no views are bound and the base class result is returned.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(R.layout.fragment_comment_list_page, container, false);
		llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
		llError = (LinearLayout) view.findViewById(R.id.llError);
		flInfo = (FrameLayout) view.findViewById(R.id.flInfo);
		flInput = (FrameLayout) view.findViewById(R.id.flInput);
		tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
		ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
		ibBack = (ImageButton) view.findViewById(R.id.ibBack);
		ibBack.setVisibility(View.VISIBLE);
		ibSearch.setVisibility(View.INVISIBLE);
		tvTitleInfo.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		tvTitleInfo.setText("评论列表");
		flInfo.setVisibility(View.VISIBLE);
		flInput.setVisibility(View.GONE);
		btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
		btnGo2BookShelf.setVisibility(View.INVISIBLE);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		llError.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		ResizeLayout mResizaLayout = (ResizeLayout) view.findViewById(R.id.resizaLayout);

		// 高度变小说明软键盘弹出
		mResizaLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					isShowSoftInput = true;
				} else {
					isShowSoftInput = false;
				}
			}
		});
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowSoftInput) {
					CommonUtil.hideSoftInput(mActivity);
				}
				// Returning false leaves the touch unconsumed, so it still reaches the view.
				return false;
			}
		});
		etInput = (EditText) view.findViewById(R.id.etInput);
		btnComment = (Button) view.findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);
		lv = (ListView) view.findViewById(R.id.lv);
		mLoadingFooter = new LoadingFooter(getActivity());
		// Added here, before setAdapter runs in onActivityCreated, which older ListView versions
		// require for footers.
		lv.addFooterView(mLoadingFooter.getView());
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Stops paging while a request is in flight or after the last page.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				// 滚动到底部时加载下一页
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
						&& totalItemCount != lv.getHeaderViewsCount() + lv.getFooterViewsCount() && adapter.getCount() > 0) {
					// totalItemCount includes the footer: with 20 comments and 1 footer, first
					// visible 12 plus 9 visible reaches 21 and loads the next page, and a list
					// holding only the footer never triggers.
					loadNextPage();
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides an open keyboard.
				if (isShowSoftInput) {
					CommonUtil.hideSoftInput(mActivity);
				}
			}
		});
		return view;
	}

	@Override
	public void onDismiss() {
		// Runs when the loading dialog is closed and asks RequestManager to cancel the requests
		// kept under this fragment.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	/**
	 * Id of the comment being replied to; it is set by onComment, sent by publishComment and
	 * cleared after a successful post.
	 */
	String commentId = "";
	@Override
	public void onComment(int position) {
		// Positions outside the current list are ignored, so a stale adapter position cannot index
		// past the data.
		if(position>=0 && position < data.size()){
			// The reply prefix becomes part of the input text, so it is sent as part of the
			// comment body.
			etInput.setText("回复"+data.get(position).getCommentAuthor()+":");
			commentId = data.get(position).getCommentId();
			CommonUtil.showSoftInput(etInput);
		}
	}
}
