/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, using an API
 * instance built from the receiving context.
 */
package com.soldebex.phoneclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * register app Id
 * <br/>Class Name: AppRegister
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No app id is given when the API is created; the id is supplied by registerApp on the
        // next line.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
