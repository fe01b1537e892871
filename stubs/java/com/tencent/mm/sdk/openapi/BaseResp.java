/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members this app calls.
 * A sign-in/share service that is not rebuilt: here WeChat is never installed.
 */
package com.tencent.mm.sdk.openapi;

/** A reply from WeChat. */
public abstract class BaseResp {
}
