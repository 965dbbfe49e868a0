/*
 * Read-only favorite entry whose identifiers and text fields are strings; only dateline is
 * numeric, and its getter normalizes it.
 */
package com.soldebex.phoneclient.model;

public class MyFavoriteList {
	private String favid;
	private String id;
	private String idtype;
	private String spaceuid;
	private String title;
	private long dateline;
	private String shareurl;

	public String getFavid() {
		return favid;
	}

	public String getId() {
		return id;
	}

	public String getIdtype() {
		return idtype;
	}

	public String getSpaceuid() {
		return spaceuid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Under 10,000,000,000 the stored value is scaled by 1000; larger values pass through
	 * unchanged.
	 */
	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public String getShareurl() {
		return shareurl;
	}
}
