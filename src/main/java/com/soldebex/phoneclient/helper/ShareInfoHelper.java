/*
 * Saves the Sina and QQ login records as JSON strings in preferences under two fixed keys, and
 * reads them back as SinaLoginInfo or QQLoginInfo objects. A platform counts as logged in only
 * while its stored string is non-empty. Logout writes an empty string, which turns that check
 * false.
 */
package com.soldebex.phoneclient.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldebex.phoneclient.model.QQLoginInfo;
import com.soldebex.phoneclient.model.SinaLoginInfo;

import org.obvazo.utils.PreferencesUtils;

public class ShareInfoHelper {

	public static final String KEY_SINA_LOGIN_INFO = "sina_login_info";
	public static final String KEY_QQ_LOGIN_INFO = "qq_login_info";

	/************************************************ 新浪 ************************************/

	public static void setSinaLoginInfo(String loginInfo) {
		PreferencesUtils.setStringValue(KEY_SINA_LOGIN_INFO, loginInfo);
	}

	public static SinaLoginInfo getSinaLoginInfo() {
		String loginStr = PreferencesUtils.getStringValue(KEY_SINA_LOGIN_INFO);
		// After sinaLogout the stored value is "", and Gson turns an empty string into null, so
		// callers then get null rather than an object.
		return new Gson().fromJson(loginStr, SinaLoginInfo.class);
	}

	public static boolean isSinaLogin() {
		return !TextUtils.isEmpty(PreferencesUtils.getStringValue(KEY_SINA_LOGIN_INFO));
	}

	public static void sinaLogout() {
		setSinaLoginInfo("");
	}

	/************************************************ QQ ************************************/

	public static void setQQLoginInfo(QQLoginInfo qqLoginInfo) {
		// A null argument writes nothing and leaves any earlier record in place. Clearing the
		// record goes through the String overload, as qqLogout does.
		if (qqLoginInfo != null) {
			String qqInfo = new Gson().toJson(qqLoginInfo);

			setQQLoginInfo(qqInfo);
		}
	}

	public static void setQQLoginInfo(String loginInfo) {
		PreferencesUtils.setStringValue(KEY_QQ_LOGIN_INFO, loginInfo);
	}

	public static QQLoginInfo getQQLoginInfo() {
		String loginStr = PreferencesUtils.getStringValue(KEY_QQ_LOGIN_INFO);
		return new Gson().fromJson(loginStr, QQLoginInfo.class);
	}

	public static boolean isQQLogin() {
		return !TextUtils.isEmpty(PreferencesUtils.getStringValue(KEY_QQ_LOGIN_INFO));
	}

	public static void qqLogout() {
		setQQLoginInfo("");
	}

}
