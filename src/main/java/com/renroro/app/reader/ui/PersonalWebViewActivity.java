/*
 * Shows a remote page in the web view inherited from BaseWebViewActivity, using the address passed
 * in the "url" extra. onCreate shows the content container, applies the base web settings, sets
 * the optional title and the close button, and then loads the page. The address gets the stored
 * user id and fixed app parameters added to it. The "JsListener" JavaScript bridge is attached
 * only after the load call has been issued.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.HashMap;

public class PersonalWebViewActivity extends BaseWebViewActivity {

    private LinearLayout web_content_l;
    private String loadUrl;

    HashMap<String, String> map;

    /**
     * Returns whatever StorageUtils stores under "user_id"; string concatenation inserts that
     * value as-is.
     */
    private String getUserID() {
        return StorageUtils.getUserLoginInfo(this, "user_id");
    }

    /**
     * With no params, the user id becomes the first or a further query parameter, depending on
     * whether url already has a '?'. Otherwise params is appended raw and no user id is added, so
     * callers must supply their own leading '&' when url already has a query. Example: "a/b"
     * becomes "a/b?user_id=42&webPage_ver=2.0&gpid=…&cver=…".
     */
    @Override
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

        // A '?' is always present at this point, so the fixed parameters can all start with '&'.
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&webPage_ver=2.0");
        urlBuilder.append("&gpid=" + CommonUtil.getMetaValue(PersonalWebViewActivity.this, "KONGAD_APPKEY"));
        urlBuilder.append("&cver=" + CommonUtil.getCverInfo(PersonalWebViewActivity.this));

        LogUtil.e("reader", "P-url : " + urlBuilder.toString());
        web_content_data.loadUrl(urlBuilder.toString());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
        web_content_l.setVisibility(View.VISIBLE);
        super.initWebSettings();
        loadUrl = getIntent().getStringExtra("url");
        LogUtil.e("PersonalWebViewActivity", "url:" + loadUrl);
        String title = getIntent().getStringExtra("title_name");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title_name)).setText(title);
        }
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "url" extra is required: when it is missing, loadUrl is null and url.contains throws
        // inside loadWebData.
        loadWebData(loadUrl, null);
        setJsListener();
    }

    void setJsListener() {
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.addJavascriptInterface(new JsListener(),
                "JsListener");
    }



}
