/*
 * Login response holder with the saltkey, mobile_auth and api_auth strings plus a Profile, exposed
 * through getters only.
 */
package com.soldebex.phoneclient.model;

public class LoginData {
	private String saltkey;
	private String mobile_auth;
	private String api_auth;
	private Profile profile;

	public String getSaltkey() {
		return saltkey;
	}

	public String getMobile_auth() {
		return mobile_auth;
	}

	public String getApi_auth() {
		return api_auth;
	}

	public Profile getProfile() {
		return profile;
	}
}
