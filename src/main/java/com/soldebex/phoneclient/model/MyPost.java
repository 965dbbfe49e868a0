/*
 * Serializable post row that can travel as an Intent extra; credits stays a string while replies
 * is an int.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class MyPost implements Serializable {
	private String tid;
	private long dateline;
	private String imageurl;
	private String subject;
	private String forumname;
	private int replies;
	private String credits;

	public String getTid() {
		return tid;
	}

	/**
	 * Values under 10,000,000,000 are multiplied by 1000, so 1400000000 gives 1400000000000;
	 * larger values are returned as they are.
	 */
	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getSubject() {
		return subject;
	}

	public String getForumname() {
		return forumname;
	}

	public int getReplies() {
		return replies;
	}

	public String getCredits() {
		return credits;
	}
}
