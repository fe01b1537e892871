/*
 * A book-search screen that pages results for a keyword into a list and shows live keyword
 * suggestions while the user types. loadSearchData asks for LOAD_COUNT books starting at
 * data.size(), appends the reply to data and sets the footer state and which of the loading,
 * error, empty or list views is visible. Text edits pass through the watcher to the handler, then
 * to search() and SearchTask, which fetches suggestions off the main thread and shows them only if
 * the input still matches. Picking a suggestion queues SEARCH_CLICK, which reruns the
 * search-button path with offset 0. onCreate reads the keyword, onCreateView binds views and
 * listeners, and onActivityCreated creates data and starts the first load.
 */
package com.renroro.app.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.SearchResultInfo;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.LabelColumnData.Book;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.SearchResultListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultListFragment extends BaseFragment implements
		OnLoadingInterface, OnClickListener, OnItemClickListener {
	final String TAG = SearchResultListFragment.class.getSimpleName();
	/**
	 * Books shown in the list and the backing list of bookListAdapter; its size is also the start
	 * offset of the next page request, so clearing it restarts paging from zero.
	 */
	List<Book> data;
	/**
	 * Page size of each request; a reply shorter than this marks the footer TheEnd so scrolling
	 * stops asking for more.
	 */
	final int LOAD_COUNT = 5;
	boolean isShowSoftInput = false;
	LinearLayout llLoading, llError;

	FrameLayout flInfo, flInput;
	TextView tvTitleInfo;
	Button btnRetry, btnGo2BookShelf;
	RelativeLayout rlEmpty;
	LoadingFooter mLoadingFooter;
	ListView lv;
	/**
	 * Keyword used by loadSearchData; it comes from the arguments in onCreate and is replaced by
	 * the trimmed input on search or retry.
	 */
	String searchKey;
	ImageButton ibBack, ibClear, ibSearch;
	AutoCompleteTextView actInput;
	SearchResultListActivity mActivity;
	BookListAdapter bookListAdapter;

	private int mPage = 1;
	/**
	 * Backs the suggestion drop-down; afterTextChanged clears it on every edit and
	 * SearchTask.onPostExecute replaces it with the task's own list.
	 */
	private ArrayList<String> suggestList;
	MyArrayAdapter adapter;
	String commentId = "";
	/**
	 * %1$s is the URL-encoded text typed so far; suggestions are read from the spellcheck section
	 * of the JSON reply.
	 */
	private final String SEARCH_URL = "http://api.example/solr/suggest/?q=%1$s&wt=json&spellcheck.count=10";
	/**
	 * Filled positionally in loadSearchData: encoded keyword, start offset, count, user id, cver
	 * info and the KONGAD_APPKEY meta value.
	 */
	private final String SEARCH_RESULT_URL = "http://api.example/android2/book/getSearchList.jsp?keyWord=%1$s&start=%2$s&num=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
	final byte SEARCH = 1;
	final byte SEARCH_CLICK = 2;

	/**
	 * Work is posted to the message queue rather than done inline, so SEARCH and SEARCH_CLICK run
	 * after the current listener callback has returned.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH:
				String s = (String) msg.obj;
				search(s);
				break;
			case SEARCH_CLICK:

				// Goes through onClick so a picked suggestion gets the same network and empty-text
				// checks as a typed search.
				ibSearch.performClick();
				hideKeyboard();
				break;
			}
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// data and the adapter are created only here, after onCreateView has bound lv; the first
		// load therefore starts with an empty list and shows the full-screen loading view.
		data = new ArrayList<Book>();
		bookListAdapter = new BookListAdapter(mActivity, data,
				R.layout.book_item_layout);
		lv.setAdapter(bookListAdapter);
		suggestList = new ArrayList<String>();
		loadSearchData();

	}

	TextWatcher watcher = new TextWatcher() {
		// Trimmed text before the edit, saved in beforeTextChanged so afterTextChanged can tell
		// whether the trimmed text really changed.
		String lastStr = "";

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString().trim();

			// Old suggestions are dropped on every edit, even when no new lookup starts.
			suggestList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// No lookup for empty text or unchanged trimmed text; typing a space after "abc"
			// leaves "abc", so nothing is sent.
			if (str.equals(lastStr) || TextUtils.isEmpty(str)) {

			} else {
				Message msg = handler.obtainMessage(SEARCH);
				msg.obj = str;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastStr = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Tests the untrimmed text, so a lone space still shows the clear button.
			if (!TextUtils.isEmpty(s.toString())) {
				ibClear.setVisibility(View.VISIBLE);
			} else {
				ibClear.setVisibility(View.GONE);
			}

		}
	};

	public void search(String keyWord) {
		// A lookup starts only when getNetworkType returns nonzero; otherwise the keyword is
		// dropped without notice.
		if (mActivity.application.getNetworkType() != 0) {
			new SearchTask().execute(new String[] { keyWord });
		}

	}

	public static SearchResultListFragment newInstance(Bundle extras) {
		return newInstance(extras.getString("searchKey"));
	}

	/**
	 * The keyword is kept in the arguments bundle, from which onCreate reads it back.
	 */
	public static SearchResultListFragment newInstance(String searchKey) {
		SearchResultListFragment f = new SearchResultListFragment();

		Bundle args = new Bundle();
		args.putString("searchKey", searchKey);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		String text = "";
		switch (v.getId()) {
		case R.id.btnRetry:
			// Re-reads the input rather than reusing searchKey, and clears data so the request
			// starts again at offset 0.
			searchKey = actInput.getText().toString().trim();
			data.clear();
			loadSearchData();
			break;
		case R.id.ibBack:
			CommonUtil.hideSoftInput(mActivity);
			mActivity.exitActivity();
			break;
		case R.id.ibSearch:
			text = actInput.getText().toString().trim();
			// Connectivity is checked before emptiness, so with no network even an empty box gives
			// the network message.
			if (!CommonUtil.isConnectingToInternet(mActivity)) {
				Toast.makeText(mActivity, "网络异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (StringUtils.isEmpty(text)) {
				Toast.makeText(mActivity, "请输入搜索内容",
						Toast.LENGTH_SHORT).show();
				actInput.requestFocus();
				return;
			}else {
				searchKey = text;
				data.clear();
				loadSearchData();
			}
		
			break;
		case R.id.ibClear:
			// Setting empty text runs the watcher, which clears the suggestions and hides this
			// clear button.
			actInput.setText("");
			actInput.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is SearchResultListActivity; search() and showPopWindow also read its
		// application field.
		mActivity = (SearchResultListActivity) getActivity();
		searchKey = getArguments().getString("searchKey");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated and none of the view fields are bound.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View rootView = inflater.inflate(R.layout.fragment_search_result,
				container, false);
		llLoading = (LinearLayout) rootView.findViewById(R.id.llLoading);
		llError = (LinearLayout) rootView.findViewById(R.id.llError);
		flInfo = (FrameLayout) rootView.findViewById(R.id.flInfo);
		flInput = (FrameLayout) rootView.findViewById(R.id.flInput);
		tvTitleInfo = (TextView) rootView.findViewById(R.id.tvTitleInfo);
		flInfo.setVisibility(View.GONE);
		flInput.setVisibility(View.VISIBLE);
		btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) rootView.findViewById(R.id.btnGo2BookShelf);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		btnGo2BookShelf.setVisibility(View.INVISIBLE);
		llError.setVisibility(View.GONE);
		// Starts in the loading state; loadSearchData later switches to list, empty or error.
		llLoading.setVisibility(View.VISIBLE);

		rlEmpty = (RelativeLayout) rootView.findViewById(R.id.rlEmpty);
		rlEmpty.setVisibility(View.INVISIBLE);
		mLoadingFooter = new LoadingFooter(getActivity());

		lv = (ListView) rootView.findViewById(R.id.lv);
		// The footer is added here, before onActivityCreated sets the adapter, and it counts
		// toward totalItemCount in the scroll listener.
		lv.addFooterView(mLoadingFooter.getView());
		ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
		ibClear = (ImageButton) rootView.findViewById(R.id.ibClear);
		ibSearch = (ImageButton) rootView.findViewById(R.id.ibSearch);
		actInput = (AutoCompleteTextView) rootView.findViewById(R.id.actInput);
		ibClear.setVisibility(View.INVISIBLE);
		ibSearch.setOnClickListener(this);
		ibClear.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		// The watcher is attached only afterwards, so this initial text does not start a
		// suggestion lookup.
		actInput.setText(searchKey);
		actInput.setSelection(searchKey.length());
		actInput.setDropDownBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_keylist_bg_new));
		actInput.setDropDownVerticalOffset(10);
		actInput.setThreshold(1);
		actInput.addTextChangedListener(watcher);
		actInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// True is returned for every action, so the editor consumes it even when it is not
				// search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ibSearch.performClick();
				}
				return true;
			}
		});

		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While a page is in flight or the end was reached, further scrolling starts no
				// request.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// With 5 books plus the footer, total is 6; when first 2 and visible 4 give 6 ≥ 6,
				// the next page loads at offset 5. A total made only of header and footer rows is
				// ignored.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != lv.getHeaderViewsCount()
								+ lv.getFooterViewsCount())// 至底部
				{
					// Paging only continues once at least one book is in the adapter.
					if (bookListAdapter.getCount() > 0) {
						loadSearchData();
					}

				}

			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PocketreadingApplication.cc = Constant.CC_SEARCH_RESULT_PAGE;
				// No header is added, so positions index data directly; the footer sits at
				// data.size() and is ignored.
				if (position >= data.size())
					return;
				String bookId = data.get(position).getBookId();
				Intent i = new Intent(getActivity(), BookInfoActivity.class);
				i.putExtra("bookId", bookId);
				getActivity().startActivity(i);
			}
		});
		return rootView;
	}

	@Override
	public void onDismiss() {
		RequestManager.cancelAll(this);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// AutoCompleteTextView puts the chosen suggestion into the input before calling this
		// listener, so the queued SEARCH_CLICK searches that text.
		Message msg = handler.obtainMessage(SEARCH_CLICK);
		msg.obj = view;
		handler.sendMessage(msg);

	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != inputMethodManager) {
			inputMethodManager.hideSoftInputFromWindow(
					actInput.getWindowToken(), 0);
		}
	}

	// 加载搜索结果数据
	private void loadSearchData() {
		// Setting Loading first makes the scroll listener skip further loads until the reply sets
		// Idle or TheEnd.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		if (data.size() == 0) { // 如果第一次请求
			showLoading();
		}
		// Earlier requests registered under this fragment are cancelled through RequestManager
		// before the new one is sent.
		RequestManager.cancelAll(this);
		String url = "";
		String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		try {
			// The offset is the number of books already loaded: with 10 shown the request asks for
			// start=10, num=5. If encoding throws, url stays empty.
			url = String.format(SEARCH_RESULT_URL,
					URLEncoder.encode(searchKey, "utf-8"), data.size(),
					LOAD_COUNT, userId, CommonUtil.getCverInfo(getActivity()),
					CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		executeRequest(new GsonRequest<SearchResultInfo>(url,
				SearchResultInfo.class, null,
				new Response.Listener<SearchResultInfo>() {
					@Override
					public void onResponse(SearchResultInfo response) {
						CommonUtil.getInstance().dismissLoadingDialog();
						// Only ret "0000" counts as success; any other code goes to the failure
						// branch below.
						if ("0000".equals(response.ret)) // 读取数据成功
						{
							List<Book> dataList = response.getSearchDataList();
							if (dataList != null && dataList.size() > 0)// 获取有效的数据集
							{
								showListView();
								data.addAll(dataList);
								bookListAdapter.notifyDataSetChanged();

								// A page of 3 is below 5, so the footer is TheEnd; a full page of
								// 5 leaves it Idle so scrolling can fetch more.
								if (dataList.size() < LOAD_COUNT) {
									mLoadingFooter
											.setState(LoadingFooter.State.TheEnd, 0);
								} else {
									mLoadingFooter
											.setState(LoadingFooter.State.Idle, 0);
								}
							} else // 没有更多数据了
							{
								mLoadingFooter
										.setState(LoadingFooter.State.TheEnd,
												0);
								// An empty first page shows the empty view; an empty later page
								// keeps the list already shown.
								if (data.size() == 0)
									showEmptyInfo();
								else
									showListView();
							}

						} else { // 读取数据失败
							// Idle lets a later scroll retry; the full-screen error shows only
							// when nothing has been loaded yet.
							mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
							if (data.size() != 0) // 如果读取错误时原来的数据不为空，则直接显示
							{
								showListView();
							} else {
								showError();
							}

							// Concatenation keeps a null msg from failing; it shows as "null".
							Toast.makeText(mActivity,
									"" + response.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
						if (data.size() != 0) // 如果读取错误时原来的数据不为空，则直接显示
						{
							showListView();

						} else {
							showError();
						}
						Toast.makeText(mActivity,
								"获取失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}));
	}

	/**
	 * 显示网络连接错误页面
	 */
	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	class SearchTask extends AsyncTask<String, Void, String> {
		public String resultKey;
		Long starTime = 0L;
		ArrayList<String> results = new ArrayList<String>();

		@Override
		protected String doInBackground(String... params) {
			starTime = System.currentTimeMillis();
			LogUtil.e("SearchBookActivity", "start Time:" + starTime);

			String key = params[0];

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(String.format(SEARCH_URL,
						URLEncoder.encode(key, "utf-8")));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpClient.execute(get, responseHandler);

				JSONObject jsonObj = new JSONObject(response);
				LogUtil.e("SearchBookActivity", "search Time:"
						+ (System.currentTimeMillis() - starTime) / 1000f);
				LogUtil.e("SearchBookActivity", "jsonObj:" + jsonObj);
				// Set only once a reply has been parsed, so onPostExecute can match results
				// against the text they were fetched for.
				resultKey = key;
				JSONObject spellCheckObj = jsonObj.getJSONObject("spellcheck");
				if (spellCheckObj.has("suggestions")
						&& spellCheckObj.get("suggestions") instanceof JSONArray) {
					JSONArray suggestionsObj = spellCheckObj
							.getJSONArray("suggestions");

					if (suggestionsObj != null && suggestionsObj.length() > 0) {
						// Element 1 must be an object holding a suggestion array; any other shape
						// throws and is caught below, leaving results empty or partial.
						JSONArray suggestions = suggestionsObj.getJSONObject(1)
								.getJSONArray("suggestion");

						for (int i = 0; i < suggestions.length(); i++) {
							String keyword = (String) suggestions.getString(i);
							results.add(keyword);
						}
					}

				}

			} catch (Exception e) {
				Log.w("Error", String.valueOf(e.getMessage()));
			} finally {
				// The client is shut down on every path, success or exception.
				httpClient.getConnectionManager().shutdown();
			}
			// Nothing is returned; the outcome reaches onPostExecute through the results and
			// resultKey fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Drops stale replies: if "ab" was looked up but the input now reads "abc", the
			// results for "ab" are not shown.
			if (!results.isEmpty()
					&& actInput.getText().toString().trim().equals(resultKey)) {
				suggestList = results;
				showPopWindow();
			}
		}
	}

	/**
	 * Each of these three show methods sets all four state views so only one is visible; showError
	 * changes only the loading and error views.
	 */
	protected void showEmptyInfo() {
		rlEmpty.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	protected void showListView() {
		rlEmpty.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	protected void showLoading() {
		rlEmpty.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * 显示搜索建议下拉列表
	 */
	public void showPopWindow() {
		if (!suggestList.isEmpty()) {
			// A new adapter is built on each call from the current suggestList.
			adapter = new MyArrayAdapter(mActivity.application,
					R.layout.search_result_item, suggestList);

			actInput.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The fragment itself handles picks from the drop-down.
			actInput.setOnItemClickListener(this);
		}
	}

	public class MyArrayAdapter extends ArrayAdapter<String> {

		private int resourceId;

		public MyArrayAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);

			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String keyword = getItem(position);
			LayoutInflater minInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row from the layout id given to the constructor.
			View rowView = minInflater.inflate(resourceId, parent, false);

			TextView textView = (TextView) rowView
					.findViewById(R.id.online_user_list_item_textview);

			textView.setText(keyword);

			// The last row hides its divider line; all others show it.
			if (position == getCount() - 1) {
				rowView.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
			} else {
				rowView.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
			}
			return rowView;
		}
	}
}
