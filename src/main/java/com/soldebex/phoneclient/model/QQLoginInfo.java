package com.soldebex.phoneclient.model;

public class QQLoginInfo {
	private String openid;
	private String access_token;

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}
}
