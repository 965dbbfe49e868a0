/*
 * Application subclass that, when the process starts, hands the application context to the shared
 * preference and core utility helpers and then reads the stored user profile's uid. It also holds
 * static version numbers and a download path for the rest of the app.
 */
package com.soldebex.phoneclient;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.soldebex.phoneclient.helper.UserHelper;

import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.PreferencesUtils;

public class ParentApplication extends Application {

	/**
	 * 服务器上当前apk版本
	 **/
	public static int serverVersion = 0;
	/**
	 * 本地apk版本
	 **/
	public static int localVerion = 0;

	/**
	 * Resolved once when the class loads; ends with a slash so a file name can be appended
	 * directly.
	 */
	public static final String DOWNLOAD_DIR_DEFAULT = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getAbsolutePath() + "/";

	public static String newVersionPath = "";

	@Override
	public void onCreate() {
		super.onCreate();
		PreferencesUtils.initPreferences(this);
		CoreUtils.setContext(this);
		String uid = null;
		// The profile is checked for null before its uid is read, so uid stays null when there is
		// no profile.
		if(UserHelper.getProfile() != null){
			uid = UserHelper.getProfile().getUid();
		}
		if(!TextUtils.isEmpty(uid)){
		}
	}

}
