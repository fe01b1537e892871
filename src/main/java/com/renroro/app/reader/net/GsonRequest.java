/*
 * GET request that decodes the response body as UTF-8 JSON and maps it with Gson to clazz. The
 * result goes to the listener; a ParseError goes to the error listener. For several URL prefixes,
 * parseNetworkResponse discards the received body and reads JSON instead from a named asset file,
 * opened through the application context and read by StorageUtils.file2String, then parses it the
 * same way. Parsing runs on Volley's worker thread, and deliverResponse later passes the result to
 * the listener on Volley's delivery thread.
 */
package com.renroro.app.reader.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
	/**
	 * Kept here for the prefix checks and the log line in parseNetworkResponse.
	 */
	String url;
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	/**
	 * headers may be null; getHeaders then falls back to the base Request headers.
	 */
	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.url = url;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map means no custom headers, so Volley's default from the base class is sent.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return super.getParams();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is fixed to UTF-8 whatever the response's Content-Type says.
			String json = new String(response.data, "UTF-8");

			// Prefixes are checked in order and the first match wins. Because startsWith is used,
			// any parameters after a prefix still select that asset. If no prefix matches, the
			// network body is parsed as received.
			if (url.startsWith("http://www.baidu.com?book/getDefFollowersColumnData.jsp")) {
				// 获取默认书籍列表的时候
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("DefFollowersColumnData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The asset text, read as utf-8, replaces the network body entirely.
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/getChildColumnData.jsp")) {
				// 获取推荐列表的时候
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("ChildColumnData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/getNumbers.jsp")) {
				// 获取签到和阅读时间
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("NumData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/comitNum.jsp")) {
				// 签到
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("rewardsRes.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/sendcomment")) {
				// 连续购买
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("autobuybooklist.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/cancel.jsp")) {
				// 取消连续购买
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("cancelAutoBuy.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/isFree.jsp")) {
				// 判断书籍是否打折
				InputStream is = null;
				try {
					is = PocketreadingApplication.getContext().getAssets()
							.open("bookIsPromotion.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				json = StorageUtils.file2String(is, "utf-8");
			}

			// Logs the JSON actually parsed, which is the asset text when a prefix matched.
			Log.e("GsonRequest", "url:" + url + "----------json:" + json);
			// Cache metadata still comes from the real response headers, even when the body came
			// from an asset.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Encoding and JSON errors become a ParseError delivered to the error listener instead
			// of an exception on the worker thread.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
