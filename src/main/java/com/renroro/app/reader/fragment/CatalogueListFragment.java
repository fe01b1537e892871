/*
 * Shows a book's chapter catalogue as a paged list, requesting LOAD_COUNT entries at a time from a
 * web endpoint and appending them to the shared list data before notifying the adapter. onCreate
 * reads the book arguments, onCreateView builds the views and the scroll and click listeners, and
 * onActivityCreated creates data and starts the first load. Reaching the list end loads the next
 * page, with the footer state preventing overlapping requests. The sort button flips between
 * ascending and descending order and reloads from the start. Tapping a chapter records it through
 * the application object and opens the page-turning reader.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.CatalogueResultInfo;
import com.renroro.app.reader.dataAdapter.CatalogueWebListAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CatalogueListFragment extends BaseFragment implements
		OnLoadingInterface, View.OnClickListener {
	final String TAG = CatalogueListFragment.class.getSimpleName();
	LinearLayout llLoading, llError;
	FrameLayout flInfo, flInput;
	TextView tvTitleInfo;
	ImageButton ibSearch, ibBack;
	Button btnRetry, btnGo2BookShelf, btnComment;
	EditText etInput;

	ListView lv;
	TextView tvEmpty;
	List<CatalogueResultInfo.CatalogueWeb> data;
	int chapterIndex;
	String temp_userid;

	CatalogueListActivity mActivity;
	String columnChildId;
	String bookName;
	String author;
	String bookCoverUrl;
	int maxChapterIndex;
	String bookId;
	CatalogueWebListAdapter adapter;
	String columngName;
	/**
	 * Page size sent as catalogNum; a reply shorter than this marks the last page.
	 */
	final int LOAD_COUNT = 50;

	// LoadingFooter
	LoadingFooter mLoadingFooter;
	private int mPage = 1;
	String bookDes;
	boolean isChapTotalBuy;
	LabelColumnData.ColumnChild oldData;
	/**
	 * Format arguments in order: book id, start offset (the current data size), entry count and
	 * sort order.
	 */
	public final String url = "http://reader.example/android2/book/getItemlist.jsp?bookId=%1$s&catalogStart=%2$s&catalogNum=%3$s&sort=%4$s";
	/**
	 * Current order; besides the request, it decides how a list position maps to a chapter number.
	 */
	String sort = "asc";
	final String ASC = "asc";
	final String DES = "des";
	String commentId = "";


	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * The start offset is data.size(), so each call asks for the entries after those already
	 * shown. The cache key is the MD5 of the full URL, so it differs per offset and per sort
	 * order.
	 */
	private void loadData() {
		String reqUrl = String.format(url, bookId, data.size(), LOAD_COUNT, sort);
		Log.e(TAG, "reqUrl:" + reqUrl);
		final String key = Md5Util.getMD5Str(reqUrl);
		// A network type of 0 is treated as offline and falls through to the cached copy.
		if(mActivity.application.getNetworkType()!=0){
		executeRequest(new GsonRequest<CatalogueResultInfo>(reqUrl,
				CatalogueResultInfo.class, null,
				new Response.Listener<CatalogueResultInfo>() {

					@Override
					public void onResponse(CatalogueResultInfo response) {
						if ("0000".equals(response.ret)) {
							dismissLoadingAndError();
							// Only a reply fetched at offset 0 is cached, so an offline load can
							// only hit the first page of an order.
							if(data.size()==0)
							{
								mActivity.application.saveObject(response,
											key);
							}
							List<CatalogueResultInfo.CatalogueWeb> temp = response
									.getBookCatalogList();
							
							// Any value other than DES counts as ascending.
							boolean isAsc = DES.equals(sort) ? false : true;
							int existSize = data.size();
							if (isAsc) {
								for (int i = 0; i < temp.size(); i++) {
									// Ascending numbers chapters from 1, e.g. with 50 entries
									// already shown, i = 0 maps to chapter 51 and the file
									// bookId/51.kz under ONLINE_FILE_ROOT; a present file marks
									// the entry with setExit(true).
									int destChapterIndex = existSize + i + 1;
									File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId + "/"
													+ destChapterIndex + ".kz");
									if (mFile.exists()) {
										temp.get(i).setExit(true);
									}
									data.add(temp.get(i));
								}
							} else {
								int curIndex = temp.size();
								for (int i = 0; i < curIndex; i++) {

									// Descending counts down from maxChapterIndex, e.g. max 120
									// with 50 entries shown, i = 0 maps to chapter 70.
									int destChapterIndex = maxChapterIndex
											- i - existSize;
									File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId + "/"
													+ destChapterIndex + ".kz");
									if (mFile.exists()) {
										temp.get(i).setExit(true);
									}
									data.add(temp.get(i));
								}
							}
							adapter.notifyDataSetChanged();
							if (data.size() == 0) {
								tvEmpty.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
							} else {
								tvEmpty.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);
							}
							// TheEnd stops onScroll from requesting more; Idle lets the next
							// scroll to the bottom load another page.
							if (response.getBookCatalogList().size() < LOAD_COUNT) {
								mLoadingFooter
										.setState(LoadingFooter.State.TheEnd, 0);
							} else {
								mLoadingFooter
										.setState(LoadingFooter.State.Idle, 0);
							}
						} else {
							// A non-"0000" code shows the error panel only when nothing is listed;
							// otherwise the list stays and the footer goes back to Idle so
							// scrolling retries.
							if (data.size() == 0) {
								showError();
							} else {
								dismissLoadingAndError();
								mLoadingFooter
										.setState(LoadingFooter.State.Idle, 0);
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any loading dialog is closed and the failure is handled like a bad code,
						// keeping an already filled list visible.
						CommonUtil.getInstance().dismissLoadingDialog();
						Toast.makeText(mActivity,"获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
					
						
						if (data.size() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
							showError();
						} else {
							dismissLoadingAndError();
							tvEmpty.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							mLoadingFooter
									.setState(LoadingFooter.State.Idle, 0);
						}
					}
				}));
		}else
		{
			Toast.makeText(mActivity,"获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			if(mActivity.application.isExistDataCache(key))
			{
				dismissLoadingAndError();
				// Cached entries are added without the downloaded-file check, so none of them is
				// marked with setExit.
				CatalogueResultInfo response=(CatalogueResultInfo) mActivity.application.readObject(key);
			
				data.addAll(response.getBookCatalogList());
			
				adapter.notifyDataSetChanged();
				if (data.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					tvEmpty.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				if (response.getBookCatalogList().size() < LOAD_COUNT) {
					mLoadingFooter
							.setState(LoadingFooter.State.TheEnd, 0);
				} else {
					mLoadingFooter
							.setState(LoadingFooter.State.Idle, 0);
				}
			}else if (data.size() == 0)
			{
				showError();
			}else
			{
				dismissLoadingAndError();
				mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
			}
		}
	}

	/**
	 * Setting Loading first makes the onScroll guard ignore further scroll events until the reply
	 * sets Idle or TheEnd.
	 */
	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData();
	}

	/**
	 * Unpacks the same keys that the other factory writes; a missing key yields null, 0 or false.
	 */
	public static CatalogueListFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("bookId"),
				bundle.getString("bookName"), bundle.getString("author"),
				bundle.getString("bookCoverUrl"),
				bundle.getInt("chapterIndex"),
				bundle.getInt("maxChapterIndex"),
				bundle.getBoolean("isChapTotalBuy"),
				bundle.getString("bookDes"));
	}

	/**
	 * Arguments go into a Bundle so that onCreate can read them back through getArguments.
	 */
	public static CatalogueListFragment newInstance(String bookId,
			String bookName, String author, String bookCoverUrl, int index,int max,boolean isChapTotalBuy,String bookDes) {
		CatalogueListFragment profileFragment = new CatalogueListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bundle.putString("bookName", bookName);
		bundle.putString("author", author);
		bundle.putString("bookCoverUrl", bookCoverUrl);
		bundle.putString("bookDes", bookDes);
		bundle.putInt("chapterIndex", index);
		bundle.putInt("maxChapterIndex", max);
		bundle.putBoolean("isChapTotalBuy", isChapTotalBuy);
		profileFragment.setArguments(bundle);
		return profileFragment;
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
		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		data = new ArrayList<CatalogueResultInfo.CatalogueWeb>();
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
			// Pending requests are cancelled and the list cleared, so the reload starts again at
			// offset 0.
			RequestManager.cancelAll(this);
			data.clear();
			showLoading();
			loadData();
			break;
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			mActivity.exitActivity();
			break;
		// The ibSearch button acts as the sort toggle: it flips the order and rebuilds the list
		// from the first entry of the new order.
		case R.id.ibSearch:
			if ("asc".equals(sort)) {
				sort = "des";
			} else {
				sort = "asc";
			}
			RequestManager.cancelAll(this);
			data.clear();
			showLoading();
			loadData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a CatalogueListActivity, or this cast throws.
		mActivity = (CatalogueListActivity) getActivity();
		bookId = getArguments().getString("bookId");
		bookName = getArguments().getString("bookName");
		author = getArguments().getString("author");
		bookCoverUrl = getArguments().getString("bookCoverUrl");
		bookDes = getArguments().getString("bookDes");
		chapterIndex = getArguments().getInt("chapterIndex");
		maxChapterIndex = getArguments().getInt("maxChapterIndex");
		isChapTotalBuy = getArguments().getBoolean("isChapTotalBuy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;

		// With no container nothing is inflated and the view fields stay null.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			rootView = inflater.inflate(R.layout.fragment_catalogue_list_page,
					container, false);
			llLoading = (LinearLayout) rootView.findViewById(R.id.llLoading);
			llError = (LinearLayout) rootView.findViewById(R.id.llError);
			flInfo = (FrameLayout) rootView.findViewById(R.id.flInfo);
			flInput = (FrameLayout) rootView.findViewById(R.id.flInput);
			tvTitleInfo = (TextView) rootView.findViewById(R.id.tvTitleInfo);
			ibSearch = (ImageButton) rootView.findViewById(R.id.ibSearch);
			ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
			ibBack.setVisibility(View.VISIBLE);
			ibSearch.setVisibility(View.VISIBLE);

			ibSearch.setImageResource(R.drawable.icon_catalogue_store_sort);

			tvTitleInfo.setOnClickListener(this);
			ibBack.setOnClickListener(this);
			ibSearch.setOnClickListener(this);
			tvTitleInfo.setText("目录");
			flInfo.setVisibility(View.VISIBLE);
			flInput.setVisibility(View.GONE);

			btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
			btnGo2BookShelf = (Button) rootView
					.findViewById(R.id.btnGo2BookShelf);
			btnRetry.setOnClickListener(this);
			btnGo2BookShelf.setOnClickListener(this);
			// INVISIBLE hides the bookshelf button but keeps its space in the layout.
			btnGo2BookShelf.setVisibility(View.INVISIBLE);
			llError.setVisibility(View.GONE);
			llLoading.setVisibility(View.VISIBLE);
			tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
			
			lv = (ListView) rootView.findViewById(R.id.lv);
			mLoadingFooter = new LoadingFooter(getActivity());
			// The footer sits after the data rows, so a position equal to data.size() is the
			// footer itself.
			lv.addFooterView(mLoadingFooter.getView());
			
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// No new request while one is in flight or after the last page has arrived.
					if (mLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}
					// Loads when the last visible row reaches the total count, provided the list
					// holds more than its header and footer views and the adapter is not empty.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != lv.getHeaderViewsCount()
									+ lv.getFooterViewsCount()
							&& adapter.getCount() > 0) {
						loadNextPage();
					}
				}
			});

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks on the footer row are ignored.
					if (position >= data.size()) {
						return;
					}
					PocketreadingApplication application = (PocketreadingApplication) CatalogueListFragment.this
							.getActivity().getApplication();
					// chapter numbers count down from maxChapterIndex in descending order
					int desChapterIndex=0;
					// e.g. with maxChapterIndex 120, position 0 opens chapter 120 in descending
					// order and chapter 1 in ascending order.
					if (DES.equals(sort)) {
						desChapterIndex = maxChapterIndex -position;
					}else
					{
						desChapterIndex = position +1;
					}
					String changedDes = StringUtils.changeDes(bookDes);
					// The chosen chapter is stored with the book record; the reader receives only
					// bookId and gets the chapter from that record.
					application.insertBook(bookId, bookName,
							author, desChapterIndex, maxChapterIndex,
							isChapTotalBuy, bookCoverUrl, false, changedDes);
					Intent intent = new Intent(getActivity(),
							TurnPageActivity.class);
					intent.putExtra("bookId", bookId);
					startActivity(intent);
				}
			});

		}
		return rootView;
	}

	@Override
	public void onDismiss() {
		// Cancels outstanding catalogue requests when the loading interface is dismissed.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
}
