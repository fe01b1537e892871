/*
 * Login screen that checks that the account and password fields are filled, then sends them
 * through RequestHttpClient while a loading dialog is shown, and handles the reply in
 * LoginResponseHandler. On a reply with info code 0000 and personal data, the data is handed to
 * BookPersonalfActivity and the screen finishes with result code 30 and a reLogin extra set to
 * true. Otherwise the server message, if any, is shown as a toast.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookLoginActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context mContext;
	CountDownButton btn;
	private Button reg_btn;
	private EditText zhanghao_input;
	private EditText mima_input;
	private TextView forget_btn;
	private Button log_btn;
	private SwipeBackLayout mSwipeBackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.login_layout);
		initview();
		setOnlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.hideSoftInput(this);
	}

	private void initview() {
		reg_btn = (Button) findViewById(R.id.reg_btn);
		// The register button is hidden; setOnlistener still attaches this activity as its
		// listener, but onClick has no case for it, so a click on it does nothing.
		reg_btn.setVisibility(View.GONE);
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		mima_input = (EditText) findViewById(R.id.mima_input);
		forget_btn = (TextView) findViewById(R.id.forget_btn);
		forget_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		log_btn = (Button) findViewById(R.id.log_btn);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView)findViewById(R.id.title_edit)).setText("登录");
		((findViewById(R.id.title_right))).setVisibility(View.GONE);
	}

	private void setOnlistener() {
		forget_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		log_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn:
			startActivity(new Intent(mContext, ForgotPasswordActivity.class));
			break;
		case R.id.log_btn:
			// The request is sent only when both fields are non-empty; checkInputInfo shows the
			// toast for the first empty one.
			if(checkInputInfo()){
				login(String.valueOf(zhanghao_input.getText().toString()),
						mima_input.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;

	class LoginResponseHandler extends CommonResponseHandler {

		public LoginResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Closes the dialog opened in login before the base handler deals with the failure.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", arg0);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(arg0,
					RequestManager.beansList.get(2));
			// Only info code 0000 counts as success. A reply that does not parse, lacks a code or
			// carries another code stops here, with the server message shown when the reply
			// parsed.
			if (mPersonalInfoResp == null
					|| TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					|| !"0000".equals(mPersonalInfoResp.getInfocode())) {
				if (mPersonalInfoResp != null) {
					Toast.makeText(mContext, mPersonalInfoResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
			// A successful reply without personal data leaves the screen open and shows no
			// message.
			if (mPersonalInfo != null) {
				BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
				Intent mIntent = new Intent();
				mIntent.putExtra("reLogin", true);
				setResult(30, mIntent);
				finish();
			}
		}
	}

	/**
	 * The loading dialog opened here is closed by LoginResponseHandler in both onSuccess and
	 * onFailure.
	 */
	private void login(String telnum, String password) {
		CommonUtil.getInstance().showLoadingDialog("请求中", this,
				null);
		RequestHttpClient.getInstance().login(
				new LoginResponseHandler(mContext), telnum, password,
				mContext);
	}

	/**
	 * The account is checked before the password, so with both fields empty only the phone number
	 * toast appears.
	 */
	private boolean checkInputInfo() {
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(mContext, R.string.phonenumber_null, Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(mima_input.getText().toString())) {
			Toast.makeText(mContext, R.string.password_null, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private Bundle setPersonalInfoBundle(PersonalInfo info) {
		Bundle b = new Bundle();
		b.putSerializable("personalInfo", info);
		return b;
	}
}
