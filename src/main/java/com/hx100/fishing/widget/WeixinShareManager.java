/*
 * Builds a WeChat web page message from a ShareContent and sends it through one IWXAPI held by a
 * lazily created singleton. The API is created and registered once, with the application context.
 * shareByWeixin reads title, text, URL and thumbnail, scales the thumbnail and picks the target
 * from way.
 */
package com.hx100.fishing.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat friend (way 0) or to the friends' timeline (way 1) through the WeChat
 * SDK. WeChat answers to .wxapi.WXEntryActivity.
 */
public class WeixinShareManager {
	public static final String weixinAppId = "YOUR_WEIXIN_APP_ID";
	/** the thumbnail's side in pixels: WeChat takes small thumbnails only */
	private static final int THUMB_SIZE = 150;
	private static WeixinShareManager instance;
	private final IWXAPI api;

	private WeixinShareManager(Context context) {
		// Uses the application context since this object lives as long as the process and must not
		// hold an activity.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), weixinAppId);
		api.registerApp(weixinAppId);
	}

	public static WeixinShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinShareManager(context);
		}
		return instance;
	}

	/**
	 * @param way 0 a friend, 1 the timeline
	 */
	public void shareByWeixin(ShareContent content, int way) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.getURL();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.getTitle();
		msg.description = content.getContent();
		Bitmap thumb = content.getThumb();
		if (thumb != null) {
			// Scales to exactly 150 by 150 without keeping the aspect ratio, e.g. a 300 by 200
			// image is squeezed to a square.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A fresh time-based tag per request, so a reply can be matched to the share that caused
		// it.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any way other than 1, not just 0, goes to a single chat.
		req.scene = way == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * What a screen shares: title, text, link and thumbnail. getShareWay is 3, a web page (the only
	 * way shareByWeixin sends).
	 */
	public static abstract class ShareContent {
		protected abstract int getShareWay();

		protected abstract String getTitle();

		protected abstract String getContent();

		protected abstract String getURL();

		protected abstract Bitmap getThumb();
	}
}
