package com.soldebex.phoneclient.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.CoreUtils;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.helper.UserHelper;

public class Util {

	public static String GetAPIUrl(BasicNameValuePair... pairs) {
		return CoreUtils.GetResourceString(R.string.api_url) + "?" + HttpsRequest.EncodeUrl(Arrays.asList(pairs));
	}

	public static ArrayList<BasicNameValuePair> GetAuthParams() {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("api_auth", UserHelper.getAPIAuth()));
		params.add(new BasicNameValuePair("mobile_auth", UserHelper.getMobileAuth()));
		params.add(new BasicNameValuePair("saltkey", UserHelper.getSaltKey()));
		return params;
	}
}
