/*
 * Changes the logged-in user's password after the user enters a verification code requested from
 * the server for a phone number. initview binds the views and fills in stored login details, and
 * setOnlistener wires both buttons to onClick, which validates input before calling
 * RequestHttpClient. Replies arrive in the two inner handler classes. Each handler parses the
 * reply, checks its infocode and shows a toast. After a successful change, the returned
 * PersonalInfo goes to BookPersonalfActivity and the activity finishes. The loading dialog opened
 * before the update request is closed on both the success and failure paths.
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
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class UpdatePasswordActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * This activity itself, used as the context for toasts and response handlers.
	 */
	private Context context;
	private Resp mResp;
	private PersonalInfoResp mPersonalInfoResp;
	private EditText userid_input,zhanghao_input,yanzhengma_input,mima_input,mima_cog_input;
	private PersonalInfo mPersonalInfo;
	private Button reg_btn;
	private CountDownButton yanzhengma_btn;
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Empty when no user id is stored; it is shown in the id field and sent as-is with the update
	 * request.
	 */
	private String user_id = "";
	/**
	 * Holds the stored "user_name" value, while user_phonenumber holds "user_phoneNumber";
	 * initview compares them to decide whether to prefill the phone field.
	 */
	private String userPhoneNum;
	private String user_phonenumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in AppManager's activity list.
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.update_password_layout);
		initview();
		setOnlistener();
	}
   
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: code, password,
	 * confirmation, match, then phone number. For example, a filled code with passwords "abc" and
	 * "abd" stops at the mismatch toast before the phone check. mima_cog_input is assigned only in
	 * initview, so initview must run first.
	 */
	private boolean checkInputInfo() {
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
		mima_input = (EditText) findViewById(R.id.mima_input);
		if (TextUtils.isEmpty(yanzhengma_input.getText().toString())) {
			Toast.makeText(context, R.string.verificationCode_null, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(mima_input.getText().toString())) {
			Toast.makeText(context, R.string.password_null, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(mima_cog_input.getText().toString())) {
			Toast.makeText(context, "请填写确认密码", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!mima_cog_input.getText().toString().equals(mima_input.getText().toString())) {
			Toast.makeText(context, "请确认二次密码一致", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if(!checkPhoneNumber()){
			return false;
		}
		
		return true;
	}

	/**
	 * Rejects an empty field or one that CommonUtil.isMobileNO refuses, showing a toast and moving
	 * focus back to the phone field.
	 */
	private boolean checkPhoneNumber(){
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(context, "请输入绑定手机号", Toast.LENGTH_SHORT)
			.show();
			zhanghao_input.requestFocus();
			return false;
		}
		if(!CommonUtil.isMobileNO(zhanghao_input.getText().toString())){
			Toast.makeText(context, R.string.phonenumber_error, Toast.LENGTH_SHORT)
			.show();
			zhanghao_input.requestFocus();
	        return false;
		}
		return true;
	}
	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// Sends the phone field's current text, and VerifResponseHandler handles the reply.
		RequestHttpClient.getInstance().getVerificationCode(
				new VerifResponseHandler(context),
				zhanghao_input.getText().toString());
	}
	private void initview() {
		yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);
		yanzhengma_btn.setTextContent("获取验证码");
		reg_btn = (Button) findViewById(R.id.reg_btn);
		// The stored value is read twice so that a missing entry becomes "" instead of null.
		user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_id");
		
		userid_input = (EditText)findViewById(R.id.userid_input);
		userid_input.setText(""+user_id);
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
		mima_input = (EditText) findViewById(R.id.mima_input);
		mima_cog_input = (EditText) findViewById(R.id.mima_cog_input);
		userPhoneNum = StorageUtils.getUserLoginInfo(context, "user_name") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_name");
		
		user_phonenumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
		// The phone field is prefilled with the stored user name only when it differs from the
		// stored phone number; when both are equal, including both empty, the field stays blank.
		if(!user_phonenumber.equals(userPhoneNum)){
			zhanghao_input.setText(""+userPhoneNum);
		}
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText("修改密码");
		findViewById(R.id.title_right).setVisibility(View.GONE);
		
	}

	private void setOnlistener() {
		yanzhengma_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		// The button is disabled on every tick and enabled again when the countdown ends, so no
		// new code can be requested mid-countdown.
		yanzhengma_btn.setOnCountDownListener(new CountDownButton.OnCountDownListener() {
			@Override
			public void onTick() {
				yanzhengma_btn.setEnabled(false);
			}

			@Override
			public void onFinish() {
				yanzhengma_btn.setEnabled(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzhengma_btn:
			// The 60-step countdown starts before the request is sent, and only if the phone check
			// passes.
			if (checkPhoneNumber()) {
				yanzhengma_btn.setCount(60);
				yanzhengma_btn.countDown();
				getVerificationCode();
			}

			break;
		case R.id.reg_btn:
			// On valid input, the phone number, new password and code are read again from the
			// fields and sent.
			if (checkInputInfo()) {
				updateUserPasswordServer(zhanghao_input.getText().toString(),mima_input.getText().toString(),yanzhengma_input.getText().toString());
			}

			break;

		default:
			break;

		}
	}
	/**
	 * 修改用户密码服务器接口
	 */
	private void updateUserPasswordServer(String phone,String newpassword,String getyanzhengma) {
		// Shows a loading dialog that UpDateResponseHandler closes on both success and failure;
		// the second argument to upDateUserInfo is sent as an empty string.
		CommonUtil.getInstance().showLoadingDialog("请求中", this,null);
		RequestHttpClient.getInstance().upDateUserInfo(
				new UpDateResponseHandler(context),
					user_id,"",phone,getyanzhengma,newpassword);
	}
	
	/**
	 * 获取验证码回調函數
	 */
	class VerifResponseHandler extends CommonResponseHandler {
		public VerifResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Parses with the bean type at index 1 of RequestManager.beansList. An infocode of
			// "0000" means the code was sent; anything else, including a failed parse, shows the
			// error toast.
			mResp = (Resp) super.parserGson(content,
					RequestManager.beansList.get(1));
			if (mResp != null
					&& !TextUtils.isEmpty(mResp.getInfocode())
					&& "0000".equals(mResp.getInfocode())) {
				Toast.makeText(context, R.string.request_verificationCode,
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context,
						R.string.request_verificationCode_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 修改用户密码回調函數
	 */
	class UpDateResponseHandler extends CommonResponseHandler {
		public UpDateResponseHandler(Context m) {
			super(m);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Closes the loading dialog before the shared failure handling runs.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// Parses with the bean type at index 2 of RequestManager.beansList; success needs
			// infocode "0000".
			mPersonalInfoResp = (PersonalInfoResp) super.parserGson(content,
					RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
			
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				// The screen closes only when the reply carries personal info; otherwise the
				// success toast shows and the user stays on this screen.
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					finish();
				}
			} else {
				// A reply that failed to parse shows no toast here.
				if(mPersonalInfoResp!=null){
					Toast.makeText(context, mPersonalInfoResp.getMsg(),
						Toast.LENGTH_SHORT).show();
				}
				
			}

		}

	}

	/**
	 * Wraps the given info as a Serializable under the key "personalInfo".
	 */
	private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("personalInfo", mPersonalInfo);
		return mBundle;
	}
}
