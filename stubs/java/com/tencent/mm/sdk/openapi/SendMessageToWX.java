/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members this app calls.
 * A sign-in/share service that is not rebuilt: here WeChat is never installed.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** Shares a message into a chat or onto the timeline. */
	public static class Req extends BaseReq {

		/** A chat with a friend. */
		public static final int WXSceneSession = 0;
		/** The user's timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		/** WXSceneSession or WXSceneTimeline. */
		public int scene;
	}
}
