/*
 * Book search screen with a cloud of suggested keywords, a text field with live autocomplete, and
 * a web view that shows the result list. On each resume the screen returns to the keyword page
 * and, when online, fetches the keyword set from the server, parses it into the static keywords
 * array and KeywordsFlow.MAX, then fills the cloud. Offline, or when the request fails, the
 * current array is used. Typing posts a SEARCH message to the handler, which starts a SearchTask
 * that queries a suggest service and fills the dropdown. Tapping a keyword or a suggestion,
 * pressing the search button, or using the keyboard's search action all end in searchData, which
 * flips to the web page and loads the results.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.BaseWebView;
import com.renroro.app.reader.view.KeywordsFlow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBookActivity extends BaseWebViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private ImageButton clear_btn;
	private ImageButton search_btn;
	private AutoCompleteTextView search_ed;
	private LinearLayout web_content_l;
	private ViewFlipper content;

	private KeywordsFlow keywordsFlow;
	/**
	 * Shared across instances and replaced by paxSearchKey when the server sends a keyword set, so
	 * a fetched list stays in effect for later screens in the same process.
	 */
	public static String[] keywords = { "校园邪神", "春心妙手", "娇妻如云", "王牌", "校花","妈咪你被潜了","风云逍遥仙","人皇经","官翔","大枭雄" };
	/**
	 * Animation duration handed to KeywordsFlow.setDuration.
	 */
	private long durationTime = 1500;

	/**
	 * Backing list for the dropdown. The TextWatcher clears it on every edit, and SearchTask
	 * replaces it with fresh results.
	 */
	private ArrayList<String> suggestList;
	MyArrayAdapter adapter;

	/**
	 * Filled once by loadDate from the stored login info and sent as userID with each search.
	 */
	private String temp_userid="";

	private void inflateView() {
		web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
		web_content_l.setVisibility(View.GONE);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);

		// Touching the results hides the keyboard. Returning false lets the web view still handle
		// the touch for scrolling and links.
		web_content_data.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.e("reader", "onTouch");
				CommonUtil.hideSoftInput(SearchBookActivity.this);
				return false;
			}
		});
		content = (ViewFlipper) findViewById(R.id.content);

		search_btn = (ImageButton) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		search_ed = (AutoCompleteTextView) findViewById(R.id.search_ed);
		search_ed.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.search_keylist_bg_new));
		search_ed.setDropDownVerticalOffset(0);
		search_ed.addTextChangedListener(watcher);
		// The IME search action runs the same search as the button. Returning true for every
		// action consumes it, so other actions do nothing here.
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchData(search_ed.getText().toString());
				}
				return true;
			}
		});
		this.clear_btn = (ImageButton) this.findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
		// Feeds at most KeywordsFlow.MAX entries, stopping early at the end of arr.
		for (int i = 0; i < Math.min(KeywordsFlow.MAX, arr.length); i++) {
			String tmp = arr[i];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	private void initKeywordsFlow() {
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setOnClickListener(this);
		keywordsFlow.setDuration(durationTime);
		keywordsFlow.setOnItemClickListener(this);

		// Runs before feeding because this method runs again on every resume through
		// getSearchBookKey.
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	/**
	 * Parses the keyword response that getSearchBookKey receives from the server.
	 */
	private void paxSearchKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			try {
				String[] arr = key.split(";");
				// Expects "count;word,word,...". For example, "3;a,b,c" sets MAX to 3 and keywords
				// to [a,b,c]. Nothing changes if the part after ';' is missing. Parse errors are
				// swallowed and the previous values stay.
				int max = Integer.valueOf(arr[0]);
				keywords = arr[1].split(",");
				// KeywordsFlow.MAX is static, so the new limit also applies to every later call of
				// feedKeywordsFlow.
				KeywordsFlow.MAX = max;
			} catch (Exception e) {
			}
		}
	}

	private void loadDate() {
		// Called only from onCreate, so a login made while this activity lives is not seen until
		// it is recreated.
		temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
	}

	/**
	 * 获取搜索词词组
	 */
	private void getSearchBookKey() {
		// Both branches end in initKeywordsFlow: directly when offline, or from
		// SearchBookKeyResponseHandler on success or failure.
		if (CommonUtil.getInstance().isConnectingToInternet(SearchBookActivity.this)) {
			RequestHttpClient.getInstance().searchBookKey(new SearchBookKeyResponseHandler(this.mContext));
		} else {
			initKeywordsFlow();
		}
	}

	private void searchData(String _searchValue) {
		// Empty input shows a toast and leaves the page as it was.
		if (TextUtils.isEmpty(_searchValue)) {
			Toast.makeText(mContext, "请输入要搜索的书名", Toast.LENGTH_SHORT).show();
			return;
		}
		// 隐藏主页面
		isCanSearch = false;
		search_ed.setText(_searchValue);
		isCanSearch = true;
		// Child 1 of the ViewFlipper is the result page. onResume switches back to child 0, the
		// keyword page.
		content.setDisplayedChild(1);
		super.initWebSettings();
		CommonUtil.getInstance().showLoadingDialog("搜索中", SearchBookActivity.this, null);
		String url = "http://books.example/android/book/search_list.jsp?";
		// Example: "harry potter" with user id 42 gives "search=harry+potter&userID=42".
		String data = "search=" + URLEncoder.encode(_searchValue) + "&userID=" + temp_userid;
		loadWebData(url, data);
		CommonUtil.hideSoftInput(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		suggestList = new ArrayList<String>();
		setContentView(R.layout.search_book_layout);
		// loadDate needs mContext, which is set above. inflateView needs the layout from
		// setContentView.
		loadDate();
		inflateView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen shows the keyword page again and fetches the keyword set
		// again.
		content.setDisplayedChild(0);
		getSearchBookKey();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Any clicked TextView searches for its own text. The two buttons are ImageButtons, which
		// are not TextViews, so they fall through to the id checks.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			searchData(tv.getText().toString());
		} else if (R.id.search_btn == v.getId()) {
			searchData(search_ed.getText().toString());
		} else if (R.id.clear_btn == v.getId()) {
			search_ed.setText("");
		}
	}

	TextWatcher watcher = new TextWatcher() {
		// Trimmed text before the edit. afterTextChanged compares against it, so edits that only
		// change surrounding whitespace start no lookup.
		String lastStr = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s.toString())) {
				clear_btn.setVisibility(View.VISIBLE);
			} else {
				clear_btn.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastStr = s.toString().trim();
		}

		@SuppressWarnings("unused")
		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString().trim();
			// Old suggestions are dropped on every edit, even when no new lookup follows.
			suggestList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (!isCanSearch) {
				Log.e("SearchActivity", "不能搜索");
				return;
			}
			if (!key.equals(lastStr)) {
				if (!TextUtils.isEmpty(key)) {
					// The lookup starts from handleMessage, so AsyncTask.execute is called on the
					// main thread.
					Message msg = handler.obtainMessage(SEARCH);
					msg.obj = key;
					handler.sendMessage(msg);
				}
			}
		}
	};

	// autoTextView
	class SearchTask extends AsyncTask<String, Void, String> {
		Long starTime = 0l;
		/**
		 * Key this result belongs to. onPostExecute compares it with the current field text.
		 */
		public String resultKey;
		private ArrayList<String> resultList = new ArrayList<String>();

		@Override
		protected String doInBackground(String... params) {
			starTime = System.currentTimeMillis();
			LogUtil.e("SearchBookActivity", "start Time:"+starTime);
			String key = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// Example: key "abc" gives SEARCH_URL + "?q=abc&wt=json&spellcheck.count=10".
				HttpGet httpget = new HttpGet(SEARCH_URL + "?q=" + URLEncoder.encode(key, "UTF-8") + "&" + FORMAT + "&" + LIMIT_COUT);
				// 创建一个响应处理器
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				// 执行请求，直到服务器响应时才能继续执行
				String response = httpclient.execute(httpget, responseHandler);
				JSONObject jsonObj = new JSONObject(response);
				Float f = (System.currentTimeMillis() - starTime) / 1000.0f;
				LogUtil.e("SearchBookActivity", "search Time:"+f);
				LogUtil.e("SearchBookActivity", "jsonObj:"+jsonObj);
				resultKey = key;
				// Takes the "suggestion" array from the element at index 1 of
				// spellcheck.suggestions. A missing key or wrong type throws, which is logged
				// below and ends parsing there.
				JSONObject spellcheckObj = jsonObj.getJSONObject("spellcheck");
				if (spellcheckObj.has("suggestions") && spellcheckObj.get("suggestions") instanceof JSONArray) {
					JSONArray suggestionsArray = spellcheckObj.getJSONArray("suggestions");
					if (suggestionsArray != null && suggestionsArray.length() > 0) {
						JSONArray nextStepArray = suggestionsArray.getJSONObject(1).getJSONArray("suggestion");
						for (int index = 0; index < nextStepArray.length(); index++) {
							resultList.add(nextStepArray.getString(index));
						}
					}
				}
			} catch (Exception e) {
				Log.w("Error", String.valueOf(e.getMessage()));
			} finally {
				// Each task builds its own client, so its connection manager is shut down whether
				// the request succeeded or not.
				httpclient.getConnectionManager().shutdown();
			}
			// The result travels through the resultList and resultKey fields, not through the
			// return value.
			return null;
		}

		@Override
		protected void onPostExecute(String _null) {
			if (!resultList.isEmpty()) {
				// Results for a key the user has since typed past are dropped, so a slow older
				// response cannot replace the dropdown for newer text.
				if (search_ed.getText().toString().trim().equals(resultKey)) {
					suggestList = resultList;
					showPopWindow();
				}
			}
		}
	}

	/**
	 * A byte widened to int when used as msg.what.
	 */
	final byte SEARCH = 1;

	protected void search(String key) {
		new SearchTask().execute(key);
	}

	public void showPopWindow() {
		if (!suggestList.isEmpty()) {
			// The adapter wraps suggestList itself, so the TextWatcher's clear empties the shown
			// dropdown through the same list.
			adapter = new MyArrayAdapter(getApplicationContext(), R.layout.search_result_item, suggestList);
			search_ed.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			search_ed.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = handler.obtainMessage(SEARCH_CLICK);
		// The clicked row view is passed on, and the handler reads the suggestion text from it.
		msg.obj = view;
		handler.sendMessage(msg);
	}

	final byte SEARCH_CLICK = 2;
	boolean isCanSearch = true;

	/**
	 * Created with the activity on the main thread, so messages are handled there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH:
				String key = (String) msg.obj;
				search(key);
				break;
			case SEARCH_CLICK:
				View view = (View) msg.obj;
				// The row is one that MyArrayAdapter inflated, so this id finds its suggestion
				// text.
				TextView tv = (TextView) view.findViewById(R.id.online_user_list_item_textview);
				// Suppresses suggestion lookups for the setText below. searchData also sets and
				// clears the flag itself.
				isCanSearch = false;
				search_ed.setText(tv.getText().toString());
				searchData(tv.getText().toString());
				hideKeyboard();
				isCanSearch = true;
				break;
			default:
				break;
			}
		}
	};

	public class MyArrayAdapter extends ArrayAdapter<String> {

		private int resourceId;

		public MyArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String info = getItem(position);
			// Each call inflates a new row inside a fresh LinearLayout and ignores convertView.
			LinearLayout linearLayout = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resourceId, linearLayout, true);
			TextView textview = (TextView) linearLayout.findViewById(R.id.online_user_list_item_textview);
			textview.setText(info);
			return linearLayout;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(search_ed.getWindowToken(), 0); // 隐藏键盘
		}
	}

	/**
	 * Suggest endpoint that SearchTask queries together with FORMAT and LIMIT_COUT.
	 */
	private final String SEARCH_URL = "http://books.example/solr/suggest/";

	private final String FORMAT = "wt=json";
	private final String LIMIT_COUT = "spellcheck.count=10";

	class SearchBookKeyResponseHandler extends CommonResponseHandler {

		public SearchBookKeyResponseHandler(Context _mContext) {
			super(_mContext);
		}

		@Override
		public void onSuccess(String _data) {
			super.onSuccess(_data);
			LogUtil.e("reader", _data);
			// A malformed response leaves the previous keywords and limit, and the cloud is still
			// filled below.
			paxSearchKey(_data);
			initKeywordsFlow();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// On failure the cloud is filled from the current keyword array.
			initKeywordsFlow();
		}
	}
}
