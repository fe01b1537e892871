/*
 * Drives the personal-center page. It reads stored login values to choose between a filled-in
 * header and a registration button, shows the nickname, user id and two currency balances, and
 * sends each row tap either to the login screen or to the matching activity. On every resume it
 * re-requests the user profile and the message list: the profile handler redraws the header, and
 * the message handler compares the fetched list with a cached copy to show a new-message count.
 * The avatar comes from a local file named after an MD5 of the user id, or is downloaded on a
 * worker thread and handed back through a Handler. onCreate must set mContext and isLogin before
 * onCreateView reads them.
 */
package com.renroro.app.reader.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.ConsumePageActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.RechargeRecordPageActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/*
 * 用户信息 面板
 */
public class PageFragmentPersonal extends Fragment implements
		View.OnClickListener {
	/**
	 * Only stored and returned through setmPager and getmPager; nothing in this class reads it.
	 */
	private ViewPager mPager;// viewpager
	/**
	 * Row views bound in initview; setOnlistener registers this fragment as their click listener,
	 * and onClick maps each id to its handler method.
	 */
	RelativeLayout onClick_Recharge_Event, onClick_Consume_Event,
			onClick_Feedback_Event, onClick_About_Event,onClick_Recharge_Record_Event;

	RelativeLayout msg_btn;

	/**
	 * Last parsed profile response, written by InitUserResponseHandler on each reply.
	 */
	private PersonalInfoResp mPersonalInfoResp;
	PersonalInfo mPersonalInfo;

	private TextView tvMsgCount;// 消息数
	private TextView info_nickname, info_userid, info_currency,
			info_currency_tv_zeng;
	private LinearLayout llCurrency;
	private ImageView ivCurrencyDes;
	private Button btnReg;
	/**
	 * Last parsed message-center reply, written by NotifyCenterResponseHandler.
	 */
	private MessageInfoResp mMessageInfoResp;
	/**
	 * Last parsed version-check reply, written by CheckUpdatesResponseHandler.
	 */
	private VerUpdateResp mVerUpdateResp;

	/**
	 * Built lazily by the first showCurrencyDesDialog call and reused for every later one.
	 */
	Dialog alertDialog;
	/**
	 * 提示币说明
	 */
	private TextView tvCurrencyDialog, tvCurrencyDesDialog, tvCurrency1Dialog,
			tvCurrencyDes1Dialog;

	/**
	 * Holds the stored "user_name" value, read in isLogin() next to temp_userid.
	 */
	private String temp_phonenumber;
	private String mobilenumber; // 用户登陆的手机号 号值
	private String user_name = ""; // 用户登陆的手机号名称值
	private String temp_userid = "";
	// 服务
	private DownloadService.DownloadBinder binder;
	/**
	 * Set from getActivity() in onCreate; every handler, intent and storage call below uses it, so
	 * none of them may run before onCreate.
	 */
	private Context mContext;
	/**
	 * True when a non-empty user_id is stored; set by isLogin() and also set to true after a
	 * successful profile reply.
	 */
	private boolean isLogin;
	ImageView ivPhoto;
	/**
	 * Base address for the avatar download; loadPhoto appends photoName plus ".jpg".
	 */
	String photoUrl = "http://reader.example/android2/usercenter/userheadimg/";
	// 头像名称
	String photoName = "";
	// 消息个数
	private int newMsgCount;
	/**
	 * 消息缓存Key
	 */
	private String msgCacheKey = "";
	private String userid = "";

	/**
	 * On connect the binder is cast to the download service binder and started at once; a
	 * disconnect changes nothing, so binder keeps its last value.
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

	/**
	 * 初始化 个人信息
	 */

	private void initPersonalInfo() {
		// Shows the user id and hides the registration button, the reverse of the logged-out
		// branch in onCreateView; runs at view creation and again after each successful profile
		// reply.
		info_userid.setVisibility(View.VISIBLE);
		btnReg.setVisibility(View.GONE);

		String nickName = StorageUtils.getUserLoginInfo(mContext,
				"nickname");
		// Falls back to the stored login name when no nickname is stored.
		if (TextUtils.isEmpty(nickName)) {
			info_nickname.setText(StorageUtils.getUserLoginInfo(mContext,
					"user_name"));
		} else {
			info_nickname.setText(nickName);
		}
		info_userid
				.setText("书友号："
						+ StorageUtils.getUserLoginInfo(mContext,
								"user_id"));
		info_currency.setText("书豆："
				+ StorageUtils.getUserLoginInfo(mContext,
						"maincurrency"));
		info_currency_tv_zeng.setText("赠豆："
				+ StorageUtils.getUserLoginInfo(mContext,
						"subcurrency"));
	}

	/**
	 * 登录初始化
	 */
	private void initServer() {
		// Uses the same response handler as updateUser, so a successful registration reply
		// refreshes the header the same way a profile reply does.
		RequestHttpClient.getInstance().initServer(
				new InitUserResponseHandler(mContext), mContext);
	}

	/**
	 * Binds every view field; it must run before setOnlistener and initPersonalInfo, which
	 * dereference these fields.
	 */
	private void initview(View view) {
		view.findViewById(R.id.rlHead).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 用户信息编辑
						onClick_infoEdit_Event();
					}
				});
		tvMsgCount = (TextView) view.findViewById(R.id.tvMsgCount);

		info_nickname = (TextView) view.findViewById(R.id.info_nickname);
		info_currency = (TextView) view.findViewById(R.id.info_currency);
		info_currency_tv_zeng = (TextView) view.findViewById(R.id.info_currency_tv_zeng);
		info_userid = (TextView) view.findViewById(R.id.info_userid);

		ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);

		btnReg = (Button) view.findViewById(R.id.btnReg);

		// Tapping a balance opens the currency explanation dialog, with "main" for the primary
		// balance and "sub" for the bonus balance.
		info_currency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCurrencyDesDialog("main");
			}
		});
		info_currency_tv_zeng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCurrencyDesDialog("sub");
			}
		});

		msg_btn = (RelativeLayout) view.findViewById(R.id.msg_btn);

		onClick_Recharge_Event = (RelativeLayout) view
				.findViewById(R.id.onClick_Recharge_Event);

		onClick_Consume_Event = (RelativeLayout) view
				.findViewById(R.id.onClick_Consume_Event);

		onClick_Feedback_Event = (RelativeLayout) view
				.findViewById(R.id.onClick_Feedback_Event);

		onClick_About_Event = (RelativeLayout) view
				.findViewById(R.id.onClick_About_Event);
		onClick_Recharge_Record_Event = (RelativeLayout) view
				.findViewById(R.id.onClick_Recharge_Record_Event);

	}

	/**
	 * 登录判断
	 */
	private void isLogin() {
		// Login state rests only on user_id being non-empty; the stored user name is cached but
		// does not affect isLogin.
		temp_userid = StorageUtils
				.getUserLoginInfo(mContext, "user_id");
		temp_phonenumber = StorageUtils.getUserLoginInfo(mContext,
				"user_name");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	private void setOnlistener() {
		btnReg.setOnClickListener(this);
		msg_btn.setOnClickListener(this);
		onClick_Recharge_Event.setOnClickListener(this);
		onClick_Consume_Event.setOnClickListener(this);
		onClick_Feedback_Event.setOnClickListener(this);
		onClick_About_Event.setOnClickListener(this);
		onClick_Recharge_Record_Event.setOnClickListener(this);
	}

	/**
	 * Reads the Serializable "personalInfo" extra from the host activity's intent, keeps it in
	 * mPersonalInfo and returns it.
	 */
	private PersonalInfo getBundleEs() {
		mPersonalInfo = (PersonalInfo) getActivity().getIntent().getExtras()
				.getSerializable("personalInfo");
		return mPersonalInfo;
	}

	public ViewPager getmPager() {
		return mPager;
	}

	/**
	 * The default rounded avatar is set first, so ivPhoto shows something while a download is
	 * still running.
	 */
	public void loadPhoto() {

		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo_flag);
		CommonUtil.toRoundCorner(b, 2);
		ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil
				.toRoundCorner(b, 2)));

		// The file name is the lowercase MD5 of "book_crop_" plus the user id; the local path and
		// the download URL both use it.
		photoName = Md5Util.getMD5Str(
				"book_crop_" + StorageUtils.getUserLoginInfo(getActivity(),
						"user_id")).toLowerCase();
		// An existing non-empty file is decoded and shown, an existing empty file keeps the
		// default, and a missing file starts a download.
		if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg")
				.exists()) {
			if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
					+ ".jpg").length() > 0) {

				ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil
						.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg"), 2)));

			} else {
				ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil
						.toRoundCorner(b, 2)));
			}
		} else {
			startDownPhoto(photoUrl + photoName + ".jpg");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Runs here because ivPhoto was bound in onCreateView, which comes before
		// onActivityCreated.
		loadPhoto();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Dispatches by view id; an id not listed here is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReg:
			onClick_Reg_Event();
			break;
		case R.id.msg_btn:
			onClick_Msg_Event();
			break;
		case R.id.onClick_Recharge_Event:
			onClick_Recharge_Event();
			break;
		case R.id.onClick_Recharge_Record_Event:
			onClick_Recharge_Record_Event();
			break;
		case R.id.onClick_Consume_Event:
			onClick_Consume_Event();
			break;
		case R.id.onClick_Feedback_Event:
			onClick_Feedback_Event();
			break;
		case R.id.onClick_About_Event:
			onClick_About_Event();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		isLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied against the
		// container.
		View v = inflater.inflate(R.layout.personal_info_layout, null);
		initview(v);
		if (isLogin) {
			initPersonalInfo();
		} else {
			info_userid.setVisibility(View.GONE);
			btnReg.setVisibility(View.VISIBLE);
		}
		setOnlistener();
		return v;
	}

	@Override
	public void onResume() {
		// Both requests run on every resume, so the header and the badge refresh after the user
		// returns from login, edit or notification screens.
		super.onResume();
		// 获取用户资料
		updateUser();
		// 更新消息数
		updateMsgCount();

	}

	public void onClick_About_Event() {
		
		Intent intent = new Intent(mContext, AboutActivity.class);
		startActivity(intent);
	}

	public void onClick_Binding_Event() {
		if (!isLogin || !temp_phonenumber.equalsIgnoreCase(temp_userid))
			return;
	}

	public void onClick_ChangeUser_Event() {
	}

	/**
	 * 检测更新
	 */
	public void onClick_CheckUpdates_Event() {
		// Version check for the "android" platform; the reply is handled by
		// CheckUpdatesResponseHandler.
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	/**
	 * Like the other account rows, a logged-out user is sent to the login screen instead of the
	 * target page.
	 */
	public void onClick_Consume_Event() {
		if (!isLogin) {
			Intent intent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ConsumePageActivity.class);
			mContext.startActivity(intent);
		}
	}

	public void onClick_Edit_Event() {
		if (!isLogin)
			return;

	}

	public void onClick_Feedback_Event() {
		
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		startActivity(intent);
	}

	public void onClick_Msg_Event() {
		if (!isLogin) {
			Intent intent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(intent);
		} else {
			// Clears the stored has_msg flag and hides the badge before opening the notification
			// center.
			upageMsgFlag();
			Intent intent = new Intent(mContext, NotificationCenterActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 消息显示恢复
	 */
	private void upageMsgFlag() {
		StorageUtils.setHasMsgInfo(mContext, "has_msg", false);
		tvMsgCount.setVisibility(View.GONE);
	}

	public void onClick_Recharge_Event() {
		if (!isLogin) {
			Intent intent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(intent);
		} else {
			// A null stored value becomes "", so the query never carries the text "null"; both
			// values are then Uri-encoded, so a name such as "a b" is sent as "a%20b".
			mobilenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");

			user_name = StorageUtils.getUserLoginInfo(mContext,
					"user_name") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext,
							"user_name");

			Intent intent = new Intent(mContext, RechargeWebViewActivity.class);
			intent.putExtra("url", "https://reader.example/android/charge/recharge.jsp"
					+ "?mobilenumber=" + Uri.encode(mobilenumber) + "&user_name="
					+ Uri.encode(user_name));

			// The recharge page gets its title from the my_recharge string resource.
			intent.putExtra("title_name",
					mContext.getString(R.string.my_recharge));
			startActivity(intent);
		}

	}

	public void onClick_Recharge_Record_Event() {
		if (!isLogin) {
			Intent intent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, RechargeRecordPageActivity.class);
			mContext.startActivity(intent);
		}
	}

	public void onClick_Reg_Event() {
		
		// The registration button sends the same init request as initServer and waits for
		// InitUserResponseHandler.
		initServer();

	}

	public void onClick_infoEdit_Event() {
		if (!isLogin) {
			Intent intent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, BookUserEditActivity.class);
			mContext.startActivity(intent);
		}
	}

	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler {
		public CheckUpdatesResponseHandler(Context context) {
			super(context);
		}

		public void onFailure(Throwable error, String content) {

			super.onFailure(error, content);
		}

		/**
		 * Parses the reply as the bean at beansList index 3; a null reply or any infocode other
		 * than "0000" only shows the check-update hint toast.
		 */
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mVerUpdateResp = (VerUpdateResp) parserGson(content, RequestManager.beansList.get(3));

			if (null == mVerUpdateResp
					|| TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					|| !"0000".equals(mVerUpdateResp
							.getInfocode())) {
				Toast.makeText(mContext, R.string.check_update_hint,
						Toast.LENGTH_SHORT).show();
				return;
			}
			VersionData mVersionData = mVerUpdateResp.mVersionData;
			// The version dialog opens only when the server's vernumber differs, ignoring case,
			// from the local version name: local "1.2" with server "1.3" opens it, while "1.2"
			// with "1.2" shows the toast.
			if (mVersionData != null
					&& !CommonUtil.getInstance().getVersionNameInfo()
							.equalsIgnoreCase(mVersionData.vernumber)) {
				BusinessUtil businessUtil = new BusinessUtil(mContext);
				businessUtil.showVerNoticeDialog(mVersionData);
			} else {
				Toast.makeText(mContext, R.string.check_update_hint,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 退出登录
	 */
	class LogoutDialog implements DialogsInterface {

		@Override
		public void dialogExit() {
		}
	}

	/**
	 * 用户登录response
	 */
	class InitUserResponseHandler extends CommonResponseHandler {
		public InitUserResponseHandler(Context context) {
			super(context);
		}

		public void onFailure(Throwable error, String content) {

			super.onFailure(error, content);
		}

		/**
		 * Parses as the bean at index 2; only infocode "0000" with a non-null info object
		 * publishes it to BookPersonalfActivity, marks the user logged in and redraws the header.
		 */
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));

			if (null != mPersonalInfoResp
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp
							.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					isLogin = true;
					initPersonalInfo();
				}

			} else {
				// An error code shows the server's message; a reply that could not be parsed at
				// all is dropped silently.
				if (null != mPersonalInfoResp) {

					Toast.makeText(mContext, mPersonalInfoResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	private void startDownPhoto(final String coverUrl) {
		// Created on the calling thread, which is the UI thread when called from loadPhoto, so
		// message 1 sets the avatar there instead of on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ivPhoto.setBackgroundDrawable(new BitmapDrawable(
							CommonUtil.toRoundCorner(BitmapFactory
									.decodeFile(StorageUtils.FILE_ROOT
											+ "/portrait/" + photoName
											+ ".jpg"), 2)));

					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				try {
					LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);
					try {
						InputStream is = new URL(coverUrl).openStream();
						BufferedOutputStream bos = null;
						File f = null;
						boolean written = false;
						try {
						// A stream that cannot be decoded ends the thread before any file is
						// created; the finally block still closes the streams.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if (bitmap == null) {
							return;
						}

						File destDir = new File(StorageUtils.FILE_ROOT
								+ "/portrait/");
						// mkdir creates only the last folder, so this step relies on FILE_ROOT
						// already existing.
						if (!destDir.exists()) {
							destDir.mkdir();
						}

						f = new File(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg");
						if (f.exists()) {
							f.deleteOnExit();
						} else {
							f.createNewFile();
						}

						bos = new BufferedOutputStream(
								new FileOutputStream(f));
						// The image is re-encoded as JPEG at quality 80 whatever format the server
						// sent.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						written = true;
						is.close();
						// Posted only after the file is flushed and closed, so the UI-thread
						// decode reads a complete file.
						handler.sendEmptyMessage(1);
						} finally {
							StorageUtils.closeQuietly(bos);
							StorageUtils.closeQuietly(is);
							// If any step after the file was created throws, the partial file is
							// deleted; otherwise a non-empty but broken file would pass
							// loadPhoto's length check and never be downloaded again.
							if (!written && f != null) {
								f.delete();
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 计算消息缓存Key并请求消息中心
	 */
	private void updateMsgCount() {
		// The key is computed before the request is sent so the response handler can look up the
		// cached message list with it.
		msgCacheKey = Md5Util.getMD5Str("http://reader.example/android2/usercenter/messagecenter.jsppersonal");
		RequestHttpClient.getInstance().notifyCenter(
				new NotifyCenterResponseHandler(mContext), mContext);
	}

	/**
	 * 获取用户资料
	 */
	private void updateUser() {
		// Requests the profile for the stored user_id; the reply goes to InitUserResponseHandler.
		RequestHttpClient.getInstance().getUserInfo(
				new InitUserResponseHandler(mContext),
				StorageUtils.getUserLoginInfo(mContext,
						"user_id"));
	}

	/**
	 * 消息中心response
	 */
	class NotifyCenterResponseHandler extends CommonResponseHandler {
		public NotifyCenterResponseHandler(Context context) {
			super(context);
		}

		public void onFailure(Throwable error, String content) {

			super.onFailure(error, content);
		}

		/**
		 * Parses as the bean at index 5; a null reply or an infocode other than "0000" returns
		 * without touching the badge.
		 */
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mMessageInfoResp = (MessageInfoResp) parserGson(content,
					RequestManager.beansList.get(5));

			if (null == mMessageInfoResp
					|| TextUtils.isEmpty(mMessageInfoResp.getInfocode())
					|| !"0000".equals(mMessageInfoResp
							.getInfocode())) {
				return;
			}
			List<MessageNewBean> messageInfoList = (List<MessageNewBean>) mMessageInfoResp.messageInfoList;

			// With no cache, every fetched message counts as new, so three messages show "3个新消息";
			// an empty or null list leaves the badge as it was.
			if (TextUtils.isEmpty(msgCacheKey)
					|| !PocketreadingApplication.mApp
							.isExistDataCache(msgCacheKey)) {
				// 无缓存
				// 提取
				if (messageInfoList != null && messageInfoList.size() > 0) {
					StorageUtils.setHasMsgInfo(mContext, "has_msg", true);
					// 消息总数
					newMsgCount = messageInfoList.size();
					if (newMsgCount > 0) {
						LogUtil.e("PageFragmentPersonal", "有新消息:"
								+ newMsgCount);
						tvMsgCount.setVisibility(View.VISIBLE);
						tvMsgCount.setText(newMsgCount + "个新消息");
					} else {
						LogUtil.e("PageFragmentPersonal", "无新消息");
						tvMsgCount.setVisibility(View.GONE);
					}
				}

			} else {
				// 获取缓存
				MessageInfoResp temp = (MessageInfoResp) PocketreadingApplication.mApp
						.readObject(msgCacheKey);
				List<MessageNewBean> cacheList = temp.messageInfoList;
				if (cacheList != null && cacheList.size() > 0) {
					if (messageInfoList != null && messageInfoList.size() > 0) {

						// 比较最新数据
						newMsgCount = 0;
						newMsgCount = CommonUtil.getDiffNum(cacheList,
								messageInfoList);
						if (newMsgCount > 0) {
							StorageUtils.setHasMsgInfo(mContext,
									"has_msg", true);
							LogUtil.e("PageFragmentPersonal", "有新消息:"
									+ newMsgCount);
							tvMsgCount.setVisibility(View.VISIBLE);
							tvMsgCount.setText(newMsgCount + "个新消息");
						} else {
							LogUtil.e("PageFragmentPersonal", "无新消息");
							tvMsgCount.setVisibility(View.GONE);
						}
					}

				}

			}

		}
	}

	/**
	 * Builds the dialog once, at 80% of the display width (1080 px gives 864), then shows the
	 * title and description pair for "main" or for "sub"; any other value keeps whatever pair was
	 * shown before, and show is skipped when the dialog is already visible.
	 */
	protected void showCurrencyDesDialog(String currency) {
		if (alertDialog == null) {
			alertDialog = new Dialog(getActivity(), R.style.alertDialog);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.currency_des_layout, null);
			tvCurrencyDialog = (TextView) view
					.findViewById(R.id.tvCurrencyDialog);
			tvCurrencyDesDialog = (TextView) view
					.findViewById(R.id.tvCurrencyDesDialog);
			tvCurrency1Dialog = (TextView) view
					.findViewById(R.id.tvCurrency1Dialog);
			tvCurrencyDes1Dialog = (TextView) view
					.findViewById(R.id.tvCurrencyDes1Dialog);
			view.findViewById(R.id.close).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View arg0) {
							// The close button dismisses only a dialog that exists and is showing.
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}
					});

			alertDialog.setContentView(view, new ViewGroup.LayoutParams(
					(int) (getActivity().getWindowManager().getDefaultDisplay()
							.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
			// Touching outside or pressing back also closes the dialog, since both cancel paths
			// are enabled.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setCancelable(true);
		}
		if ("main".equals(currency)) {
			tvCurrencyDialog.setVisibility(View.VISIBLE);
			tvCurrencyDesDialog.setVisibility(View.VISIBLE);
			tvCurrency1Dialog.setVisibility(View.GONE);
			tvCurrencyDes1Dialog.setVisibility(View.GONE);
		} else if ("sub".equals(currency)) {
			tvCurrencyDialog.setVisibility(View.GONE);
			tvCurrencyDesDialog.setVisibility(View.GONE);
			tvCurrency1Dialog.setVisibility(View.VISIBLE);
			tvCurrencyDes1Dialog.setVisibility(View.VISIBLE);
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}
	
	
}
