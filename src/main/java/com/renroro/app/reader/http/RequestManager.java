/*
 * Holds two static tables read by RequestHttpClient: the common parameters, currently empty, and
 * the reply classes, filled once in the static block in a fixed index order.
 */
package com.renroro.app.reader.http;

import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.FeedbackInfoResp;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.response.beans.PushMessageResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.response.beans.SynBookListInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RequestHttpClient 的公共数据：每个请求都带上的公共参数，以及解析回复时按下标选用的回复类型。
 */
public class RequestManager {

	/**
	 * 每个请求都附加的公共参数（RequestHttpClient.setReqCommonParams），值不能为 null。当前没有公共参数。
	 */
	public static final Map<String, String> paramsHash = new LinkedHashMap<String, String>();

	/**
	 * 回复类型表，调用方按下标取用并强转成对应类型，顺序不能变：
	 * 0 Resp，1 Resp，2 PersonalInfoResp，3 VerUpdateResp，4 BookDownInfoResp，5 MessageInfoResp，
	 * 6 PreferentialInfoResp，7 PushMessageResp，8 SynBookListInfoResp，9 FeedbackInfoResp。
	 */
	public static final List<Class<? extends Resp>> beansList;

	static {
		// The table is built in a local list and assigned only when complete. The list stays
		// mutable, so adding or reordering entries would shift every index after it and break
		// callers' casts.
		List<Class<? extends Resp>> list = new ArrayList<Class<? extends Resp>>();
		// Slots 0 and 1 both hold Resp, so both indexes parse to the plain reply with only its
		// common fields.
		list.add(Resp.class);
		list.add(Resp.class);
		list.add(PersonalInfoResp.class);
		list.add(VerUpdateResp.class);
		list.add(BookDownInfoResp.class);
		list.add(MessageInfoResp.class);
		list.add(PreferentialInfoResp.class);
		list.add(PushMessageResp.class);
		list.add(SynBookListInfoResp.class);
		list.add(FeedbackInfoResp.class);
		beansList = list;
	}
}
