/*
 * Drives a search screen with a text box, a suggestion dropdown, a stored search history, a ranked
 * list of hot books and a floating keyword cloud. At startup an unmatched message goes to the
 * handler, whose default branch shows the loading view and calls loadTop10. That response fills
 * top10Data, builds the rows, and parses hot keys into the static keywords array that feeds the
 * cloud. Each edit to the input posts SEARCH, which runs a SearchTask whose suggestions replace
 * suggestList and the input's adapter. Pressing search appends the keyword to the preference
 * history and opens the results screen.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.SearchTop10Info;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.ui.SearchResultListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.view.KeywordsFlow;
import com.renroro.app.reader.widget.ResizeLayout;
import com.renroro.app.reader.widget.ResizeLayout.OnResizeListener;

import java.io.IOException;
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

public class SearchPageFragment extends BaseFragment implements
		OnClickListener, OnLoadingInterface, OnItemClickListener {
	final String TAG = SearchPageFragment.class.getSimpleName();
	LinearLayout llContainer, llLoading, llError;
	Button btnRetry, btnGo2BookShelf;
	ProgressBar pbKeysRefresh1;
	FrameLayout llKeysRefresh, flInfo, flInput;
	ImageButton ibKeysRefresh;
	KeywordsFlow keywordsFlow;
	/**
	 * Passed to keywordsFlow.setDuration in onCreateView.
	 */
	private long durationTime = 1500;
	TextView tvSearchTitle, tvTitleInfo;
	List<LabelColumnData.Book> top10Data;
	ImageButton ibSearch, ibClear, ibBack;
	RelativeLayout loadingView;
	AutoCompleteTextView actInput;
	SearchPageActivity mActivity;
	private List<String> suggestList;
	MyArrayAdapter adapter;
	/**
	 * %1$s receives the URL-encoded keyword from SearchTask, and the reply is parsed as JSON
	 * holding a spellcheck object.
	 */
	private final String SEARCH_URL = "http://books.example/solr/suggest/?q=%1$s&wt=json&spellcheck.count=10";
	/**
	 * Message codes for the handler. Any other what value, such as the 12 sent at startup, reaches
	 * the default branch.
	 */
	final byte SEARCH = 1;
	final byte SEARCH_CLICK = 2;
	final byte LOAD_TOP10 = 3;
	final byte LOAD_KEYS = 4;
	/**
	 * Preference key under which past keywords are kept as one string joined by '#'.
	 */
	final String SEARCH_HOSTORY = "search_history";

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment and runs these cases there, even when messages are sent from a worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH:
				String keyword = (String) msg.obj;
				search(keyword);
				break;
			// Reached when a dropdown entry is picked; the search button path then reads whatever
			// text is now in the input.
			case SEARCH_CLICK:
				ibSearch.performClick();
				hideKeyboard();
				break;
			case LOAD_KEYS:
				break;
			case LOAD_TOP10:

				break;
			default:
				// Startup path, reached by the message sent from onActivityCreated.
				showLoading();
				loadTop10();
				break;
			}
		}

	};

	/**
	 * Replaced wholesale by paxSearchKey; being static, every instance reads the last parsed set.
	 */
	public static String[] keywords = new String[] {};
	/**
	 * Kept current by the ResizeLayout listener and stays true until the first resize.
	 */
	boolean isShowSoftInput = true;

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		// Reads at most KeywordsFlow.MAX entries, stopping early at the end of arr. Both
		// MAX and keywords are static and shared by every instance.
		for (int i = 0; i < Math.min(KeywordsFlow.MAX, arr.length); i++) {
			keywordsFlow.feedKeyword(arr[i]);
		}
	}

	public static SearchPageFragment newInstance() {
		SearchPageFragment fragment = new SearchPageFragment();
		return fragment;
	}

	public static SearchPageFragment newInstance(Bundle params) {
		SearchPageFragment fragment = newInstance();
		return fragment;
	}

	/**
	 * Appends one inflated row per entry of top10Data to llContainer. Each row's tag holds its
	 * index, and the click handler looks the book up in top10Data at click time, so a row opens
	 * whichever book sits at that index then.
	 */
	public void addTop10Item() {
		LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
		View temp;
		for (int i = 0; i < top10Data.size(); i++) {
			temp = layoutInflater.inflate(R.layout.book_no_image_item_layout,
					null);
			setItemData(top10Data.get(i), temp, i, top10Data.size());
			temp.setTag(i);
			temp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sets the application-wide source marker before the book page is opened.
					PocketreadingApplication.cc = Constant.CC_SEARCH_PAGE;
					Intent intent = new Intent(getActivity(),
							BookInfoActivity.class);
					intent.putExtra("bookId", top10Data.get(
							(Integer) view.getTag()).getBookId());
					getActivity().startActivity(intent);
				}

			});
			llContainer.addView(temp);
		}
	}

	/**
	 * Both lists must exist before onResume calls showSearchHistory and before any response
	 * arrives. The start message is sent from a worker thread but handled on the handler's thread.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		suggestList = new ArrayList<>();
		top10Data = new ArrayList<>();
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(12);
			}
		}.start();
	}

	@Override
	public void onCancle() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			// Both branches exit; the soft input is hidden first only when the last resize shrank
			// the layout.
			if (isShowSoftInput) {
				CommonUtil.hideSoftInput(mActivity);
				mActivity.exitActivity();
			} else {
				mActivity.exitActivity();
			}
			break;
		case R.id.btnRetry:
			// Retry reloads both the hot-book list and the keyword cloud.
			showLoading();
			loadTop10();
			loadHotKeys();

			break;
		case R.id.llKeysRefresh:
			// Connectivity is checked before the refresh icon is swapped for the spinner, so an
			// offline tap leaves the icon in place.
			if (!CommonUtil.isConnectingToInternet(mActivity)) {
				Toast.makeText(mActivity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			pbKeysRefresh1.setVisibility(View.VISIBLE);
			ibKeysRefresh.setVisibility(View.INVISIBLE);
			loadHotKeys();
			break;
		case R.id.ibSearch:
			String keyword = actInput.getText().toString().trim();
			// Connectivity is checked before emptiness, so an empty box while offline shows the
			// network toast.
			if (!CommonUtil.isConnectingToInternet(mActivity)) {
				Toast.makeText(mActivity, "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (StringUtils.isEmpty(keyword)) {
				Toast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				actInput.requestFocus();
				return;
			}
			// 保存搜索记录
			String oldStr = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
			// History grows by appending with '#': searching "a" then "b" stores "a#b". Duplicates
			// are kept, and a keyword containing '#' is read back as separate entries.
			if (TextUtils.isEmpty(oldStr)) {
				PreferencesUtils.putString(mActivity, SEARCH_HOSTORY, keyword);
			} else {
				PreferencesUtils.putString(mActivity, SEARCH_HOSTORY, oldStr+"#"+keyword);
			}

			LogUtil.e("SearchPageFragment", "SEARCH_HOSTORY:"+PreferencesUtils.getString(mActivity, SEARCH_HOSTORY));
			// 查询填写的书名
			Intent intent = new Intent(mActivity, SearchResultListActivity.class);
			intent.putExtra("searchKey", keyword);
			startActivityForResult(intent, 100);
			// overridePendingTransition has to follow startActivity directly for the slide to
			// apply to this launch.
			mActivity.overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
			break;
		case R.id.ibClear:
			// Clearing the text fires the watcher, which hides this button and empties suggestList
			// without posting a search.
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
		// The host must be a SearchPageActivity; any other host throws ClassCastException here.
		mActivity = (SearchPageActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so keywords saved by a search show up after returning from the
		// results screen.
		showSearchHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container this method inflates nothing and sets none of the view fields.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(R.layout.fragment_search_top_page,
				container, false);

		ScrollView sv = (ScrollView) view.findViewById(R.id.sv);

		// Any touch on the scroll view hides the soft input. Returning false leaves the event to
		// the ScrollView, so scrolling still works.
		sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtil.hideSoftInput(mActivity);
				return false;
			}
		});

		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
		llError = (LinearLayout) view.findViewById(R.id.llError);
		flInfo = (FrameLayout) view.findViewById(R.id.flInfo);
		flInput = (FrameLayout) view.findViewById(R.id.flInput);
		tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);

		flInfo.setVisibility(View.GONE);
		flInput.setVisibility(View.VISIBLE);

		btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		btnGo2BookShelf.setVisibility(View.INVISIBLE);

		pbKeysRefresh1 = (ProgressBar) view.findViewById(R.id.pbKeysRefresh1);

		llKeysRefresh = (FrameLayout) view.findViewById(R.id.llKeysRefresh);
		ibKeysRefresh = (ImageButton) view.findViewById(R.id.ibKeysRefresh);

		llKeysRefresh.setOnClickListener(this);

		// Loading is shown from the start; loadTop10 later switches to the content or to the error
		// view.
		llError.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);

		keywordsFlow = (KeywordsFlow) view.findViewById(R.id.keywordsFlow);
		keywordsFlow.setOnClickListener(this);
		keywordsFlow.setDuration(durationTime);
		// 软键盘状态变化的监听
		ResizeLayout resizaLayout = (ResizeLayout) view
				.findViewById(R.id.resizaLayout);
		resizaLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height is taken as the soft input opening, and any other change as
				// it closing.
				if (h < oldh) {
					isShowSoftInput = true;
				} else {
					isShowSoftInput = false;
				}
			}
		});

		// Tapping a cloud word puts it in the input with the cursor at the end and runs the search
		// button path. setText also fires the watcher, so a suggestion request is posted as well.
		keywordsFlow.setOnItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					String key = tv.getText().toString();
					actInput.setText(key);
					actInput.setSelection(key.length());
					ibSearch.performClick();
				}

			}
		});

		tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);

		actInput = (AutoCompleteTextView) view.findViewById(R.id.actInput);

		ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
		ibClear = (ImageButton) view.findViewById(R.id.ibClear);
		ibBack = (ImageButton) view.findViewById(R.id.ibBack);

		ibClear.setVisibility(View.INVISIBLE);

		ibSearch.setOnClickListener(this);
		ibClear.setOnClickListener(this);
		ibBack.setOnClickListener(this);

		Drawable drawable = getResources().getDrawable(
				R.drawable.search_keylist_bg_new);
		actInput.setDropDownBackgroundDrawable(drawable);
		actInput.setDropDownVerticalOffset(10);
		// A threshold of 1 lets the dropdown open after a single character.
		actInput.setThreshold(1);
		actInput.addTextChangedListener(watcher);
		actInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 3 is the value of EditorInfo.IME_ACTION_SEARCH. True is returned for every
				// action, so the IME's other actions are consumed too.
				if(actionId  == 3){
					ibSearch.performClick();
				}
				return true;
			}
		});
		return view;
	}

	@Override
	public void onDismiss() {
		// Cancels the requests RequestManager holds under this fragment.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null){
			inputMethodManager.hideSoftInputFromWindow(actInput.getWindowToken(), 0);
		}
	}

	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/**
	 * Numbers rows from 1. The first three ranks get number_bg1 and the rest number_bg2, and the
	 * last row hides its divider. With size 10, positions 0–2 show 1–3 on the first background,
	 * and position 9 shows 10 with no divider.
	 */
	private void setItemData(LabelColumnData.Book data, View temp, int position, int size) {
		TextView tvIndex = (TextView) temp.findViewById(R.id.tvIndex);
		TextView tvName = (TextView) temp.findViewById(R.id.tvName);
		TextView tvAuthor = (TextView) temp.findViewById(R.id.tvAuthor);
		TextView tvDes = (TextView) temp.findViewById(R.id.tvDes);
		View driver = temp.findViewById(R.id.driver);

		if (position < 3) {
			tvIndex.setBackgroundResource(R.drawable.number_bg1);
		} else {
			tvIndex.setBackgroundResource(R.drawable.number_bg2);
		}

		if (position == size - 1) {
			driver.setVisibility(View.INVISIBLE);
		} else {
			driver.setVisibility(View.VISIBLE);
		}

		tvIndex.setText(String.valueOf(position + 1));
		tvName.setText(data.getBookName());
		tvAuthor.setText(data.getBookAuthor());
		tvDes.setText(data.getBookDescription());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message msg = handler.obtainMessage(SEARCH_CLICK);
		msg.obj = view;
		handler.sendMessage(msg);
	}

	/**
	 * Fetches suggestions for one keyword off the main thread. Results build up in the results
	 * field while doInBackground returns null; onPostExecute then hands the list to the fragment.
	 */
	class SearchTask extends AsyncTask<String, Void, String> {
		public String resultKey;

		private List<String> results = new ArrayList<String>();

		Long starTime = 0L;

		@Override
		protected String doInBackground(String... params) {
			starTime = System.currentTimeMillis();
			LogUtil.e("SearchBookActivity", "start Time:" + starTime);

			String key = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// The keyword is URL-encoded as UTF-8 before it fills %1$s.
				HttpGet httpGet = new HttpGet(String.format(SEARCH_URL, URLEncoder.encode(key, "UTF-8")));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String jsonStr = httpClient.execute(httpGet, responseHandler);
				JSONObject jsonObj = new JSONObject(jsonStr);
				LogUtil.e("SearchBookActivity", "search Time:"
						+ (System.currentTimeMillis() - starTime) / 1000.0f);
				LogUtil.e("SearchBookActivity", "jsonObj:" + jsonObj);
				// Set only after the response parses as JSON, so a failed request leaves resultKey
				// null and onPostExecute shows nothing.
				resultKey = key;
				JSONObject jsonObjDetail1 = jsonObj
						.getJSONObject("spellcheck");
				// Suggestions are read from index 1 of spellcheck.suggestions. For
				// {"spellcheck":{"suggestions":["ab",{"suggestion":["abc","abd"]}]}} the results
				// are abc and abd. When suggestions is missing or not an array, results stay
				// empty.
				if (jsonObjDetail1.has("suggestions")) {
					Object obj = jsonObjDetail1.get("suggestions");
					if (obj instanceof JSONArray) {
						JSONArray suggestionsArray = jsonObjDetail1
								.getJSONArray("suggestions");
						if (suggestionsArray != null
								&& suggestionsArray.length() > 0) {
							JSONArray jsonArray = suggestionsArray
									.getJSONObject(1).getJSONArray(
											"suggestion");
							for (int i = 0; i < jsonArray.length(); i++) {
								results.add(jsonArray.getString(i));
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a JSON shape mismatch, stops parsing and keeps whatever
				// results were already added.
				Log.w("Error", "suggestion request failed", e);
			} finally {
				// Each task builds its own client, so its connection manager is shut down whatever
				// the outcome.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Replaces suggestList with this task's list even when it is empty. The dropdown opens
			// only if the input's trimmed text still equals the key this task searched, so replies
			// to older keystrokes are not shown.
			suggestList = results;
			if (!suggestList.isEmpty()
					&& actInput.getText().toString().trim().equals(resultKey)) {
				showPopWindow();
			}
		}
	}

	/**
	 * Renders each string into the given row layout; the last row hides its llLine divider.
	 */
	public class MyArrayAdapter extends ArrayAdapter<String> {
		private int resourceId;

		public MyArrayAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String o = getItem(position);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(resourceId, parent, false);
			TextView userListItemTextView = (TextView) view.findViewById(R.id.online_user_list_item_textview);
			userListItemTextView.setText(o);
			if(position == getCount()-1){
				view.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
			}else {
				view.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Installs a new adapter built on suggestList with the suggestion row layout and routes
	 * dropdown picks to onItemClick. An empty list leaves the current adapter in place.
	 */
	public void showPopWindow() {
		if(!suggestList.isEmpty()){
			adapter = new MyArrayAdapter(mActivity.application, R.layout.search_result_item, suggestList);
			actInput.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			actInput.setOnItemClickListener(this);
		}
	}

	public void search(String key) {
		// No suggestion task starts when getNetworkType() returns 0.
		if (mActivity.application.getNetworkType() != 0) {
			new SearchTask().execute(key);
		}
	}

	// 1.当用户输入信息改变之后清楚list，添加信息再次提示
	TextWatcher watcher = new TextWatcher() {
		// Trimmed text from before the edit, compared with the trimmed text after it.
		String lastStr = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(s.toString())){
				ibClear.setVisibility(View.VISIBLE);
			}else {
				ibClear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastStr = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String sChanged = s.toString().trim();
			// The list is emptied on every edit, before any new request, so the dropdown can't
			// show entries for older text.
			suggestList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Only a change to the trimmed, non-empty text posts SEARCH. Typing a trailing space
			// after "abc" leaves both sides "abc", so nothing is sent.
			if(!sChanged.equals(lastStr) && !TextUtils.isEmpty(sChanged)){
				// 用户输入监听事件
				Message msg = handler.obtainMessage(SEARCH);
				msg.obj = sChanged;
				handler.sendMessage(msg);
			}
		}
	};

	public void setKeyPress(int key) {
		// Runs the shell command "input keyevent <key>" in a new process; an IOException is only
		// printed.
		try {
			String keyCommand = "input keyevent " + key;
			Runtime.getRuntime().exec(keyCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 必须在Activity加载完成才能调用
	 */
	protected void showSearchHistory() {
		// Rebuilds suggestList from the '#'-joined history, so "a#b" gives entries a and b. It
		// then binds the list with the history row layout so the dropdown offers past keywords.
		// mActivity and actInput must already be set, so onCreateView has to have run.
		suggestList.clear();
		String oldStr = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
		String [] ary = oldStr.split("#");
		for (int i = 0; i < ary.length; i++) {
			suggestList.add(ary[i]);
		}
		if (!suggestList.isEmpty()) {
			adapter = new MyArrayAdapter(mActivity.application,
					R.layout.search_result_history_item, suggestList);
			actInput.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			actInput.setOnItemClickListener(this);
		}
	}

	/**
	 * 加载Top10热门图书
	 */
	private void loadTop10() {
		// Type "all" requests the hot-book list. The MD5 of the full URL is the cache key, so
		// cached data is reused only for the same user, version and metadata values.
		String url = String.format("http://books.example/android2/book/getHotSearchList.jsp?type=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s", "all",
				StorageUtils.getUserLoginInfo(getActivity(),"user_id"),CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		final String key = Md5Util.getMD5Str(url);
		if (mActivity.application.getNetworkType() != 0) {
			GsonRequest<SearchTop10Info> gsonRequest = new GsonRequest<SearchTop10Info>(
					url, SearchTop10Info.class, null,
					new Listener<SearchTop10Info>() {
						@Override
						public void onResponse(SearchTop10Info data) {
							// Only a ret of "0000" counts. The title is set for that ret even when
							// the book list is empty and the error view is shown.
							if ("0000".equals(data.ret)) {
								List<LabelColumnData.Book> list = data
										.topBook2Book();
								if (list.size() > 0) {
									// The response is cached only when it carries books, which
									// lets the offline branch rebuild the list from it.
									mActivity.application.saveObject(data, key);
									top10Data.clear();
									top10Data.addAll(list);
									addTop10Item();
									dismissLoadingAndError();

									// Hot keys from the same response are parsed, and the cloud is
									// cleared and refilled from keywords.
									paxSearchKey(data.getHotKeys());
									// add keyword flow
									keywordsFlow.rubKeywords();
									feedKeywordsFlow(keywordsFlow, keywords);
									keywordsFlow.go2Show(1);
									pbKeysRefresh1.setVisibility(View.INVISIBLE);
									ibKeysRefresh
											.setVisibility(View.VISIBLE);

								} else {
									showError();
								}
								tvSearchTitle.setText(data.getHotSearchTitle());
							} else {
								showError();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							showError();
							Toast.makeText(mActivity, "获取失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});
			executeRequest(gsonRequest);
		} else {
			// Offline, the last cached response for this exact URL fills the list and the title.
			// The keyword cloud is not rebuilt on this path.
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			if (mActivity.application.isExistDataCache(key)) {
				SearchTop10Info data = (SearchTop10Info) mActivity.application
						.readObject(key);
				top10Data.clear();
				top10Data.addAll(data.topBook2Book());
				addTop10Item();
				dismissLoadingAndError();
				tvSearchTitle.setText(data.getHotSearchTitle());
			} else {
				showError();
			}
		}
	}

	/**
	 * 加载热搜关键字
	 */
	private void loadHotKeys() {
		// Same endpoint with type "hotkeys". Only the keyword cloud is refreshed, and offline
		// nothing is requested or shown.
		String url = String.format("http://books.example/android2/book/getHotSearchList.jsp?type=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s", "hotkeys",
				StorageUtils.getUserLoginInfo(getActivity(),"user_id"),CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		final String key = Md5Util.getMD5Str(url);
		if (mActivity.application.getNetworkType() != 0) {
			GsonRequest<SearchTop10Info> gsonRequest = new GsonRequest<SearchTop10Info>(
					url, SearchTop10Info.class, null,
					new Listener<SearchTop10Info>() {
						@Override
						public void onResponse(SearchTop10Info data) {
							if ("0000".equals(data.ret)) {
								// Any response with ret "0000" is cached, even one without keys.
								mActivity.application.saveObject(data, key);
								String keyword = data.getHotKeys();
								if (!TextUtils.isEmpty(keyword)) {
									paxSearchKey(keyword);
									// add keyword flow
									keywordsFlow.rubKeywords();
									feedKeywordsFlow(keywordsFlow, keywords);
									keywordsFlow.go2Show(1);

									// The success toast appears only while the refresh icon is
									// hidden, which is the state a tap on llKeysRefresh leaves, so
									// manual refreshes report success.
									if (ibKeysRefresh.getVisibility() != View.VISIBLE) {
										pbKeysRefresh1
												.setVisibility(View.INVISIBLE);
										ibKeysRefresh
												.setVisibility(View.VISIBLE);
										Toaster.showToast(mActivity, "刷新成功",
												1000);
									}
								} else {
									pbKeysRefresh1.setVisibility(View.INVISIBLE);
									ibKeysRefresh.setVisibility(View.VISIBLE);
								}

							} else {
								pbKeysRefresh1.setVisibility(View.INVISIBLE);
								ibKeysRefresh.setVisibility(View.VISIBLE);
							}

						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Also dismisses the shared loading dialog, then restores the refresh
							// icon so the user can tap again.
							CommonUtil.getInstance().dismissLoadingDialog();
							Toast.makeText(mActivity, "获取失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							pbKeysRefresh1.setVisibility(View.INVISIBLE);
							ibKeysRefresh.setVisibility(View.VISIBLE);
						}
					});
			executeRequest(gsonRequest);
		}

	}

	/**
	 * 解析keys和kesword.count
	 */
	private void paxSearchKey(String str){
		if(!TextUtils.isEmpty(str)){
			try {
				// The hot-key string is read as "count;key1,key2,...". For example, "3;a,b,c" sets
				// KeywordsFlow.MAX to 3 and keywords to {a, b, c}. Any parse exception is
				// logged. If the count parses but nothing follows ";", neither MAX nor
				// keywords changes.
				int max = Integer.valueOf(str.split(";")[0]);
				keywords = str.split(";")[1].split(",");
				KeywordsFlow.MAX = max;
			} catch (Exception e) {
				Log.w(TAG, "hot keys parse failed", e);
			}
		}
	}

}
