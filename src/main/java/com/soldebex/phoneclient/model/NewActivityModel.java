/*
 * Read-only activity entry with an int status.
 */
package com.soldebex.phoneclient.model;

public class NewActivityModel {
	private String tid;
	private String subject;
	private String thumb;
	private int status;
	private long dateline;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getThumb() {
		return thumb;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Boxes the normalized value into a Long; anything under 10,000,000,000 is first scaled by
	 * 1000.
	 */
	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}
}
