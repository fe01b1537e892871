/*
 * Lets the logged-in user change their nickname. onCreate loads the stored user_id and nickname
 * into fields and the input box, and wires a clear button whose visibility follows whether the box
 * holds text. Tapping confirm runs checkInputInfo, and only if that passes does editUserServer
 * show a loading dialog and send the trimmed name to the server. The nested handler parses the
 * reply. On info code "0000" with a non-null PersonalInfo, it hands the record to
 * BookPersonalfActivity, returns the new nickname with result code 20 and closes the screen; other
 * parsed replies show the server's message.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookUserNicknameEditActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private SwipeBackLayout mSwipeBackLayout;
	// 确定按钮
	private Button edit_btn;
	private ImageView nicheng_del_btn;
	private Context context;
	private EditText nicheng_input;
	/**
	 * Holds the nickname stored at login; checkInputInfo compares the new input against it, so
	 * initview must set it first, replacing a missing stored value with "".
	 */
	private String nickname = "";
	private TextView id_tv;
	private String user_id;
	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;
	private CountDownButton yanzhengma_btn; // 获取验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.edit_nickname_layout);
		initview();
		setOnlistener();
	}

	private void initview() {
		nicheng_del_btn = (ImageView) findViewById(R.id.nicheng_del_btn);
		nicheng_del_btn.setVisibility(View.GONE);
		edit_btn = (Button) findViewById(R.id.edit_btn);
		// Each stored value is read twice, once for the null test; null becomes "" so later equals
		// calls and the request never receive null.
		user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "user_id");
		nickname = StorageUtils.getUserLoginInfo(context, "nickname") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "nickname");
		nicheng_input = (EditText) findViewById(R.id.nicheng_input);
		if (!TextUtils.isEmpty(nickname)) {
			// The text watcher is attached only afterwards in setOnlistener, so this setText does
			// not fire it and the clear button's visibility has to be set by hand below.
			nicheng_input.setText("" + nickname);
		}
		// A whitespace-only stored nickname still fills the box but leaves the clear button hidden
		// until the user edits the text.
		if (nickname != null && !"".equals(nickname.trim())) {
			nicheng_del_btn.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_edit);
		title_tv.setText("修改昵称");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener() {
		edit_btn.setOnClickListener(this);
		nicheng_del_btn.setOnClickListener(this);
		nicheng_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence miswho, int start,
					int before, int count) {
				// Any character, spaces included, shows the clear button; only an empty box hides
				// it.
				if (!TextUtils.isEmpty(miswho.toString())) {
					nicheng_del_btn.setVisibility(View.VISIBLE);
				} else {
					nicheng_del_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence miswho, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable miswho) {
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nicheng_del_btn:
			// Setting empty text fires onTextChanged, which hides the clear button again.
			nicheng_input.setText("");
			break;
		case R.id.edit_btn:
			if(checkInputInfo()){
				editUserServer();
			}
			break;
		}
	}

	/**
	 * 重置密码的点击事件
	 */
	public void onClick_UpdateMima_Event() {

	}

	/**
	 * 检查输入内容
	 */
	private boolean checkInputInfo() {
		// Checks run in order: empty, unchanged, then length. The empty test uses untrimmed text,
		// so "   " passes it but trims to length 0 and fails the length check; with stored
		// "reader01", input " reader01 " trims equal and gets the not-changed toast.
		nicheng_input = (EditText) findViewById(R.id.nicheng_input);
		if (TextUtils.isEmpty(nicheng_input.getText().toString())) {
			Toast.makeText(context, R.string.nickname_null, Toast.LENGTH_SHORT)
					.show();
			nicheng_input.requestFocus();
			return false;
		} else if(nickname.equals(nicheng_input.getText().toString().trim())) {
			Toast.makeText(context, R.string.nickname_not_change, Toast.LENGTH_SHORT).show();
			nicheng_input.requestFocus();
			return false;
		} else if (nicheng_input.getText().toString().trim().length() < 4 || nicheng_input.getText().toString().trim().length() > 16) {
			Toast.makeText(context, R.string.nickname_not_format, Toast.LENGTH_SHORT).show();
			nicheng_input.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 编辑用户信息
	 */
	private void editUserServer() {
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		RequestHttpClient http = RequestHttpClient.getInstance();
		// Only the user id and the trimmed nickname are filled; the last three arguments are sent
		// as empty strings.
		http.upDateUserInfo(new UpDateResponseHandler(context),
				user_id, nicheng_input
						.getText().toString().trim(), "", "", "");
	}

	/**
	 * Wraps the record in a new Bundle under the key "personalInfo", which requires PersonalInfo
	 * to be Serializable.
	 */
	private Bundle setPersonalInfoBundle(PersonalInfo personalInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("personalInfo", personalInfo);
		return bundle;
	}

	/**
	 * 更新用户信息
	 */
	class UpDateResponseHandler extends CommonResponseHandler {

		public UpDateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable arg0, String arg1) {
			// The loading dialog is dismissed before the base handler processes the failure.
			CommonUtil.getInstance().dismissLoadingDialog();

			super.onFailure(arg0, arg1);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// Deserialises the reply with the class stored at index 2 of RequestManager.beansList
			// and casts it to PersonalInfoResp.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {

				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				// 将个人信息值传递给个人信息Activity
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					Intent intent = new Intent();
					intent.putExtra("nickname", mPersonalInfo.nickname);
					// Result code 20 carries the server's nickname under the "nickname" extra
					// before the screen finishes.
					setResult(20, intent);
					finish();
				}
			} else {
				// A reply that fails to parse to an object shows nothing at all.
				if (mPersonalInfoResp != null) {
					Toast.makeText(BookUserNicknameEditActivity.this.context, mPersonalInfoResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
