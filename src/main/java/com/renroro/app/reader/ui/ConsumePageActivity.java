/*
 * Shows the user's consumption or recharge records in a WebView, with two tab buttons that swap
 * highlight and load the matching page. onCreate runs initview first because setOnlistener and
 * initData use the views it finds; getReParams fills the device fields. initData builds both URLs
 * from the stored user id, configures the WebView and loads the consumption page. loadWebData
 * appends query parameters and shows a loading dialog, which the WebViewClient dismisses when a
 * page finishes.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.BaseWebView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ConsumePageActivity extends SwipeBackActivity implements View.OnClickListener{
	private SwipeBackLayout mSwipeBackLayout;
	private LayoutInflater inflater;
	protected WebView web_content_data;
	private Context mContext;
	// 用户ID，版本号，手机型号，IMEI号
	private String mobilenumber = "", content = "";
	private String versionnumber = "", mobiletype = "", imei = "";
	
	String rechange_URL; //充值记录URL
	String consume_URL; //消费记录URL
	
	private TextView rechange_btn;  //充值记录
	private TextView consume_btn;  //消费记录
	
	private RelativeLayout my_qa_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.consume_layout);
		initview();
		setOnlistener();
		getReParams();
		initData();
	}

	/**
	 * 获取用户信息
	 */
	private void getReParams() {
		// A missing stored id becomes "" here.
		mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
				: StorageUtils.getUserLoginInfo(mContext, "user_id");
		versionnumber = CommonUtil.getInstance().getVersionNameInfo();
		mobiletype = "android|" + CommonUtil.getInstance().getPhoneTypeInfo();
		imei = CommonUtil.getInstance().getImeiInfo(mContext);
	}

	private void initData() {
		// Both record URLs already carry userid, and loadWebData adds a second user_id parameter
		// when no value is passed.
		rechange_URL = "http://books.example/android/new/chargerecord.jsp?userid=" + getUserID();
		consume_URL = "http://books.example/android/new/orderflow.jsp?userid=" + getUserID();
		initWebSettings();
		loadWebData(consume_URL, null);
	}
	
	private String getUserID() {
		// Returns the stored value as is, with no null-to-empty substitution.
		return StorageUtils.getUserLoginInfo(this,"user_id");
	}

	/**
	 * 控件初始化
	 */
	private void initview() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		rechange_btn = (TextView) findViewById(R.id.rechange_btn);
		consume_btn = (TextView) findViewById(R.id.consume_btn);
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_edit);
		title_tv.setText("消费记录");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	/**
	 * 设置监听事件
	 */
	private void setOnlistener() {
		rechange_btn.setOnClickListener(this);
		consume_btn.setOnClickListener(this);
	}

	void initWebSettings() {
		// 允许JavaScript自动打开窗口
		web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// 设置支持JavaScript
		web_content_data.getSettings().setJavaScriptEnabled(true);
		web_content_data.getSettings().setJavaScriptEnabled(true);

		// 如果TRUE，允许扩展调整以填满屏幕，但这可能导致设备上的放大问题
		web_content_data.getSettings().setUseWideViewPort(false);

		// 以概览模式加载页面
		web_content_data.getSettings().setLoadWithOverviewMode(true);

		// 枚举类型：设置布局算法
		web_content_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 滚动条覆盖在内容区域外侧
		web_content_data.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 设置字符编码
		web_content_data.getSettings().setDefaultTextEncodingName("utf-8");

		web_content_data.getSettings().setAppCacheEnabled(true);

		web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL); // 缓存策略
		// clearCache(true) also removes disk files, and together with clearHistory this runs each
		// time the settings are applied.
		web_content_data.clearCache(true);
		web_content_data.clearHistory();

		web_content_data.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This closes the dialog opened in loadWebData, so each load shows the dialog only
				// until its page finishes.
				CommonUtil.getInstance().dismissLoadingDialog();
			}
		});

		CookieManager.getInstance().setAcceptCookie(true);
	}

	/**
	 * 加载网页数据
	 * 
	 * @param url
	 * @param value
	 */
	void loadWebData(String url, String value) {
		// With no value, user_id is added using whichever separator the URL needs; consume_URL
		// already has "?", so it becomes "...orderflow.jsp?userid=ID&user_id=ID".
		if (TextUtils.isEmpty(value)) {
			if (url.contains("?")) {
				url = url + "&user_id=" + getUserID();
			} else {
				url = url + "?user_id=" + getUserID();
			}

		} else {
			if (url.contains("?")) {
				// A supplied value is appended directly after a URL that already has "?", so
				// callers must include its leading "&".
				url = url + value;
			} else {
				url = url + "?" + value;
			}
		}

		// This is always joined with "&", which relies on both branches above having ensured the
		// URL already contains "?".
		url = url + "&webPage_ver=2.0";
		//增加var参数发送gpid，客户端版本号
		String gpid = CommonUtil.getMetaValue(this, "KONGAD_APPKEY");
		String cver = CommonUtil.getCverInfo(this);
		url = url + "&gpid=" + gpid;
		url +=  "&cver=" + cver;
		// The dialog is shown before loadUrl so it covers the whole page load.
		CommonUtil.getInstance().showLoadingDialog("加载中...", this, null);
		web_content_data.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		// Each tab sets its own selected background and white text, resets the other to the
		// default background and gray text, then reloads its page even if it was already selected.
		switch (v.getId()) {
		case R.id.consume_btn:
			rechange_btn
					.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
			consume_btn
					.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
			consume_btn.setTextColor(getResources().getColor(
					android.R.color.white));
			rechange_btn.setTextColor(getResources().getColor(
					R.color.color7E7E7E));
			loadWebData(consume_URL, null);
			break;
		case R.id.rechange_btn:
			rechange_btn
					.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
			consume_btn
					.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
			rechange_btn.setTextColor(getResources().getColor(
					android.R.color.white));
			consume_btn.setTextColor(getResources().getColor(
					R.color.color7E7E7E));
			loadWebData(rechange_URL, null);
			break;
		default:
			break;
		}
	}
}
