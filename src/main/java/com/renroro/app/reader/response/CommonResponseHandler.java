package com.renroro.app.reader.response;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base handler for server replies. onSuccess and onFailure do nothing here, so a subclass that
 * calls super gets no extra behaviour from it.
 */
public class CommonResponseHandler extends AsyncHttpResponseHandler {

	private static final String TAG = "CommonResponseHandler";

	private ProgressDialog progressDialog;

	Context mContext;

	/**
	 * One Gson instance is shared by every handler. Gson is thread-safe, so sharing it is allowed.
	 */
	static Gson gson = new Gson();

	/**
	 * Handlers whose replies are on their way. The library's handler on the creating thread's
	 * looper keeps only a weak reference to its handler, so a handler nobody else holds could be
	 * collected before its reply is delivered; it is held here until its finish message.
	 */
	private static final Set<CommonResponseHandler> waiting = Collections
			.synchronizedSet(new HashSet<CommonResponseHandler>());

	public CommonResponseHandler(Context context) {
		mContext = context;
	}

	@Override
	protected void sendMessage(Message msg) {
		waiting.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			waiting.remove(this);
		}
	}

	/**
	 * 解析json串
	 */
	public static <T> Resp parserGson(String response, Class<T> clazz) {
		LogUtil.e("reader", "mResult :" + response);
		Resp resp = null;
		try {
			resp = (Resp) gson.fromJson(response, clazz);
		} catch (Exception e) {
		}
		return resp;
	}

	@Override
	public void onSuccess(String content) {
	}

	@Override
	public void onFailure(Throwable error, String content) {
	}

	protected void reqSuccessResult(String content) {

	}

	protected void reqFailureResult(String content) {
	}
}
