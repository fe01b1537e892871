/*
 * Builds and sends the reader app's HTTP POST requests through one shared asynchronous client with
 * a 10-second timeout. Each public method creates a fresh RequestParams, copies in the shared
 * entries from RequestManager.paramsHash via setReqCommonParams, adds its own fields, then posts
 * to a fixed endpoint and returns without waiting. Many requests add the same trio: the stored
 * login user id, the value CommonUtil.getMetaValue reads for KONGAD_APPKEY as gpid, and
 * CommonUtil.getCverInfo as cver. Results reach the caller's CommonResponseHandler later; only
 * readerRecord supplies its own handler instead. Callers reach the methods through the single
 * object from getInstance.
 */
package com.renroro.app.reader.http;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class RequestHttpClient {

	public static final String LOG_TAG = "SipCallHttpClient";

	/**
	 * Single shared instance, created on the first getInstance call. The class holds only static
	 * state, so every method works the same whichever instance it is called on.
	 */
	private static RequestHttpClient instance;

	// Each request gets a context of its own under the client's, so requests sent at the same time don't share httpclient's connection.
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built on a parent falls back to the shared context for lookups,
			// while attributes set during this request stay in the child and are dropped with it.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private RequestHttpClient() {

	}

	static {
		// Runs once when the class loads, before any request method can use the client; 10000 is
		// in milliseconds, giving each request 10 seconds to connect and to wait on the socket.
		client.setTimeout(10000);
	}

	/**
	 * Returns the shared instance, creating it on the first call; later calls return the same
	 * object.
	 */
	public static RequestHttpClient getInstance() {
		if (instance == null) {
			instance = new RequestHttpClient();
		}
		return instance;
	}

	/**
	 * Requests the details of one book. cc is added only when PocketreadingApplication.cc is
	 * non-empty; TextUtils.isEmpty treats null as empty, so a missing value leaves the field out
	 * instead of sending a blank one.
	 */
	public void getBookInfoHome(CommonResponseHandler commonResponeHandler,Context ctx,String bookId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("bookId", bookId);
		
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		if(!TextUtils.isEmpty(PocketreadingApplication.cc)){
			params.put("cc", PocketreadingApplication.cc);
		}
		LogUtil.e("getBookInfoHome", "request---cc:"+PocketreadingApplication.cc);
		// The user id is read from stored login info at call time, not passed in, so it reflects
		// whoever is logged in when the request is built.
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		
		client.post("http://reader.bookapp.example/android2/book/getBookDetail.jsp?", params, commonResponeHandler);

	}

	/**
	 * This method and the list requests down to getBookSpecialListHome send the same fields
	 * (common params, userId, gpid, cver from ctx) and differ only in endpoint, apart from the
	 * extra ids some of them add.
	 */
	public void getBookCateoryHome(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getCategoryList.jsp", params, commonResponeHandler);

	}

	public void getBookCateoryHotLable(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getCategoryRotateLable.jsp", params, commonResponeHandler);

	}

	/**
	 * Same fields as the other list requests, plus the channelId to load, which is also logged.
	 */
	public void getBookChannelHome(CommonResponseHandler commonResponeHandler,Context ctx,String channelId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("channelId", channelId);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		LogUtil.e("reader", "channelId :"+channelId);
		client.post("http://reader.bookapp.example/android2/book/getChannelData.jsp?", params, commonResponeHandler);

	}

	public void getBookSpriceHome(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getSpecialPriceBook.jsp", params, commonResponeHandler);

	}

	public void getBookBoutique(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getBookStoreBoutique.jsp", params, commonResponeHandler);

	}

	public void getBookStoreHome(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getBookStore.jsp", params, commonResponeHandler);

	}

	public void getBookSpecialListHome(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId",StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getSpecialList.jsp", params, commonResponeHandler);

	}

	/**
	 * Like the special-list request, but narrowed to the one specialId passed in.
	 */
	public void getBookSpecialInfo(CommonResponseHandler commonResponeHandler,Context ctx,String specialId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("specialId", specialId);
		params.put("userId", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		
		client.post("http://reader.bookapp.example/android2/book/getSpecialBookList.jsp?", params, commonResponeHandler);

	}

	/**
	 * Sends only the common params and the search text; unlike the catalogue requests it carries
	 * no user id, gpid or cver.
	 */
	public void searchBook(CommonResponseHandler commonResponeHandler,
			String searchBookKey) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("search", searchBookKey);
		client.post("http://reader.bookapp.example/android/book/search_list.jsp?", params, commonResponeHandler);

	}

	/**
	 * Uses the caller-supplied userId under the lowercase key userid, not the stored login id the
	 * catalogue requests read.
	 */
	public void getSplashImg(CommonResponseHandler commonResponeHandler,Context ctx,String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userId);
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		client.post("http://reader.bookapp.example/android2/book/getAppStartData.jsp", params, commonResponeHandler);

	}

	/**
	 * The search field is sent present but blank, so the request carries only the common params
	 * and an empty search value.
	 */
	public void searchBookKey(CommonResponseHandler commonResponeHandler) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("search", "");
		client.post("http://reader.bookapp.example/android/book/searchWord.jsp", params, commonResponeHandler);

	}

	/**
	 * Charge request for a book or chapter download. With no Context argument, user_key is read
	 * through PocketreadingApplication.mApp and gpid/cver through
	 * PocketreadingApplication.getContext(). The userId argument goes out as mobilenumber, and
	 * discount is sent as 1 on every call.
	 */
	public void bookDownLoad(CommonResponseHandler commonResponeHandler,
			String userId, String bookId, String chapId,String type,String downloadtype) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("user_key",StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key"));
		params.put("mobilenumber", userId);
		params.put("gpid", CommonUtil.getMetaValue(PocketreadingApplication.getContext() ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(PocketreadingApplication.getContext()));
		params.put("bookId", bookId);
		params.put("chapId", chapId);
		params.put("type", type);
		params.put("downloadtype", downloadtype);
		params.put("discount", "1");
		LogUtil.e("reader", "HttpRequestUrl.BOOK_DOWNLOAD_URL : http://reader.bookapp.example/android/charge/bookcharge.jsp?");
		client.post("http://reader.bookapp.example/android/charge/bookcharge.jsp?", params,
				commonResponeHandler);

	}
	/**
	 * Same shape as bookDownLoad but sends autoBuy in place of type, adds cc only when it is
	 * non-empty, and sends no gpid or cver.
	 */
	public void vippay(CommonResponseHandler commonResponeHandler,
			String userId, String bookId,String chpId, String autoBuy,String downloadtype) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("user_key",StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key"));
		params.put("mobilenumber", userId);
		if(!TextUtils.isEmpty(PocketreadingApplication.cc)){
			params.put("cc", PocketreadingApplication.cc);
		}
		params.put("bookId", bookId);
		params.put("chapId", chpId);
		params.put("autoBuy", autoBuy);
		params.put("discount", "1");
		params.put("downloadtype", downloadtype);
		client.post("http://reader.bookapp.example/android/charge/vippay.jsp?", params,
				commonResponeHandler);

	}
	/**
	 * Sends the phone number as mobilenumber; reg, bindUserServer and upDateUserInfo send a code
	 * back under the key verificationcode.
	 */
	public void getVerificationCode(CommonResponseHandler commonResponeHandler,
			String ttelephone) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", ttelephone);
		client.post("http://reader.bookapp.example/android/registeredUser/verificationCode.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * ctx is used only to read the device IMEI, sent alongside the phone number, code, password
	 * and nickname.
	 */
	public void bindUserServer(CommonResponseHandler commonResponeHandler,Context ctx,
			String phoneNumber, String verificationCode, String password,
			String userName) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("imei", CommonUtil.getImeiInfo(ctx));
		params.put("mobilenumber", phoneNumber);
		params.put("verificationcode", verificationCode);
		params.put("password", password);
		params.put("nickname", userName);

		client.post("http://reader.bookapp.example/android/registeredUser/connectreg.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * userLogout and loginAgain send the same single userid field and differ only in endpoint. The
	 * log line after post runs as soon as the request is queued, before any response.
	 */
	public void userLogout(CommonResponseHandler commonResponeHandler,Context ctx, String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userId);
		client.post("http://reader.bookapp.example/android/login/logout.jsp?", params,
				commonResponeHandler);
		LogUtil.e("reader", "params :"+params.toString());
	}
	public void loginAgain(CommonResponseHandler commonResponeHandler,Context ctx, String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userId);
		client.post("http://reader.bookapp.example/android/login/login_again.jsp?", params,
				commonResponeHandler);
		LogUtil.e("reader", "params :"+params.toString());
	}
	/**
	 * Sends the suggestion under content and the phone under mobilenumber; myfeedback below posts
	 * elsewhere and uses userId and suggestContent instead.
	 */
	public void feedback(CommonResponseHandler commonResponeHandler, String phone,
			String suggestContent,String versionnumber,String mobiletype, String imei) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", phone);
		params.put("content", suggestContent);
		params.put("versionnumber", versionnumber);
		params.put("mobiletype", mobiletype);
		params.put("imei", imei);
		client.post("http://reader.bookapp.example/android/feedback/feedback.jsp?", params,
				commonResponeHandler);

	}
	public void myfeedback(CommonResponseHandler commonResponeHandler, String userid,String suggestContent,String versionnumber,String mobiletype, String imei) {
			RequestParams params = new RequestParams();
			setReqCommonParams(params);
			params.put("userId", userid);
			params.put("suggestContent", suggestContent);
			params.put("versionnumber", versionnumber);
			params.put("mobiletype", mobiletype);
			params.put("imei", imei);
			// gpid is read through the application object because this method takes no Context.
			params.put("gpid", CommonUtil.getMetaValue(PocketreadingApplication.mApp ,"KONGAD_APPKEY"));
			client.post("http://reader.bookapp.example/android2/feedback/addfeedback.jsp?", params,
					commonResponeHandler);
			
	}
	/**
	 * Fetches the feedback replies for userId; only the common params and userId are sent.
	 */
	public void myfeedbackanswer(CommonResponseHandler commonResponeHandler, String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId", userId);
		client.post("http://reader.bookapp.example/android2/feedback/feedbacklist.jsp?", params,
				commonResponeHandler);
		
	}
	/**
	 * This endpoint takes the KONGAD_APPKEY value as channel_id and the client version as
	 * ver_number, the names it uses in place of gpid and cver.
	 */
	public void notifyMessage(CommonResponseHandler commonResponeHandler,Context ctx) {
			RequestParams params = new RequestParams();
			setReqCommonParams(params);
			params.put("channel_id", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
			params.put("ver_number", CommonUtil.getCverInfo(ctx));
			params.put("os_type", "android");
			client.post("http://reader.bookapp.example/android/feedback/feedmessage.jsp?", params,
					commonResponeHandler);
	}

	/**
	 * Registration sends phone, password, nickname and code but no device fields, unlike login and
	 * initServer.
	 */
	public void reg(CommonResponseHandler commonResponeHandler, String phoneNumber,
			String password, String userNickname,
			String verificationCode) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", phoneNumber);
		params.put("password", password);
		params.put("nickname", userNickname);
		params.put("verificationcode", verificationCode);
		client.post("http://reader.bookapp.example/android/registeredUser/registered.jsp?", params, commonResponeHandler);

	}
	/**
	 * The test key is sent twice: once in the URL query string and once as a body param.
	 */
	public void test(CommonResponseHandler commonResponeHandler) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		String key = "test";
		String value = "test";
		params.put(key, value);
		client.post("http://reader.bookapp.example/android/login/testjson.jsp?test=test", params, commonResponeHandler);
	}
	/**
	 * Posts to a separate host and port rather than the reader backend, with the credentials given
	 * as arguments.
	 */
	public void testNetSdk(CommonResponseHandler commonResponeHandler,String authenticationUserName,String authenticationPassword) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("authenticationUserName", authenticationUserName);
		params.put("authenticationPassword", authenticationPassword);
		client.post("http://203.0.113.47:8082/NetBill/skey/create", params, commonResponeHandler);

	}

	/**
	 * Sends a device description: cver, IMEI, phone model as ua, and os as the text android
	 * followed by CommonUtil.getsdkVer(). The KONGAD_APPKEY value goes out twice, as channel_id
	 * and as gpid.
	 */
	public void initServer(CommonResponseHandler commonResponeHandler, Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("channel_id", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("imei", CommonUtil.getImeiInfo(ctx));
		params.put("ua", CommonUtil.getPhoneTypeInfo());
		params.put("os", "android"+CommonUtil.getsdkVer());
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		LogUtil.e("reader", params.toString());
		client.post("http://reader.bookapp.example/android/registeredUser/defaultreg.jsp?", params, commonResponeHandler);
	}

	/**
	 * Sends the same device fields as initServer apart from channel_id, plus the credentials;
	 * userId is sent as mobilenumber.
	 */
	public void login(CommonResponseHandler commonResponeHandler, String userId,
			String password,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", userId);
		params.put("password", password);
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("imei", CommonUtil.getImeiInfo(ctx));
		params.put("ua", CommonUtil.getPhoneTypeInfo());
		params.put("os", "android"+CommonUtil.getsdkVer());
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		
		
		

		client.post("http://reader.bookapp.example/android/login/connectlogin.jsp?", params, commonResponeHandler);

	}

	/**
	 * Sends every editable field on each call, including the verification code and password.
	 */
	public void upDateUserInfo(CommonResponseHandler commonResponeHandler,String userId,
			String userNickname, String phoneNumber, String verificationCode,
			String password) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userId);
		params.put("mobilenumber", phoneNumber);
		params.put("verificationcode", verificationCode);
		params.put("password", password);
		params.put("nickname", userNickname);
		client.post("http://reader.bookapp.example/android/registeredUser/edituser.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * Sends only the phone number as mobilenumber.
	 */
	public void forgotPassword(CommonResponseHandler commonResponeHandler,
			String phone) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", phone);
		client.post("http://reader.bookapp.example/android/login/forgotPassword.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * Looks up a user by userid; no device or version fields are added.
	 */
	public void getUserInfo(CommonResponseHandler commonResponeHandler, String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userId);
		client.post("http://reader.bookapp.example/android/registeredUser/queryuser.jsp?", params,
				commonResponeHandler);

	}
	/**
	 * The key here is camel-case userId, while getUserInfo above uses userid; each endpoint reads
	 * its own spelling.
	 */
	public void getEditorList(CommonResponseHandler commonResponeHandler, String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId", userId);
		client.post("http://reader.bookapp.example/android2/usercenter/editorlist.jsp?", params,
				commonResponeHandler);
	}
	/**
	 * The editor to list is sent under editorId.
	 */
	public void getEditorRecommentList(CommonResponseHandler commonResponeHandler, String editoridByLogin) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("editorId", editoridByLogin);
		client.post("http://reader.bookapp.example/android2/usercenter/editordetaillist.jsp?", params,
				commonResponeHandler);
	}
	/**
	 * Message-center request with the usual trio read from ctx; the whole params object is logged
	 * before sending.
	 */
	public void notifyCenter(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("cver",CommonUtil.getCverInfo(ctx));
		params.put("gpid",CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		LogUtil.e("reader", "notifyCenter-params :"+params);
		client.post("http://reader.bookapp.example/android2/usercenter/messagecenter.jsp", params,
				commonResponeHandler);
	}
	
	/**
	 * The versionCode argument is sent under the key os_type, not under a version key.
	 */
	public void checkUpdate(CommonResponseHandler commonResponeHandler,Context ctx, String versionCode) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("os_type", versionCode);
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		client.post("http://reader.bookapp.example/android/feedback/feedversion.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * userId goes out as mobilenumber, as in the charge requests, together with the bookId to
	 * check.
	 */
	public void checkChapterUpdate(CommonResponseHandler commonResponeHandler,String bookId ,String userId) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("mobilenumber", userId);
		params.put("bookId", bookId);
		client.post("http://reader.bookapp.example/android/book/downloadupdate.jsp?", params,
				commonResponeHandler);

	}

	/**
	 * Copies every entry of RequestManager.paramsHash into params. Each request method calls this
	 * right after creating params, so a key it puts afterwards with the same name overwrites the
	 * shared value, and changes to paramsHash show up in the next request built.
	 */
	public void setReqCommonParams(RequestParams params) {
		for (String key : RequestManager.paramsHash.keySet()) {
			String value = RequestManager.paramsHash.get(key);
			params.put(key, value);
		}
	}
	/**
	 * ctx is not read; only the common params and os_type are sent.
	 */
	public void getPreferentialInfo(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("os_type", "android");
		client.post("http://reader.bookapp.example/android/book/discount.jsp", params, commonResponeHandler);
	}
	/**
	 * Polls for push messages about the comma-free or listed bookIds as one string, flagged
	 * isPush=1, with poll_time from CommonUtil.testnowTime(ctx).
	 */
	public void getPushMessage(CommonResponseHandler commonResponeHandler,String bookIds ,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("isPush", "1");
		params.put("userid", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("os_type", "android");
		params.put("bookIds", bookIds);
		CommonUtil.getInstance();
		params.put("poll_time", CommonUtil.testnowTime(ctx));
		LogUtil.e("reader", "params :http://reader.bookapp.example/android/pushmessage/pushmessage.jsp?"+params);
		client.post("http://reader.bookapp.example/android/pushmessage/pushmessage.jsp?", params, commonResponeHandler);
	}
	/**
	 * Sends the same fields as checkBookIsReward and differs only in endpoint; gpid and cver come
	 * from the application context since no Context is passed.
	 */
	public void checkBookIsPromotion(CommonResponseHandler commonResponeHandler,String userId,String bookId ) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("bookId", bookId);
		params.put("userId", userId);
		params.put("gpid", CommonUtil.getMetaValue(PocketreadingApplication.getContext() ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(PocketreadingApplication.getContext()));
		client.post("http://reader.bookapp.example/android2/book/getIsLimitFree.jsp", params, commonResponeHandler);
	}
	/**
	 * Sends the usual trio plus os_type with no payload of its own; the params are logged first.
	 */
	public void sendPushReport(CommonResponseHandler commonResponeHandler,Context ctx) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("os_type", "android");
		LogUtil.e("reader", "Report-params :"+params);
		client.post("http://reader.bookapp.example/android/pushmessage/pushreport.jsp?", params,commonResponeHandler);
	}
	
	public void checkBookIsReward(CommonResponseHandler commonResponeHandler,String userId,String bookId ) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("bookId", bookId);
		params.put("userId", userId);
		params.put("gpid", CommonUtil.getMetaValue(PocketreadingApplication.getContext() ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(PocketreadingApplication.getContext()));
		client.post("http://reader.bookapp.example/android2/book/getBookIsPermitReward.jsp", params, commonResponeHandler);
	}
	/**
	 * time is System.currentTimeMillis() at the moment the request is built, and type is passed
	 * through unchanged with the bookId.
	 */
	public void synCloudBook(CommonResponseHandler commonResponeHandler,Context ctx,String bookId,String type) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userId", StorageUtils.getUserLoginInfo(ctx, "user_id"));
		params.put("gpid", CommonUtil.getMetaValue(ctx ,"KONGAD_APPKEY"));
		params.put("cver", CommonUtil.getCverInfo(ctx));
		params.put("bookId", bookId);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("type", type);
		LogUtil.e("reader", "synCloudBook-params :"+params);
		client.post("http://reader.bookapp.example/android2/bookshelf/bookshelf_sync.jsp?",params,commonResponeHandler);
	}
	/**
	 * Needs no callback from the caller: the inline handler's success and failure methods are
	 * empty, so the response and any error are dropped.
	 */
	public void readerRecord(String userid,String bookId,String chapId,String clickTime) {
		RequestParams params = new RequestParams();
		setReqCommonParams(params);
		params.put("userid", userid);
		params.put("chapid", chapId);
		params.put("clicktime", clickTime);
		LogUtil.e("reader", "readerRecord::chapid:"+chapId+";time:"+clickTime);
		client.post("http://reader.bookapp.example/android/book/readerrecord.jsp",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

}
