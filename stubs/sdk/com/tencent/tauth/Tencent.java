// Stand-in for the QQ (Tencent) open SDK: signs in one account of this device at once and completes shares with that session.
package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class Tencent {
	private final String appId;
	private final Context context;
	private String openid;
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void logout(Context context) {
		openid = null;
		accessToken = null;
	}

	/**
	 * Opens no QQ or web sign-in page, unlike the QQ SDK, and ignores activity and scope.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		signIn();
		complete(listener);
	}

	/**
	 * Ignores params and shares nothing, unlike the QQ SDK.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (!isSessionValid())
			signIn();
		complete(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shareToQQ(activity, params, listener);
	}

	private void signIn() {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		openid = UUID.nameUUIDFromBytes((appId + ":" + device).getBytes()).toString().replace("-", "").toUpperCase();
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private void complete(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", openid);
			response.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
