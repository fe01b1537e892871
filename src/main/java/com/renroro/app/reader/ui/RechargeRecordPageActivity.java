/*
 * Shows a user's recharge records and consumption flow as two tabs over one web view. onCreate
 * sets the layout and binds the views, registers the tab listeners, and collects user and device
 * values. initData then builds both tab addresses from the stored user id, configures the web view
 * and loads the recharge tab. Tapping a tab restyles both tabs and reloads the web view with that
 * tab's address. Each load shows a loading dialog, which onPageFinished dismisses.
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

public class RechargeRecordPageActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context mContext;
    private SwipeBackLayout mSwipeBackLayout;
    private LayoutInflater inflater;
    private RelativeLayout my_qa_submit;

    private TextView rechange_btn;
    private TextView consume_btn;

    private String mobilenumber = "";
    private String content = "";
    private String versionnumber = "";
    private String mobiletype = "";
    private String imei = "";
    protected WebView web_content_data;
    String rechange_URL ;
    String consume_URL ;

    private String getUserID() {
        return StorageUtils.getUserLoginInfo(this, "user_id");
    }

    /**
     * Both addresses already carry the id as "userid", and loadWebData adds it again as "user_id".
     * For example, id 42 yields
     * "…chargerecord.jsp?userid=42&user_id=42&webPage_ver=2.0&gpid=…&cver=…".
     */
    private void initData() {
        rechange_URL = "http://records.example/android/new/chargerecord.jsp?userid=" + getUserID();
        consume_URL ="http://records.example/android/new/orderflow.jsp?userid=" + getUserID();

        // Needs web_content_data, which initview assigns, so onCreate calls initview before
        // initData.
        initWebSettings();
        loadWebData(rechange_URL, null);

    }
    /**
     * Clears the web view's cache and history, so the first load starts without cached pages from
     * earlier visits.
     */
    void initWebSettings() {
        web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.getSettings().setUseWideViewPort(false);
        web_content_data.getSettings().setLoadWithOverviewMode(true);
        web_content_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        web_content_data.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web_content_data.getSettings().setDefaultTextEncodingName("utf-8");

        web_content_data.getSettings().setAppCacheEnabled(true);
        web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        web_content_data.clearCache(true);
        web_content_data.clearHistory();

        // Ends the loading dialog that loadWebData opens before each load.
        web_content_data.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                CommonUtil.getInstance().dismissLoadingDialog();
            }
        });
        // 设置使用cookie
        CookieManager.getInstance().setAcceptCookie(true);

    }
    /**
     * Builds the address with the same query rules as the personal web view. It also shows a
     * loading dialog before the load starts.
     */
    void loadWebData(String url, String params) {
        if (TextUtils.isEmpty(params)) {
            if (url.contains("?")) {
                url += "&user_id=" + getUserID();
            } else {
                url += "?user_id=" + getUserID();
            }
        } else {
            if (url.contains("?")) {
                url += params;
            } else {
                url = url + "?" + params;
            }
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&webPage_ver=2.0");
        urlBuilder.append("&gpid=" + CommonUtil.getMetaValue(RechargeRecordPageActivity.this, "KONGAD_APPKEY"));
        urlBuilder.append("&cver=" + CommonUtil.getCverInfo(RechargeRecordPageActivity.this));
        CommonUtil.getInstance().showLoadingDialog("加载中...", RechargeRecordPageActivity.this,
                null);
        web_content_data.loadUrl(urlBuilder.toString());
    }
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

    private void setOnlistener() {
        rechange_btn.setOnClickListener(this);
        consume_btn.setOnClickListener(this);
    }

    private void getReParams() {
        // A null login value is stored as an empty string. The lookup is made a second time to get
        // a non-null value.
        mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext,
                "user_id");
        versionnumber = CommonUtil.getInstance().getVersionNameInfo();

        // Device type is stored with the "android|" prefix.
        mobiletype = "android|" + CommonUtil.getInstance().getPhoneTypeInfo();
        imei = CommonUtil.getInstance().getImeiInfo(mContext);
    }

    private void initview() {

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is cast to BaseWebView but stored in the WebView field that the methods above
        // use.
        web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
        rechange_btn = (TextView) findViewById(R.id.rechange_btn);
        consume_btn = (TextView) findViewById(R.id.consume_btn);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_edit)).setText("充值记录");
        findViewById(R.id.title_right).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The tabs swap left and right corner drawables, and the selected tab gets white text. The
        // chosen tab's page is then reloaded with a new loading dialog, even when that tab is
        // already selected.
        switch (v.getId()) {
            case R.id.consume_btn:
                rechange_btn.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
                consume_btn.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
                consume_btn.setTextColor(getResources().getColor(android.R.color.white));
                rechange_btn.setTextColor(getResources().getColor(R.color.color7E7E7E));
                loadWebData(consume_URL, null);
                break;
            case R.id.rechange_btn:
                rechange_btn.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
                consume_btn.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
                rechange_btn.setTextColor(getResources().getColor(android.R.color.white));
                consume_btn.setTextColor(getResources().getColor(R.color.color7E7E7E));
                loadWebData(rechange_URL, null);
                break;
            default:
                break;
        }
    }

}
