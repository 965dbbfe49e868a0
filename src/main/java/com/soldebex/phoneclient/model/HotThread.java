/*
 * Serializable thread-list row, so it can be put in an Intent or Bundle as an extra. Counters and
 * flags such as replies, digest and hot are ints that read 0 when unset, and getDateline returns
 * milliseconds.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class HotThread implements Serializable {
	private String tid;
	private String subject;
	private String description;
	private String imageurl;
	private String forumname;
	private long dateline;
	private int replies;
	private int sharetimes;
	private int isfavorite;
	private int recommend;
	private String color;
	private int digest;
	private int fmstick;
	private int hot;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getForumname() {
		return forumname;
	}

	/**
	 * Under 10,000,000,000 the value is multiplied by 1000, so both second and millisecond stamps
	 * come out in milliseconds; 0 stays 0.
	 */
	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public int getReplies() {
		return replies;
	}

	public int getSharetimes() {
		return sharetimes;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public int getRecommend() {
		return recommend;
	}

	public String getColor() {
		return color;
	}

	public int getDigest() {
		return digest;
	}

	public int getFmstick() {
		return fmstick;
	}

	public int getHot() {
		return hot;
	}
}
