/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members this app calls.
 * A sign-in/share service that is not rebuilt: here WeChat is never installed.
 */
package com.tencent.mm.sdk.openapi;

/** A request to WeChat. */
public abstract class BaseReq {

	/** The caller's id for this request. */
	public String transaction;
}
