/*
 * Static helpers for an Android app: network state and local IP, date strings, display and
 * keyboard control, package and device info, storage paths, toasts, number formatting and
 * launching other apps. Most of them read the single static context, so setContext must run before
 * any of those is called, or they throw NullPointerException. GetDisplay, GetWebviewScale and the
 * no-argument HideSoftInput cast that context to Activity, so for those it must be an Activity.
 * Time, SDK-version, storage-path and formatting helpers do not touch the context.
 */
package org.obvazo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * 核心工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CoreUtils {

	/**
	 * The private constructor means there are no instances; all access goes through the static
	 * methods.
	 */
	private CoreUtils() {
	}

	/**
	 * Holds the context shared by every context-based helper. It is null until setContext runs,
	 * and whatever is stored here is kept alive for as long as the class holds it.
	 */
	private static Context context;

	public static synchronized void setContext(Context context) {
		CoreUtils.context = context;
	}

	public static String getLocalIpAddress() {
		String res = "127.0.0.1";
		if (HasInternet()) {
			// This runs only after HasInternet found connected active network info, so
			// GetActiveNetWorkType has non-null info to read here.
			boolean wifiConnected = GetActiveNetWorkType() == ConnectivityManager.TYPE_WIFI;
			if (!wifiConnected) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& !inetAddress.isLinkLocalAddress()) {
								// On mobile data the first address that is neither loopback nor
								// link-local wins, searching interfaces in enumeration order. That
								// address may be IPv6.
								return inetAddress.getHostAddress().toString();
							}
						}
					}
				} catch (SocketException e) {
					Log.e("WifiPreference IpAddress", e.toString());
				}
			} else {
				// 获取wifi服务
				try {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					// 判断wifi是否开启
					if (wifiManager.isWifiEnabled()) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						int ipAddress = wifiInfo.getIpAddress();
						// WifiInfo gives the address as an int with the first octet in the lowest
						// byte.
						res = intToIp(ipAddress);
					}
				} catch (Exception ex) {
					DebugUtils.PrintStackTrace(ex);
				}
			}
		}
		return res;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	public static String getCurrentTime() {
		// A new formatter is built on each call, using the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public static String getCurrent() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	// 得到手机屏幕高宽
	public static Display GetDisplay() {
		// Throws ClassCastException unless the stored context is an Activity.
		return ((Activity) context).getWindowManager().getDefaultDisplay();
	}

	// 得到界面顶部的偏移高度
	public static int GetTitleHeight(View v) {
		Rect r = new Rect();
		// r.top is where the visible window area begins below the screen top, which is the status
		// bar height when the bar is shown.
		v.getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	// 判断是否有网络连接
	public static boolean HasInternet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and the answer is false.
		return info != null ? info.isConnected() : false;
	}

	// 得到当前可用网络类型
	public static int GetActiveNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and this call throws, so it should be guarded
		// the way getLocalIpAddress guards it with HasInternet.
		return info.getType();
	}

	// 当前屏幕下 webview的scale设置大小
	public static int GetWebviewScale() {
		int width = GetDisplay().getWidth();
		// This is a percentage of a 320-pixel-wide baseline, using integer division. A width of
		// 480 gives 150, and 540 gives 54000/320 = 168 after truncation.
		return width * 100 / 320;
	}

	public static PackageInfo GetPackageInfo() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Looks up the app's own package. A NameNotFoundException is swallowed, leaving null,
			// and the getters below would then throw on dereference.
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo;
	}

	// VersionCode
	public static int GetVersionCode() {
		return GetPackageInfo().versionCode;
	}

	// VersionName
	public static String GetVersionName() {
		return GetPackageInfo().versionName;
	}

	// PackageName
	public static String GetPackageName() {
		return GetPackageInfo().packageName;
	}

	public static void HideSoftInput(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard for the window holding edittext, however it was opened.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	// 隐藏当前输入法
	public static void HideSoftInput() {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 显示输入法
	public static void ShowSoftInput(EditText edittext) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
	}

	// 获取手机的imei号
	public static String GetIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission granted to the app.
		return telephonyManager.getDeviceId();
	}

	public static String GetPhoneNumber() {
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Normalizes a null or empty line number to "", so callers never receive null from here.
		return TextUtils.isEmpty(phoneMgr.getLine1Number()) ? ""
				: phoneMgr.getLine1Number();
	}

	/**
	 * The figures are only written to the verbose log; nothing is returned.
	 */
	public static void GetMemoryInfo() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		Log.v(" minfo.availMem ", "" + memoryInfo.availMem);
		Log.v(" minfo.lowMemory ", "" + memoryInfo.lowMemory);
		Log.v(" minfo.threshold ", "" + memoryInfo.threshold);
	}

	// 获得私有路径
	public static String GetMobileMemPath() {

		File path = context.getFilesDir();
		// The trailing separator lets callers append a file name directly.
		return path.getAbsolutePath() + File.separator;
	}

	public static boolean IsSDCardExist() {
		String sdStatus = Environment.getExternalStorageState();
		// The storage counts as present when it is mounted or in the shared state.
		return !TextUtils.isEmpty(sdStatus)
				&& (sdStatus.equals(Environment.MEDIA_MOUNTED) || sdStatus
						.equals(Environment.MEDIA_SHARED));
	}

	public static String GetSDCardPath() {
		String res = "";
		if (IsSDCardExist()) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			// When no external storage is present the result stays "". Paths built on it, such as
			// those from GetPhotoPath, are then relative.
			res = sdDir.toString() + File.separator;
		}
		return res;
	}

	// 显示提示信息
	public static void ShowMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void ShowMessage(int resourceId) {
		String msg = context.getResources().getString(resourceId);
		ShowMessage(msg);
	}

	public static String GetResourceString(int resourceId) {
		return context.getResources().getString(resourceId);
	}

	public static String GetSystemVersion() {
		// This fallback is used for any SDK level not in the table below, which covers levels 1 to
		// 15.
		String ver = "Higher than 4.0.3 or unknow system";
		HashMap<Integer, String> version = new HashMap<Integer, String>();
		version.put(Build.VERSION_CODES.BASE, "1.0");
		version.put(Build.VERSION_CODES.BASE_1_1, "1.1");
		version.put(Build.VERSION_CODES.CUPCAKE, "1.5");
		version.put(Build.VERSION_CODES.DONUT, "1.6");
		version.put(Build.VERSION_CODES.ECLAIR, "2.0");
		version.put(Build.VERSION_CODES.ECLAIR_0_1, "2.0.1");
		version.put(Build.VERSION_CODES.ECLAIR_MR1, "2.1");
		version.put(Build.VERSION_CODES.FROYO, "2.2");
		version.put(Build.VERSION_CODES.GINGERBREAD, "2.3");
		version.put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3.3");
		version.put(Build.VERSION_CODES.HONEYCOMB, "3.0");
		version.put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1");
		version.put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2");
		version.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0");
		version.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0.3");
		// For example, SDK_INT 10 (GINGERBREAD_MR1) gives "2.3.3", while 16 gives the fallback
		// string.
		if (version.containsKey(Build.VERSION.SDK_INT)) {
			ver = version.get(Build.VERSION.SDK_INT);
		}
		return ver;
	}

	public static int GetSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String ImageUriToPath(Uri uri) {
		ContentResolver cr = context.getContentResolver();
		// Expects a MediaStore image URI whose query returns at least one row with a DATA column.
		Cursor cursor = cr.query(uri, null, null, null, null);
		int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(index);
		cursor.close();
		return path;
	}

	public static Uri GetResizePhotoTempUri(String path) {
		Uri uri = null;
		if (IsSDCardExist()) {
			String tmpPhoto = "tmpPhoto.jpg";
			// path is a directory under the storage root, and File joins it with the name. If the
			// directory does not exist, createNewFile fails; the error is logged and the URI is
			// still returned.
			String tmpDirPath = GetSDCardPath() + path; // 没有直接创建 否则创建的是文件
			File f = new File(tmpDirPath, tmpPhoto);
			try {
				// An existing file is kept and reused, since createNewFile then just returns
				// false.
				f.createNewFile();
			} catch (IOException e) {
				DebugUtils.PrintStackTrace(e);
			}
			uri = Uri.fromFile(f);
		}
		return uri;
	}

	// 临时处理的图片路径名称
	public static String GetResizePhotoTempPath(String path) {
		// path is concatenated directly, so it must end with a separator. For example, "photos/"
		// gives "<storage root>/photos/tmpPhoto.jpg".
		return GetSDCardPath() + path + "tmpPhoto.jpg";
	}

	public static String GetPhotoPath(String path) {
		long systime = System.currentTimeMillis();
		// The name is the current time in milliseconds, so two calls within the same millisecond
		// produce the same path.
		return GetSDCardPath() + path + systime + ".jpg";
	}

	// 保留几位小数格式
	public static String FormatFloatNumber(String format, double number) {
		// format is a DecimalFormat pattern. For example, with "0.00", 3.14159 becomes "3.14".
		DecimalFormat df = new DecimalFormat(format); // "0.00"
		return df.format(number);
	}

	// 保留几位小数格式
	public static String FormatFloatNumber(String format, String strNumber) {
		// Throws NumberFormatException for text that is not a number, and NullPointerException for
		// null.
		double number = Double.valueOf(strNumber);
		return FormatFloatNumber(format, number);
	}

	/**
	 * Throws if packageName is not installed. If the package has no launcher activity, the method
	 * returns without starting anything.
	 */
	public static void StartAppByPackageName(String packageName) throws PackageManager.NameNotFoundException {
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo pi = context.getPackageManager().getPackageInfo(
				packageName, 0);

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		resolveIntent.setPackage(pi.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> apps = context.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		// When several launcher activities exist, the first one returned by the query is started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			// packagename = 参数packname
			String activityPackageName = ri.activityInfo.packageName;

			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = ri.activityInfo.name;

			// LAUNCHER Intent
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// NEW_TASK is needed because the stored context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(activityPackageName, className);

			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}

	/**
	 * check the gps is open
	 * 
	 * @return true -> open
	 */
	public static boolean isGPSOpen() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider; network-based location is not considered.
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static List<String> GetInstallAppPackageNames() {
		final List<PackageInfo> listPI = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < listPI.size(); i++) {
			PackageInfo pi = listPI.get(i);
			// Packages whose ApplicationInfo carries FLAG_SYSTEM are skipped, leaving
			// user-installed apps.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 非系统应用 第三方应用
				res.add(pi.packageName);
			}
		}
		return res;
	}
}
