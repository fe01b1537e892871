/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members this app calls.
 * A sign-in/share service that is not rebuilt: here WeChat is never installed.
 */
package com.tencent.mm.sdk.openapi;

/** The app's handle on the WeChat client. */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat client; 0 when there is none. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
