/*
 * Login screen: it hides the register and forgot-password controls, checks the phone number and
 * password, and sends them through RequestHttpClient. On code "0000" with personal info it saves
 * the user's details, broadcasts a login-success action carrying the chapterPosition it was
 * started with, and finishes. When it is destroyed while BusinessUtil reports no login, it
 * broadcasts a cancel action instead.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class ShowDialogActivity extends Activity {

    private Context context;
    /**
     * Read from the intent with default 1 and passed back unchanged in the success broadcast.
     */
    private int chapterPosition;
    private PersonalInfoResp mPersonalInfoResp;
    private PersonalInfo mPersonalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so the shared activity list includes this screen.
        AppManager.getAppManager().addActivity(this);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);
        showLoginDialog();
        chapterPosition = getIntent().getIntExtra("chapterPosition", 1);
    }
    
    @Override
    protected void onDestroy() {
    	// Sent on any destroy without a login, including the user backing out, so listeners
    	// waiting on this screen learn that login did not happen.
    	if (!BusinessUtil.isLogin(context)) {
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.login.cancle");
			context.sendBroadcast(intent);
		}
    	super.onDestroy();
    }

    public void showLoginDialog() {
        ((Button) findViewById(R.id.reg_btn)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.forget_btn)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.log_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only input that passes every check is sent; checkInputInfo has already shown a
                // toast for the first failure.
                if (checkInputInfo()) {
                    login(((EditText) findViewById(R.id.zhanghao_input)).getText().toString() + "",
                            ((EditText) findViewById(R.id.mima_input)).getText().toString());
                }
            }
        });
    }

    /**
     * 验证输入是否合法
     */
    private boolean checkInputInfo() {
        // Checks run in order: empty phone, phone format, empty password. The first failure shows
        // its toast and returns false, so at most one message appears per tap.
        if (TextUtils.isEmpty(((EditText) findViewById(R.id.zhanghao_input)).getText().toString())) {
            Toast.makeText(context, R.string.phonenumber_null,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtil.isMobileNO(((EditText) findViewById(R.id.zhanghao_input)).getText().toString())) {
            Toast.makeText(context, R.string.phonenumber_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(((EditText) findViewById(R.id.mima_input)).getText().toString())) {
            Toast.makeText(context, R.string.password_null,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login(String username, String password) {
        RequestHttpClient.getInstance().
                login(new LoginResponseHandler(context), username, password, context);
    }

    class LoginResponseHandler extends CommonResponseHandler {

        public LoginResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);

            LogUtil.e("reader", content);
            // The target class is taken from entry 2 of RequestManager.beansList, and the result
            // is cast to PersonalInfoResp.
            mPersonalInfoResp = (PersonalInfoResp) super.parserGson(content,
                    RequestManager.beansList.get(2));

            if (mPersonalInfoResp != null
                    && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
                    && "0000".equals(mPersonalInfoResp.getInfocode())) {//成功
                mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
                // With code "0000" but no personal info, no toast is shown, nothing is broadcast
                // and the screen stays open.
                if (mPersonalInfo != null) {
                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                    setPersonalInfo(mPersonalInfo);
                    Intent intent = new Intent();
        			intent.putExtra("chapterPosition", chapterPosition);
        			intent.setAction("com.kongzhong.reader.login.success");
        			context.sendBroadcast(intent);
                    finish();
                }
            } else {
                Toast.makeText(context, R.string.login_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The phone number is taken from the input field, not from the response. The currency values
     * are stored through the application context, and the other values through this activity.
     */
    private void setPersonalInfo(PersonalInfo info) {
        BookPersonalfActivity.setPersonalInfo(info);
        StorageUtils.setUserLoginInfo(context, "user_phoneNumber", ((EditText) findViewById(R.id.zhanghao_input)).getText().toString());
        StorageUtils.setUserLoginInfo(context, "user_name", info.nickname);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_currency", info.currency);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "maincurrency", info.maincurrency);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "subcurrency", info.subcurrency);
        StorageUtils.setUserLoginInfo(context, "user_image_path", info.head_img_path);
    }

}
