/*
 * Keeps the signed-in user's session in preferences: the saltkey, two auth tokens and the profile
 * as JSON, plus a saved username, password and auto-login flag. login copies a LoginData response
 * into the session keys, logout blanks them, and isLogin looks only at the profile key. Neither
 * login nor logout touches the username, password or auto-login flag, so these survive a logout.
 */
package com.soldebex.phoneclient.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldebex.phoneclient.model.LoginData;
import com.soldebex.phoneclient.model.Profile;

import org.obvazo.utils.PreferencesUtils;

public class UserHelper {

	/**
	 * The keys are protected, so subclasses can read or write the same preference entries.
	 */
	protected final static String KEY_API_AUTH = "api_auth";
	protected final static String KEY_MOBILE_AUTH = "mobile_auth";
	protected final static String KEY_SALTKEY = "saltkey";
	protected final static String KEY_LOGIN_USERNAME = "login_username";
	protected final static String KEY_LOGIN_PASSWORD = "login_password";
	protected final static String KEY_AUTOLOGIN = "autologin";
	protected final static String KEY_PROFILE = "profile";

	/**
	 * 获取api_auth
	 *
	 * @return
	 */
	public static String getAPIAuth() {
		return PreferencesUtils.getStringValue(KEY_API_AUTH);
	}

	/**
	 * 保存AuthKey
	 *
	 * @param value
	 */
	public static void setAPIAuth(String value) {
		PreferencesUtils.setStringValue(KEY_API_AUTH, value);
	}

	/**
	 * 获取MobileAuth
	 *
	 * @return
	 */
	public static String getMobileAuth() {
		return PreferencesUtils.getStringValue(KEY_MOBILE_AUTH);
	}

	/**
	 * 保存MobileAuth
	 *
	 * @param value
	 */
	public static void setMobileAuth(String value) {
		PreferencesUtils.setStringValue(KEY_MOBILE_AUTH, value);
	}

	/**
	 * 是否自动登录
	 *
	 * @return
	 */
	public static boolean getAutoLogin() {
		return PreferencesUtils.getBooleanValue(KEY_AUTOLOGIN);
	}

	/**
	 * 保存是否自动登录
	 *
	 * @param isAutoLogin
	 */
	public static void setAutoLogin(boolean isAutoLogin) {
		PreferencesUtils.setBooleanValue(KEY_AUTOLOGIN, isAutoLogin);
	}

	/**
	 * 获取密码
	 *
	 * @return
	 */
	public static String getPassword() {
		return PreferencesUtils.getStringValue(KEY_LOGIN_PASSWORD);
	}

	/**
	 * 获取用户名
	 *
	 * @return
	 */
	public static String getUsername() {
		return PreferencesUtils.getStringValue(KEY_LOGIN_USERNAME);
	}

	/**
	 * 保存用户名
	 *
	 * @param username
	 */
	public static void setUsername(String username) {
		PreferencesUtils.setStringValue(KEY_LOGIN_USERNAME, username);
	}

	/**
	 * 保存密码
	 *
	 * @param password
	 */
	public static void setPassword(String password) {
		PreferencesUtils.setStringValue(KEY_LOGIN_PASSWORD, password);
	}

	/**
	 * 获取saltkey
	 *
	 * @return
	 */
	public static String getSaltKey() {
		return PreferencesUtils.getStringValue(KEY_SALTKEY);
	}

	/**
	 * 保存saltkey
	 *
	 * @param value
	 */
	public static void setSaltKey(String value) {
		PreferencesUtils.setStringValue(KEY_SALTKEY, value);
	}

	/**
	 * 获取用户资料
	 *
	 * @return
	 */
	public static Profile getProfile() {
		// Returns null after logout, because the stored string is then "" and Gson maps an empty
		// string to null.
		String profile = PreferencesUtils.getStringValue(KEY_PROFILE);
		return new Gson().fromJson(profile, Profile.class);
	}

	/**
	 * 保存用户资料
	 *
	 * @param profile
	 */
	public static void setProfile(Profile profile) {
		// A null profile is stored as "" rather than skipped. This is what makes isLogin turn
		// false after logout.
		if (profile != null) {
			String jsonStr = new Gson().toJson(profile);
			PreferencesUtils.setStringValue(KEY_PROFILE, jsonStr);
		} else {
			PreferencesUtils.setStringValue(KEY_PROFILE, "");
		}
	}

	/**
	 * data must be non-null. If data.getProfile() is null, the tokens are still saved but isLogin
	 * reports false, because setProfile then writes "".
	 */
	public static void login(LoginData data) {
		setSaltKey(data.getSaltkey());
		setMobileAuth(data.getMobile_auth());
		setAPIAuth(data.getApi_auth());
		setProfile(data.getProfile());
	}

	/**
	 * 获取当前登陆状态
	 */
	public static boolean isLogin() {
		// Only the profile key decides this. Saved tokens without a profile do not count as logged
		// in.
		return !TextUtils.isEmpty(PreferencesUtils.getStringValue(KEY_PROFILE));
	}

	/**
	 * Clears only the session keys. The saved username, password and auto-login flag stay in place
	 * for the next sign-in.
	 */
	public static void logout() {
		setSaltKey("");
		setAPIAuth("");
		setMobileAuth("");
		setProfile(null);
	}
}
