/*
 * POST request that uploads a file as the multipart part "portrait" and a uid as the part "uid",
 * then parses the JSON reply with Gson into clazz. The entity is built once in the constructor;
 * getBody writes it out and getBodyContentType reads its content type. The boundary in that
 * content type must match the one in the body, so both come from this one entity object. Replies
 * are decoded and parsed like GsonRequest's, but with no asset substitution.
 */
package com.renroro.app.reader.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T> extends Request<T> {
	String url;
	/**
	 * Created at field initialization, before the constructor body runs, so buildMultipartEntity
	 * can add parts to it.
	 */
	private MultipartEntity entity = new MultipartEntity();

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;

	private final Response.Listener<T> mListener;
	private static final String FILE_PART_NAME = "portrait";
	private static final String STRING_PART_NAME = "uid";
	private final File mFilePart;
	private String mUid;

	public MultipartRequest(String url, Class<T> clazz, Map<String, String> headers,
			File file, String uid, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.url = url;
		this.clazz = clazz;
		this.headers = headers;
		this.mListener = listener;
		this.mFilePart = file;
		this.mUid = uid;
		// Must follow the assignments of mFilePart and mUid, or the parts would be built from null
		// fields.
		buildMultipartEntity();
	}

	private void buildMultipartEntity() {
		entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
		try {
			// If StringBody throws, the uid part is left out and only logged, so the request goes
			// out with the file part alone.
			entity.addPart(STRING_PART_NAME, new StringBody(mUid));
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("UnsupportedEncodingException");
		}
	}

	/**
	 * 回调
	 * */
	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole multipart body, including the file's bytes, is held in memory as one array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			// A write failure is logged and fails the request, so no partial body is sent.
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
		}
		return bos.toByteArray();
	}

	@Override
	public String getBodyContentType() {
		// Carries the boundary that MultipartEntity generated, matching the one writeTo uses in
		// getBody.
		return entity.getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	/**
	 * 子线程
	 * */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded as UTF-8 whatever the response's Content-Type says.
			final String json = new String(response.data, "UTF-8");

			Log.e("MultipartRequest", "url:" + url + "----------json:" + json);
			// Runs on Volley's worker thread; a parsed null or object goes to mListener through
			// deliverResponse, while JSON or encoding errors become a ParseError.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
