// Stand-in for the WeChat open SDK: makes an IWXAPI that reports WeChat installed and takes every complete share request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public void unregisterApp() {
				registered = null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Opens no WeChat and delivers nothing, unlike the WeChat SDK.
				return registered != null && req.message != null && req.message.mediaObject != null;
			}
		};
	}
}
