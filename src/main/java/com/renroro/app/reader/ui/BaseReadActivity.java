/*
 * Keeps a server session in step with whether the app is in the foreground, using the shared
 * PocketreadingApplication.isActive flag. onResume sends a login again on a background thread when
 * the flag is false, then sets it. onStop sends a logout on a background thread and clears the
 * flag once no process of this package is in the foreground. Requests added through executeRequest
 * are tagged with the activity and cancelled in onStop.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.List;

public class BaseReadActivity extends Activity implements View.OnClickListener {
    /**
     * Gives "" when no user id is stored, so the login and logout calls receive "" rather than
     * null.
     */
    private String getUserId_2() {
        return StorageUtils.getUserLoginInfo(this, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(this, "user_id");
    }

    private void userLoginResume() {
        RequestHttpClient.getInstance().loginAgain(new CommonResponseHandler(BaseReadActivity.this), BaseReadActivity.this, getUserId_2());
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The flag is set right after the thread starts, so another resume before the login
        // finishes does not send a second one.
        if (!PocketreadingApplication.isActive) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    userLoginResume();
                }
            }).start();
            PocketreadingApplication.isActive = true;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Tagging with this activity lets onStop cancel these requests.
     */
    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, this);
    }

    /**
     * 判断Android App是否在前台运行
     */
    public boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestHttpClient.getInstance().userLogout(new CommonResponseHandler(BaseReadActivity.this), BaseReadActivity.this, getUserId_2());
                }
            }).start();
            PocketreadingApplication.isActive = false;
        }
        RequestManager.cancelAll(this);
    }
}
