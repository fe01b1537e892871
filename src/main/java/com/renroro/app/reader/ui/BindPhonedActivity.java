/*
 * Screen for binding a phone number. It shows the stored user id and name with the phone field
 * locked, and its count-down button opens BookRegActivity for a result. When that activity returns
 * result code 40, the "bindtel" extra is written into the phone field. The inner response handler
 * parses a personal-info reply. On infocode "0000" it passes the info to BookPersonalfActivity and
 * loads BookUserEditActivity.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 绑定手机
 */
public class BindPhonedActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/** 手机号 */
	private EditText zhanghao_input;
	/** 用户id号 */
	private EditText userid_input;
	/** 验证吗获取 */
	private CountDownButton yanzhengma_btn;

	private Context context;
	private String user_id;
	private String user_name = "";
	private String user_phonenumber;
	private TextView zhanghao_tv;

	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;

	/**
	 * 检测注册输入的格式
	 */
	private boolean checkPhoneNumber() {
		// Empty input gets its own message, and anything else goes through CommonUtil.isMobileNO.
		// Either failure shows a toast and returns false.
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(context, "请输入绑定手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!CommonUtil.isMobileNO(zhanghao_input.getText().toString())) {
			Toast.makeText(context, R.string.phonenumber_error,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 获取验证码
	 */
	private void bindPhonenumber() {

		// onActivityResult does not check request code 300; it reacts to the result code only.
		startActivityForResult(new Intent(this, BookRegActivity.class),
				300);
	}

	private void initview() {
		yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);

		// Each stored value is read twice and replaced by "" when missing, so the fields never
		// show "null".
		user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "user_id");
		user_name = StorageUtils.getUserLoginInfo(context, "user_name") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "user_name");
		String user_type = StorageUtils.getUserLoginInfo(context, "user_type") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "user_type");

		zhanghao_tv = (TextView) findViewById(R.id.zhanghao2_tv);

		// For any other user_type the label keeps its layout text.
		if ("2".equals(user_type)) {
			zhanghao_tv.setText("已绑定手机");
		}

		userid_input = (EditText) findViewById(R.id.userid_input);
		userid_input.setText("" + user_id);
		
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		zhanghao_input.setText("" + user_name);
		// Disabled so the number can only arrive through the result from BookRegActivity.
		zhanghao_input.setEnabled(false);
		// 设置整个标题栏
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title = (TextView) findViewById(R.id.title_edit);

		title.setText("绑定手机");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener() {
		yanzhengma_btn.setOnClickListener(this);
		yanzhengma_btn
				.setOnCountDownListener(new CountDownButton.OnCountDownListener() {

					@Override
					public void onTick() {
						// The button stays disabled for every tick of the count-down and is
						// enabled again in onFinish.
						yanzhengma_btn.setEnabled(false);
					}

					@Override
					public void onFinish() {
						yanzhengma_btn.setEnabled(true);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String phonenumber = "";
		// Only result code 40 is handled, and it expects extras holding "bindtel"; other results
		// leave the field unchanged.
		if (40 == resultCode) {
			Bundle bundle = data.getExtras();
			phonenumber = bundle.getString("bindtel");
			zhanghao_input.setText("" + phonenumber);
			zhanghao_input.setEnabled(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps the info as a Serializable under "personalInfo" for the next screen.
	 */
	private Bundle setPersonalInfoBundle(PersonalInfo personalInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("personalInfo", personalInfo);
		return bundle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzhengma_btn:
			bindPhonenumber();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.bind_phone_layout);
		initview();
		setOnlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.hideSoftInput(this);
	}

	class UpDateResponseHandler extends CommonResponseHandler {

		public UpDateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// On failure the loading dialog is dismissed before the base handler runs; on success,
			// after it.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();

			LogUtil.e("reader", content);
			// The reply is parsed with the third entry of RequestManager.beansList as the target
			// type.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));

			// A null response and an infocode other than "0000" both skip navigation. Only a
			// parsed response with another code shows its message.
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp
							.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					BookPersonalfActivity.loadChild(BookUserEditActivity.class,
							BindPhonedActivity.this,
							setPersonalInfoBundle(mPersonalInfo));
				}
			} else if (mPersonalInfoResp != null) {
				Toast.makeText(context, mPersonalInfoResp.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
