/*
 * A broadcast receiver that can fetch the user's profile from the server and hand it to the
 * personal-center screen. initServer starts a worker thread, which calls
 * RequestHttpClient.initServer with an InitUserResponseHandler. On success, that handler parses
 * the reply and stores it in the receiver's mPersonalInfoResp and mPersonalInfo fields. When the
 * reply's infocode is "0000" and no user is logged in, it passes the profile to
 * BookPersonalfActivity.
 */
package com.renroro.app.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;

/** 
 * 网络状态变化广播接收器
 */
public class ConnectNetChangeBroadCast extends BroadcastReceiver {

    /**
     * This context goes to both the request and the handler, which later uses it for the login
     * check.
     */
    private Context mContext;
    private PersonalInfoResp mPersonalInfoResp;
    PersonalInfo mPersonalInfo;
    BusinessUtil mBusinessUtil;
    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
    /**
     * The request runs on a new thread, so the network call does not block the thread that calls
     * this method.
     */
    private void initServer() {
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                RequestHttpClient.getInstance().initServer(
                        new InitUserResponseHandler(mContext), mContext);
            }
        });
        thread.start();
    }
    
    /**
     * This is a non-static inner class, so its callbacks write straight into the enclosing
     * receiver's fields.
     */
    class InitUserResponseHandler extends CommonResponseHandler {

        public InitUserResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            
            super.onFailure(error, content);
            
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            LogUtil.e("reader", result);

            // The JSON is parsed with the type at index 2 of RequestManager.beansList, and the
            // cast expects that entry to describe PersonalInfoResp.
            mPersonalInfoResp = (PersonalInfoResp) parserGson(result,
                    RequestManager.beansList.get(2));
            // The profile is used only when the info code is exactly "0000". A null response or
            // any other code leaves mPersonalInfo unchanged.
            if(mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) && "0000".equals(mPersonalInfoResp.getInfocode())) {
                mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
                // The profile is pushed to the activity only when BusinessUtil.isLogin reports no
                // logged-in user. Otherwise it stays only in the field.
                if(mPersonalInfo != null && !BusinessUtil.isLogin(mContext)) {
                    LogUtil.e("setPersonalInfo", "setPersonalInfo");
                    BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
                }
            }

        }

    }

}
