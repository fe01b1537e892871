/*
 * Hosts the bookstore as a tab host; each tab launches an activity from
 * Constant.BookStoreTabConValue and passes it a page URL from getUrl. A receiver, registered in
 * onResume and unregistered in onStop, records each page's load progress in progressArr by
 * position and drives pbLoadUrl for the visible tab. Taps and horizontal flings, the latter caught
 * in dispatchTouchEvent, change the tab; onTabChanged then calls setStateBgTab, which recolors the
 * indicators, restores that tab's progress and slides the underline. getUrl and getPositionByUrl
 * map the same five URLs to positions 0 to 4 and must stay in step.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.view.CustomTabHost;

public class BookStoreActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	private ProgressBar pbLoadUrl;

	private String curUrl;

	/**
	 * One slot per tab position 0 to 4; 0 and 100 both mean no bar is shown for that tab.
	 */
	private int[] progressArr = { 0, 0, 0, 0, 0 };

	private Context mContext;
	/**
	 * Static so setIndex can switch tabs without an instance; it refers to the host of the most
	 * recently created activity.
	 */
	public static CustomTabHost tabHost;
	private TabWidget tabWidget;
	private float bottomMargin;

	/**
	 * The tab the underline sits under; initBottomLine reads it before setStateBgTab updates it.
	 */
	private int currIndex;

	private int startX;

	private int tabW;
	private int width;
	private int offset;
	private int bmpW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BookStoreActivity.this;
		setContentView(R.layout.bookstore_old_layout);
		AppManager.getAppManager().addActivity(BookStoreActivity.this);
		inflateView();
		initDisplayMetrics();
		setBookStoreTab();

	}

	@Override
	protected void onResume() {
		// Clears leftover progress before the receiver starts delivering updates again.
		pbLoadUrl.setProgress(0);
		regBroadcast();
		super.onResume();
	}

	private BroadcastReceiver loadingProgress = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.web.load.progress".equals(intent.getAction())) {
				int progress = intent.getIntExtra("progress", 0);
				String url = intent.getStringExtra("url");
				// The page adds its query (user_id, webPage_ver, gpid, cver) to the tab's URL.
				if (url != null && url.indexOf('?') != -1) {
					url = url.substring(0, url.indexOf('?'));
				}
				LogUtil.d("BookStoreActivity", "url:" + url + ";progress:" + progress);

				// Progress is stored for every known tab, visible or not, so switching back can
				// restore the bar.
				remberProgress(progress, url);

				if (url != null && url.equals(curUrl)) {
					// Only the visible tab's page moves the bar; 100 hides it.
					if (progress == 100) {
						pbLoadUrl.setVisibility(View.GONE);
					} else {
						if (pbLoadUrl.getVisibility() == View.GONE) {
							pbLoadUrl.setVisibility(View.VISIBLE);
						}
						pbLoadUrl.setProgress(progress);
					}
				}
			}
		}
	};

	protected void remberProgress(int progress, String url) {
		int position = getPositionByUrl(url);
		// Unknown URLs map to -1 and are not stored.
		if (position != -1 && position < progressArr.length) {
			progressArr[position] = progress;
		}
	}

	private int getPositionByUrl(String url) {
		int result = -1;
		if ("http://reader.app.example/android/new/index.jsp".equals(url)) {
			result = 0;
		} else if ("http://reader.app.example/android/new/paihang.jsp".equals(url)) {
			result = 1;
		} else if ("http://reader.app.example/android/new/tj_list.jsp".equals(url)) {
			result = 2;
		} else if ("http://reader.app.example/android/new/fenlei.jsp".equals(url)) {
			result = 3;
		} else if ("http://reader.app.example/android/book/search.jsp".equals(url)) {
			result = 4;
		}
		return result;
	}

	private void inflateView() {
		pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
		tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		tabHost.setOnTabChangedListener(BookStoreActivity.this);

		// The detector receives touches from dispatchTouchEvent, so flings over any child view
		// count.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Read once here; initBottomLine applies it to the underline each time the tab changes.
		bottomMargin = getResources().getDimension(R.dimen.bookstore_title_bottom_margin);
	}

	private void setBookStoreTab() {
		int size = Constant.BookStoreTabConValue.mTextviewArray.length;
		for (int i = 0; i < size; i++) {
			// The tag is the position as a string; createTypeTab and onTabChanged parse it back to
			// an int.
			createTypeTab(Constant.BookStoreTabConValue.mTextviewArray[i], i + "");
		}
	}

	private void setDefaultBgTab(TabHost tabHost) {
		// Colors the current tab, which remains the first one while tabs are being added.
		FrameLayout targetLayout = (FrameLayout) tabHost.getCurrentTabView();
		TextView textView = (TextView) targetLayout.findViewById(R.id.title);
		if (textView != null) {
			textView.setTextColor(Color.parseColor("#FF8800"));
		}
	}

	public static void setIndex() {
		tabHost.setCurrentTab(0);
	}

	private void setStateBgTab(TabHost tabHost, int index) {
		int count = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			FrameLayout targetLayout = (FrameLayout) tabHost.getTabWidget().getChildAt(i);
			TextView textView = (TextView) targetLayout.findViewById(R.id.title);
			LinearLayout ll = (LinearLayout) targetLayout.findViewById(R.id.tab_l);
			if (index == i) {
				if (textView != null) {
					textView.setTextColor(Color.parseColor("#FF8800"));
				} else {
					// The search tab has no title view because createTypeTab replaced its children
					// with an image, so its icon is swapped instead.
					ImageView iv = (ImageView) ll.getChildAt(0);
					iv.setBackgroundResource(R.drawable.ic_search2);
				}
				curUrl = this.getUrl(index);
				// A value strictly between 0 and 100 means that tab's page is still loading.
				if (progressArr[index] > 0 && progressArr[index] < 100) {
					pbLoadUrl.setVisibility(View.VISIBLE);
					pbLoadUrl.setProgress(progressArr[index]);
				} else {
					pbLoadUrl.setVisibility(View.GONE);
				}
				LogUtil.d("BookStoreActivity", "curUrl-----" + curUrl);
			} else {
				if (textView != null) {
					textView.setTextColor(Color.parseColor("#565656"));
				} else {
					ImageView iv = (ImageView) ll.getChildAt(0);
					iv.setBackgroundResource(R.drawable.icon_search);
				}
			}
		}

		// initBottomLine sets startX from the old currIndex, so the slide runs from the previous
		// tab to the new one. Example: width 1080 gives tabW 216, and moving from tab 1 to tab 3
		// animates from 216 to 648.
		initBottomLine();
		currIndex = index;
		translate(singleImageView, startX, (int) (currIndex * tabW), 0, 0);
	}

	private void translate(View v, int xform, int toX, int yfrom, int toY) {
		Animation animation = new TranslateAnimation(xform, toX, yfrom, toY);
		animation.setDuration(500);
		// Fill-after keeps the line at its end position, since the animation does not move the
		// view's layout.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	public void createTypeTab(String text, String tag) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		View tab = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView iv = (ImageView) tab.findViewById(R.id.icon);
		iv.setImageResource(R.drawable.tab_line);

		int index = Integer.valueOf(tag);
		int size = Constant.BookStoreTabConValue.mTextviewArray.length;
		// The last tab shows a search icon instead of text and hides its divider.
		if (index == size - 1) {
			tab.findViewById(R.id.home_vertical_line_id).setVisibility(View.INVISIBLE);
			LinearLayout ll = (LinearLayout) tab.findViewById(R.id.tab_l);

			// 将文字去掉
			ll.removeAllViews();
			ImageView img = new ImageView(this);
			img.setBackgroundResource(R.drawable.icon_search);
			LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_img.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			ll.addView(img, lp_img);
		} else {
			TextView title = (TextView) tab.findViewById(R.id.title);
			title.setText(text);
		}

		Intent i = new Intent(this, Constant.BookStoreTabConValue.mTabClassArray[Integer.valueOf(tag)]);
		String url = this.getUrl(Integer.valueOf(tag));
		i.putExtra("baseUrl", url);
		spec.setIndicator(tab).setContent(i);
		tabHost.addTab(spec);
		setDefaultBgTab(tabHost);
	}

	private String getUrl(int type) {
		// Any type outside 0 to 4 gives an empty URL.
		String mUrl = "";
		switch (type) {
		case 0:
			mUrl = "http://reader.app.example/android/new/index.jsp";
			break;
		case 1:
			mUrl = "http://reader.app.example/android/new/paihang.jsp";
			break;
		case 2:
			mUrl = "http://reader.app.example/android/new/tj_list.jsp";
			break;
		case 3:
			mUrl = "http://reader.app.example/android/new/fenlei.jsp";
			break;
		case 4:
			mUrl = "http://reader.app.example/android/book/search.jsp";
			break;
		}
		return mUrl;
	}

	/**
	 * When the detector reports a handled gesture (a fling that changed the tab), the event continues as
	 * ACTION_CANCEL. Child views then drop the touch instead of treating it as a tap.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;

	int currentView = 0;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A left swipe selects the next tab and a right swipe the previous one, wrapping at both
		 * ends. It returns true only when it changed the tab.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			TabHost tabHost = getTabHost();
			try {
				// A fling with too much vertical travel is not a tab change, so vertical scrolling
				// keeps working.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;

				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Wraps around; with five tabs, a left swipe on tab 4 selects tab 0.
					if (currentView == Constant.BookStoreTabConValue.mTextviewArray.length - 1) {
						currentView = 0;
					} else {
						currentView++;
					}
					tabHost.setCurrentTab(currentView);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentView == 0) {
						currentView = Constant.BookStoreTabConValue.mTextviewArray.length - 1;
					} else {
						currentView--;
					}
					LogUtil.e("reader", "currentView" + currentView);
					tabHost.setCurrentTab(currentView);
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	public void initBottomLine() {
		singleImageView = (ImageView) findViewById(R.id.icon_line);
		// Five equal slots, one per tab position.
		tabW = width / 5;
		startX = tabW * currIndex;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabW, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = (int) bottomMargin;
		singleImageView.setLayoutParams(lp);
	}

	private ImageView singleImageView;

	@Override
	protected void onStop() {
		try {
			// Unregistering a receiver that is not registered throws, so a failure is only logged.
			unregisterReceiver(loadingProgress);
		} catch (Exception e) {
			LogUtil.e("reader","unregisterReceiver is error.");
		}
		super.onStop();
	}

	@Override
	public void onTabChanged(String tabId) {
		int index = Integer.valueOf(tabId);
		// Keeps the fling counter on the selected tab, so the next swipe moves from the tab the
		// user tapped.
		currentView = index;
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			if (i == index) {
				tabWidget.getChildAt(Integer.valueOf(i));
			} else {
				tabWidget.getChildAt(Integer.valueOf(i));
			}
		}
		// Takes the last decimal digit of the index; for the ids 0 to 4 this equals the index, for
		// example 3 gives "3" and then 3.
		int i = Integer.valueOf(String.valueOf(String.valueOf(index).charAt(String.valueOf(index).length() - 1)));
		setStateBgTab(tabHost, i);
		// Hides any open keyboard, for example one left open by the search page, when the tab
		// changes.
		CommonUtil.hideSoftInput(this);
	}

	public void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.web.load.progress");
		registerReceiver(loadingProgress, filter);
	}
}
