/*
 * Read-only profile summary whose text fields are strings and whose counters and flags are ints,
 * so a missing counter reads as 0 rather than null. Only isdaka, isfollow and myself are used as
 * flags, and they are plain ints rather than booleans, so callers compare them with numbers.
 */
package com.soldebex.phoneclient.model;

public class MyIndexInfo {
	private String avatar;
	private String username;
	private String usergroup;
	/**
	 * Kept as a string, unlike the int counters below, so it must be parsed before any arithmetic.
	 */
	private String money;
	private int follow;
	private int follower;
	private int num;
	private int thread;
	private int reply;
	private int favorite;
	private int news;
	private int oldnews;
	private int doings;
	private int announcepm;
	private int isdaka;
	private String topimage;
	private int isfollow;
	private int myself;

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public String getMoney() {
		return money;
	}

	public int getFollow() {
		return follow;
	}

	public int getFollower() {
		return follower;
	}

	public int getNum() {
		return num;
	}

	public int getThread() {
		return thread;
	}

	public int getReply() {
		return reply;
	}

	public int getFavorite() {
		return favorite;
	}

	public int getNews() {
		return news;
	}

	public int getOldnews() {
		return oldnews;
	}

	public int getDoings() {
		return doings;
	}

	public int getAnnouncepm() {
		return announcepm;
	}

	public int getIsdaka() {
		return isdaka;
	}

	public String getTopimage() {
		return topimage;
	}

	public int getIsfollow() {
		return isfollow;
	}

	public int getMyself() {
		return myself;
	}
}
