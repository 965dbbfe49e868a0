/*
 * Read-only collection row; getDateline normalizes the timestamp and getSharetimes boxes the
 * stored long into a Long.
 */
package com.soldebex.phoneclient.model;

public class CollectionIndexList {
	private String tid;
	private String attachment;
	private String subject;
	private String message;
	private long dateline;
	private String replies;
	private long sharetimes;
	private String isfavorite;

	public String getTid() {
		return tid;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Values below 10,000,000,000 are read as seconds and scaled to milliseconds: 1400000000
	 * becomes 1400000000000, while 1400000000000 is returned unchanged.
	 */
	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public String getReplies() {
		return replies;
	}

	public Long getSharetimes() {
		return sharetimes;
	}

	public String getIsfavorite() {
		return isfavorite;
	}
}
