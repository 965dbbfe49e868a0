/*
 * Serializable reply row in which toposition, recommend_add and recommend_sub are kept as strings,
 * so callers parse them before using them as numbers.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class MyReply implements Serializable {
	private String tid;
	private String pid;
	private long dateline;
	private String subject;
	private String forumname;
	private String toposition;
	private String description;
	private String recommend_add;
	private String recommend_sub;

	public String getTid() {
		return tid;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * Small values are read as seconds and multiplied by 1000; values of 10,000,000,000 or more
	 * are taken as milliseconds already.
	 */
	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public String getSubject() {
		return subject;
	}

	public String getForumname() {
		return forumname;
	}

	public String getToposition() {
		return toposition;
	}

	public String getDescription() {
		return description;
	}

	public String getRecommend_add() {
		return recommend_add;
	}

	public String getRecommend_sub() {
		return recommend_sub;
	}
}
