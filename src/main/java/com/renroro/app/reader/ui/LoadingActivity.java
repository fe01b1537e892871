/*
 * Shows a full-screen loading message taken from the "message" extra. While it is in the
 * foreground, a broadcast receiver waits for the loading-finish action and closes the screen when
 * it arrives. On destroy, it calls onDismiss on the LoadingDialog passed in the extras, if there
 * is one.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.view.LoadingDialog;

public class LoadingActivity extends Activity {
    private Context mContext;
    private TextView tips_loading_msg;
    private LoadingDialog mLoadingDialog;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_tips_loading);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);

        message = getIntent().getStringExtra("message");
        // Null when the caller passed no "LoadingDialog" extra; onDestroy checks for this.
        mLoadingDialog = getIntent().getParcelableExtra("LoadingDialog");
        tips_loading_msg.setText(message);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.onDismiss();
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered on each resume and unregistered in onStop.
        regitsterBroadCast();
        super.onResume();
    }

    private void regitsterBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kongzhong.reader.loading.finish");
        registerReceiver(messageBroadcast, intentFilter);
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws if the receiver is not registered, so that exception is
        // ignored.
        try {
            unregisterReceiver(messageBroadcast);
        } catch (Exception e) {
            // ignore
        }
        super.onStop();
    }

    private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.kongzhong.reader.loading.finish".equals(intent.getAction())) {
                finish();
            }
        }

    };

}
