/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members this app calls.
 * A sign-in/share service that is not rebuilt: here WeChat is never installed.
 */
package com.tencent.mm.sdk.openapi;

/** Receives the requests and replies that WeChat sends back to the app. */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
