package com.soldebex.phoneclient.model;

public class VersionInfo {
	private int version;
	private String url;

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
