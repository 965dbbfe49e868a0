/*
 * Read-only holder for the string fields appname, appinfo, applogo and appurl, exposed only
 * through getters.
 */
package com.soldebex.phoneclient.model;

public class APPInfo {
	private String appname;
	private String appinfo;
	private String applogo;
	private String appurl;

	public String getAppname() {
		return appname;
	}

	public String getAppinfo() {
		return appinfo;
	}

	public String getApplogo() {
		return applogo;
	}

	public String getAppurl() {
		return appurl;
	}
}
