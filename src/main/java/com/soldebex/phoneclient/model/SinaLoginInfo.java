package com.soldebex.phoneclient.model;

public class SinaLoginInfo {
	private String access_token;
	private String uid;

	public String getAccess_token() {
		return access_token;
	}

	public String getUid() {
		return uid;
	}
}
