/*
 * Carries a user's uid together with the three credentials that UserHelper stores: api_auth,
 * mobile_auth and saltkey. The field names are spelled like the getMobile_auth and getApi_auth
 * getters of LoginData.
 */
package com.soldebex.phoneclient.model;

/**
 * 用户信息
 */
public class UserInfo {
	private String uid;
	private String api_auth;
	private String mobile_auth;
	private String saltkey;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getApi_auth() {
		return api_auth;
	}

	public void setApi_auth(String api_auth) {
		this.api_auth = api_auth;
	}

	public String getMobile_auth() {
		return mobile_auth;
	}

	public void setMobile_auth(String mobile_auth) {
		this.mobile_auth = mobile_auth;
	}

	public String getSaltkey() {
		return saltkey;
	}

	public void setSaltkey(String saltkey) {
		this.saltkey = saltkey;
	}

}
