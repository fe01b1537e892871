/*
 * Acts as an invisible hop opened from a push notification: it reads a type code and a URL from
 * its intent, acts on the type, sends a push report and finishes at once. Type 1 opens the URL
 * with a VIEW intent. Type 2 hands the URL to the home screen, either by launching
 * HomeFramentActivity or, if that activity is already the base of the top task, by broadcasting
 * it. Type 3 only launches the home screen. Any other type goes straight to the report.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.LogUtil;

import java.util.List;

public class PollActivity extends Activity {
    private Context mContext;

    /**
     * Looks only at the most recent task and checks whether its base activity's component string
     * contains the home class name. A null or empty task list counts as not running.
     */
    private boolean isHomeActivityRuning() {
        ActivityManager mActManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        getPackageName();
        List<ActivityManager.RunningTaskInfo> rtlist = mActManager.getRunningTasks(1);
        if (rtlist == null || rtlist.size() <= 0) {
            return false;
        }
        return rtlist.get(0).baseActivity.toString().contains("com.renroro.app.reader.fragment.HomeFramentActivity");
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // Intents are started from the application context rather than from this activity, which
        // finishes at the end of onCreate.
        Context context = getApplicationContext();
        requestWindowFeature(1);
        // The key "nofifyType" must match the sender's spelling exactly. The default of -1 matches
        // no case, so only the report is sent.
        int nofifyType = getIntent().getIntExtra("nofifyType", -1);
        String notifyUrl = getIntent().getStringExtra("notifyUrl");
        switch (nofifyType) {
            case 1:
                Uri uri = Uri.parse(notifyUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setFlags(268435456);
                context.startActivity(intent);
                break;
            case 2:
                // The home screen is reached one of two ways: if it is not on top, a fresh launch
                // carries the URL as an extra; if it is, the same extras go out in a broadcast.
                if (!isHomeActivityRuning()) {
                    Intent intent2 = new Intent("android.intent.action.MAIN");
                    intent2.addCategory("android.intent.category.LAUNCHER");
                    intent2.setClass(this, HomeFramentActivity.class);
                    intent2.setFlags(270532608);
                    intent2.putExtra("isNotify", true);
                    intent2.putExtra("notifyUrl", notifyUrl);
                    context.startActivity(intent2);
                    break;
                } else {
                    Intent intent3 = new Intent();
                    // A running home screen gets isNotify and notifyUrl only through this
                    // broadcast action, so its receiver must use the same action string.
                    intent3.setAction("com.kongzhong.reader.poll");
                    intent3.putExtra("isNotify", true);
                    intent3.putExtra("notifyUrl", notifyUrl);
                    context.sendBroadcast(intent3);
                    LogUtil.e("reader", "isHomeActivityRuning-");
                    break;
                }
            // Unlike type 2, this launch carries no notifyUrl.
            case 3:
                Intent intent4 = new Intent("android.intent.action.MAIN");
                intent4.addCategory("android.intent.category.LAUNCHER");
                intent4.setClass(this, HomeFramentActivity.class);
                intent4.setFlags(270532608);
                intent4.putExtra("isNotify", true);
                context.startActivity(intent4);
                break;
        }
        // The report is sent for every type, including unknown ones, before the activity closes.
        RequestHttpClient.getInstance().sendPushReport(new CommonResponseHandler(context), context);
        finish();
    }
}
