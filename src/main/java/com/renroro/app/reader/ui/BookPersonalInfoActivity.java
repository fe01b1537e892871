/*
 * Shows the signed-in reader's name and balance and routes the account actions, as a child screen
 * inside BookPersonalfActivity's container. On create it reads the stored login info to set
 * isLogin and fills the labels. Each onResume asks the server for the user's info; on a "0000"
 * reply, InitUserResponseHandler writes the profile back to storage and refreshes the labels. The
 * account handlers swap the host to the login screen when isLogin is false. Otherwise they open a
 * child screen or a web page whose query carries the stored phone number, user name or user id.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class BookPersonalInfoActivity extends Activity implements
		View.OnClickListener {
	private PersonalInfoResp mPersonalInfoResp;
	private Context mContext;

	private TextView info_nickname;
	private TextView info_currency;
	private TextView info_currency_tv;
	private String userid = "";
	private String user_name = "";
	private String mobilenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the window is built
		// translucent and full screen.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.personal_info_layout);
		initview();
		setOnlistener();
		// This must run before the check below, because the isLogin field starts as false.
		isLogin();
		if(isLogin)
			initPersonalInfo();
	}

	private void initview() {
		// These are the host's static views, which the host looks up in its own onCreate before it
		// starts this child, so they are set by now.
		BookPersonalfActivity.llTitleBack.setVisibility(View.INVISIBLE);
		info_nickname = (TextView) findViewById(R.id.info_nickname);
		info_currency = (TextView) findViewById(R.id.info_currency);
		BookPersonalfActivity.title_bar_id.setVisibility(View.GONE);
	}

	private void initPersonalInfo() {
		String nickname = StorageUtils.getUserLoginInfo(mContext, "nickname");
		// TextUtils.isEmpty also treats a missing (null) nickname as empty, so the stored
		// user_name is shown instead.
		if (TextUtils.isEmpty(nickname)) {
			info_nickname.setText(StorageUtils.getUserLoginInfo(mContext,
					"user_name"));
		} else {
			info_nickname.setText(nickname);
		}
		info_currency.setText(StorageUtils.getUserLoginInfo(mContext,
				"user_currency"));
		// this label is never looked up in initview
		if (info_currency_tv != null) {
			info_currency_tv.setVisibility(View.VISIBLE);
		}
	}

	private void setOnlistener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate on first start, so the server copy refreshes storage
		// and the labels each time the screen comes back.
		updateUser();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		v.getId();
	}

	// 修改相关信息
	public void onClick_Edit_Event(View view) {
		// When not signed in, the host's container is switched to the login screen rather than
		// starting a separate activity.
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			BookPersonalfActivity.loadChild(BookUserEditActivity.class,
					BookPersonalInfoActivity.this, null);
		}
	}


	// 绑定手机号
	public void onClick_Binding_Event(View view) {
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			// user_name is read into temp_phonenumber. When it equals user_id, ignoring case
			// (user_id "1024", user_name "1024"), the registration screen opens; any other value
			// opens the bind-phone screen.
			temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
			temp_phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_name");
			if(temp_phonenumber.equalsIgnoreCase(temp_userid)){
				BookPersonalfActivity.loadChild(BookRegActivity.class,
						BookPersonalInfoActivity.this, null);
			}else{
				BookPersonalfActivity.loadChild(BindPhonedActivity.class,BookPersonalInfoActivity.this, null);
			}
		}
		
	}

	/**
	 * 充值
	 * 
	 * @param view
	 */
	public void onClick_Recharge_Event(View view) {
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			// A missing value becomes "" so that string concatenation does not put the text "null"
			// into the query.
			mobilenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber") == null ? "" : StorageUtils
					.getUserLoginInfo(mContext, "user_phoneNumber");
			user_name = StorageUtils.getUserLoginInfo(mContext, "user_name") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_name");
			Intent intent = new Intent(mContext,
					RechargeWebViewActivity.class);
			// Unlike the account child screens, the web pages start as normal activities outside
			// the host's container.
			intent.putExtra("url", "http://reader.shop.example/android/charge/recharge.jsp"
					+ "?mobilenumber=" + mobilenumber + "&" + "user_name="
					+ user_name);
			intent.putExtra("title_name", mContext
					.getString(R.string.my_recharge));
			startActivity(intent);
		}
	}

	/**
	 * 消费记录
	 * 
	 * @param view
	 */
	public void onClick_Consume_Event(View view) {
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			// Same null-to-empty rule as the recharge page, so the query reads "userid=" with no
			// value when no id is stored.
			userid = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_id");
			Intent intent = new Intent(mContext, PersonalWebViewActivity.class);
			intent.putExtra("url", "http://reader.shop.example/android/new/orderflow.jsp"
					+ "?userid=" + userid);
			intent.putExtra("title_name", "消费记录");
			startActivity(intent);
		}
	}

	/**
	 * 充值记录
	 * 
	 * @param view
	 */
	public void onClick_Recharge_Record_Event(View view) {
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			userid = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_id");
			Intent intent = new Intent(mContext, PersonalWebViewActivity.class);
			intent.putExtra("url", "http://reader.shop.example/android/new/chargerecord.jsp"
					+ "?userid=" + userid);
			intent.putExtra("title_name", "充值记录");
			startActivity(intent);
		}
	}

	/**
	 * 购买记录
	 * 
	 * @param view
	 */
	public void onClick_Buy_Event(View view) {
		if (!isLogin) {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		} else {
			mobilenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber") == null ? "" : StorageUtils
							.getUserLoginInfo(mContext, "user_phoneNumber");
			Intent intent = new Intent(mContext, PersonalWebViewActivity.class);
			intent.putExtra("url", "http://reader.shop.example/android/new/mybuy.jsp"
					+ "?mobilenumber=" + mobilenumber);
			intent.putExtra("title_name", mContext.getString(R.string.my_buy));
			startActivity(intent);
		}
	}

	/**
	 * 检查更新
	 * 
	 * @param view
	 */
	public void onClick_CheckUpdates_Event(View view) {
		// The reply is handled asynchronously by CheckUpdatesResponseHandler, which either shows
		// the update dialog or a hint toast.
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext, "android");

	}

	/**
	 * 意见反馈
	 * 
	 * @param view
	 */
	public void onClick_Feedback_Event(View view) {
		Intent feedbackIntent = new Intent(mContext, FeedbackActivity.class);
		startActivity(feedbackIntent);

	}

	/**
	 * 关于程序
	 * 
	 * @param view
	 */
	public void onClick_About_Event(View view) {
		Intent aboutIntent = new Intent(mContext, AboutActivity.class);
		startActivity(aboutIntent);

	}

	/**
	 * 切换账号
	 * 
	 * @param view
	 */
	public void onClick_ChangeUser_Event(View view) {
		// Only the login screen is shown here; the stored login info is left untouched until a new
		// profile is saved.
		BookPersonalfActivity.loadChild(BookLoginActivity.class,
				BookPersonalInfoActivity.this, null);
	}



	/**
	 * When the dialog's exit action fires, the host shows the login screen, the same as the
	 * signed-out branches.
	 */
	class LogoutDialog implements DialogsInterface {

		@Override
		public void dialogExit() {
			BookPersonalfActivity.loadChild(BookLoginActivity.class,
					BookPersonalInfoActivity.this, null);
		}
	}
	
	private boolean isLogin;
	private String temp_userid = "";
	private String temp_phonenumber;
	/**
	 * Signed in means only that a non-empty user_id is stored. The call also caches user_id and
	 * user_name in the temp fields.
	 */
	private void isLogin() {
		temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
		temp_phonenumber=StorageUtils.getUserLoginInfo(mContext, "user_name");
		if (!TextUtils.isEmpty(temp_userid )) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}
	/**
	 * Handles the user-info reply that updateUser requests on each resume.
	 */
	class InitUserResponseHandler extends CommonResponseHandler {
		public InitUserResponseHandler(Context mContext) {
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
			// The cast needs entry 2 of RequestManager.beansList to be the type that parses into
			// PersonalInfoResp.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));
			// Only "0000" counts as success. Any other code shows the server's message, and a
			// reply that does not parse shows nothing.
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					// Storage is written first, because initPersonalInfo reads the nickname and
					// currency back from storage, not from this object.
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					isLogin = true;
					initPersonalInfo();
				}
			} else if (mPersonalInfoResp != null) {
				Toast.makeText(mContext, mPersonalInfoResp.getMsg(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}
	private DownloadService.DownloadBinder binder;
	/**
	 * On connection, the binder is kept in the field and its start is called straight away.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			binder.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	class CheckUpdatesResponseHandler extends CommonResponseHandler {
		public CheckUpdatesResponseHandler(Context mContext) {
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
			// Entry 3 of RequestManager.beansList must parse into VerUpdateResp for this cast to
			// hold.
			mVerUpdateResp = (VerUpdateResp) parserGson(content,
					RequestManager.beansList.get(3));
			if (mVerUpdateResp != null
					&& !TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					&& "0000".equals(mVerUpdateResp.getInfocode())) {

				VersionData mVersionData = mVerUpdateResp.mVersionData;
				// Versions are compared as strings, not ordered. Installed "1.2" and server "1.3"
				// show the notice dialog, and so would any other mismatch; an equal version shows
				// the hint toast.
				if (mVersionData != null
						&& !CommonUtil
								.getInstance()
								.getVersionNameInfo()
								.equalsIgnoreCase(
										mVersionData.vernumber)) {
					BusinessUtil businessUtil = new BusinessUtil(
							mContext);
					businessUtil.showVerNoticeDialog(mVersionData);
				} else {
					Toast.makeText(mContext, R.string.check_update_hint,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// A failed or unparsable reply shows the same hint toast as when the version is
				// unchanged.
				Toast.makeText(mContext, R.string.check_update_hint,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private VerUpdateResp mVerUpdateResp;
	PersonalInfo mPersonalInfo;

	/**
	 * Expects the starting intent to carry extras with a serializable "personalInfo" entry, and
	 * caches it in mPersonalInfo.
	 */
	private PersonalInfo getBundleEs() {
		mPersonalInfo = (PersonalInfo) this.getIntent().getExtras()
				.getSerializable("personalInfo");
		return mPersonalInfo;
	}

	private void updateUser() {
		// Sends the stored user_id as it is, so the request goes out even when no one is signed
		// in.
		RequestHttpClient.getInstance().getUserInfo(
				new InitUserResponseHandler(mContext),
				StorageUtils.getUserLoginInfo(mContext, "user_id"));
	}
}
