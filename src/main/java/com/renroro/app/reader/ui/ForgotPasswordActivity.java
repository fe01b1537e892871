/*
 * Lets the user recover a password with the bound phone number. A click checks that the number is
 * not empty and passes CommonUtil.isMobileNO, then sends it through
 * RequestHttpClient.forgotPassword. ForgotPasswordResponseHandler parses the reply: infocode
 * "0000" shows a success toast and closes the screen, while any other reply shows a failure toast
 * and keeps it open. The activity registers itself with AppManager on creation; the title bar's
 * left button closes it and the right one is hidden.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ForgotPasswordActivity extends SwipeBackActivity {
	public void BaseActivity() {
	}

	private Context mContext;
	private EditText forgot_password_input;
	/**
	 * Last parsed reply to the forgot-password request, set in onSuccess.
	 */
	private Resp mResp;

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.forgot_password_layout);
		forgot_password_input = (EditText) findViewById(R.id.forgot_password_input);
		Button forgot_password_btn = (Button) findViewById(R.id.forgot_password_btn);
		forgot_password_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and a malformed number each stop with their own toast before any
				// request is sent.
				if (TextUtils.isEmpty(forgot_password_input.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入已绑定的手机号", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!CommonUtil.isMobileNO(forgot_password_input
						.getText().toString())) {
					Toast.makeText(mContext, R.string.phonenumber_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				RequestHttpClient.getInstance().forgotPassword(
						new ForgotPasswordResponseHandler(mContext),
						forgot_password_input.getText().toString());
			}
		});

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText("找回密码");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	/**
	 * An inner class, so it can reach mContext and call finish on the activity; the base class
	 * also receives the context.
	 */
	class ForgotPasswordResponseHandler extends CommonResponseHandler {

		public ForgotPasswordResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtil.e("reader", response);
			// Parses the body into the type held by the first entry of RequestManager.beansList; a
			// null result, an empty infocode or any code other than "0000" counts as failure.
			mResp = parserGson(response, RequestManager.beansList.get(0));
			if (mResp == null || TextUtils.isEmpty(mResp.getInfocode()) || !"0000".equals(mResp.getInfocode())) {
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mContext, "密码已经短信形式发送到您的手机中，请耐心查收",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
