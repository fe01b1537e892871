/*
 * Binds a phone number to the stored user account through two server requests. onCreate builds the
 * screen from stored login info and wires the clicks. The code button validates the phone field,
 * starts a 60-step countdown and requests a code for that number. The submit button validates all
 * fields before sending the number, password, nickname and code. Each request reports back through
 * its own inner handler, which stores the parsed reply in the activity's fields; a successful bind
 * hands the returned profile to BookPersonalfActivity and finishes with result code 40.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookRegActivity extends SwipeBackActivity implements View.OnClickListener{

	private Context context = null;
	private EditText zhanghao_input;
	private EditText yanzhengma_input;
	private EditText nicheng_input;
	private EditText mima_input;
	private EditText mima_cog_input;
	private CountDownButton yanzhengma_btn;
	/**
	 * Filled in initview from stored login info, becoming an empty string when nothing is stored
	 * under the key.
	 */
	private String  user_phonenumber = "" ;
	private TextView id_tv;
	private Button reg_btn;
	private String user_name;
	/**
	 * These three hold the latest replies parsed by the inner handlers, not user input.
	 */
	private Resp mResp;
	private PersonalInfo mPersonalInfo;
	private PersonalInfoResp mPersonalInfoResp;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.reg_layout);
		// initview must run first, because setOnlistener attaches listeners to buttons that
		// initview looks up.
		initview();
    	setOnlistener();
		
	}
	
	
	private void setOnlistener() {
		yanzhengma_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		// The button stays disabled while the countdown ticks and is enabled again when it
		// finishes, so another code cannot be requested until the count ends.
		yanzhengma_btn.setOnCountDownListener(new CountDownButton.OnCountDownListener() {

            //倒计时完毕
            @Override
            public void onFinish() {
            	yanzhengma_btn.setEnabled(true);
            }

            //倒计时中
            @Override
            public void onTick() {
            	yanzhengma_btn.setEnabled(false);
            }
        });
	}


	private void initview() {
		yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);
		yanzhengma_btn.setTextContent("获取验证码");
		reg_btn = (Button) findViewById(R.id.reg_btn);
		// Each stored value is read twice, and null becomes an empty string, so the concatenation
		// below never appends the text null.
		String  user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? "" :
			StorageUtils.getUserLoginInfo(context, "user_id");
		user_name = StorageUtils.getUserLoginInfo(context, "user_name") == null ?"":StorageUtils.getUserLoginInfo(context, "user_name");
		user_phonenumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ?"":StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
		id_tv = (TextView) findViewById(R.id.id_tv);
		// Appends the id to the label text the layout provides instead of replacing it.
		id_tv.setText(id_tv.getText().toString() + user_id);
		zhanghao_input = (EditText)findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText)findViewById(R.id.yanzhengma_input);
		nicheng_input = (EditText)findViewById(R.id.nicheng_input);
		mima_input = (EditText)findViewById(R.id.mima_input);
		mima_cog_input = (EditText)findViewById(R.id.mima_cog_input);
		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			
            @Override
            public void onClick(View v) {
                    finish();
            }
		});
		
		((TextView) findViewById(R.id.title_edit)).setText("绑定手机");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	/**
	 * The code and phone number are validated and the password must match its confirmation;
	 * nickname and password are otherwise sent as entered.
	 */
	private  boolean checkInputInfo() {
		zhanghao_input = (EditText)findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText)findViewById(R.id.yanzhengma_input);
		nicheng_input = (EditText)findViewById(R.id.nicheng_input);
		mima_input = (EditText)findViewById(R.id.mima_input);
		// 验证输入信息
		if(TextUtils.isEmpty(yanzhengma_input.getText().toString())){
			Toast.makeText(context, R.string.verificationCode_null, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!mima_input.getText().toString().equals(mima_cog_input.getText().toString())){
			Toast.makeText(context, "请确认二次密码一致", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return checkPhoneNumber();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzhengma_btn:
			// The countdown starts before the request is sent, so the button is locked even if the
			// request later fails.
			if(checkPhoneNumber()){
				yanzhengma_btn.setCount(60);
                yanzhengma_btn.countDown();
                getVerificationCode();
			}
			
			break;
		case R.id.reg_btn:
			if(checkInputInfo()){
				bindUserServer(zhanghao_input.getText().toString(), mima_input.getText().toString(),
						nicheng_input.getText().toString(), yanzhengma_input.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private boolean checkPhoneNumber() {
		boolean flag = false;
		// An empty field gets its own message, separate from a malformed number; only input that
		// passes CommonUtil.isMobileNO returns true.
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(context, "请输入绑定手机号", Toast.LENGTH_SHORT).show();
		}
		else if (!CommonUtil.isMobileNO(zhanghao_input.getText().toString())) {
			Toast.makeText(context, R.string.phonenumber_error, Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	private void getVerificationCode() {
		// Sends only the phone field, and the reply arrives in VerifResponseHandler.
		RequestHttpClient.getInstance().getVerificationCode(new VerifResponseHandler(context), 
				zhanghao_input.getText().toString());
	}
	
	
	class VerifResponseHandler extends CommonResponseHandler {

		public VerifResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String messages) {
			super.onFailure(error, messages);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Parses with the bean type at index 1 of RequestManager.beansList; a null result or
			// any infocode other than "0000" shows the error toast.
			mResp = parserGson(content,
					RequestManager.beansList.get(1));
			if (mResp != null && !TextUtils.isEmpty(mResp.getInfocode())
					&& "0000".equals(mResp.getInfocode())) {
				Toast.makeText(context, R.string.request_verificationCode, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.request_verificationCode_error, Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	private void bindUserServer(String user_phonenumber_input, String user_psw, String nick_name, String verficationCode) {
		// BindResponseHandler closes this loading dialog on both failure and success.
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		// The client call takes the code before the password, unlike the parameter order of this
		// method.
		RequestHttpClient.getInstance().bindUserServer(new BindResponseHandler(context), context, user_phonenumber_input, verficationCode, user_psw, nick_name);
	}
	
	
	class BindResponseHandler extends CommonResponseHandler {

		public BindResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String messages) {
			// Closes the dialog opened in bindUserServer before the base handler runs.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, messages);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			 CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// The cast relies on the bean type at index 2 parsing into a PersonalInfoResp.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				// If the reply succeeds but has no profile, the success toast still shows, but the
				// screen stays open and no result is set.
				if(null != mPersonalInfo){
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					// 返回绑定的手机号
					Intent intent = new Intent();
					// The returned extra is the user_name from the reply, not the number typed
					// into the field.
					intent.putExtra("bindtel", mPersonalInfo.user_name);
					setResult(40, intent);
					finish();
				}
			} else if(null != mPersonalInfoResp){
				Toast.makeText(context, mPersonalInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Wraps the profile as a Serializable under the key personalInfo.
	 */
	private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("personalInfo", mPersonalInfo);
		return bundle;
	}
}
