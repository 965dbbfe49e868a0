package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class NotiTitle implements Serializable, Comparable<NotiTitle> {
	private String id;
	private String tid;
	private String type;
	private int special;
	private String title;
	private String message;
	private long dateline;

	public String getId() {
		return id;
	}

	public String getTid() {
		return tid;
	}

	public String getType() {
		return type;
	}

	public int getSpecial() {
		return special;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	@Override
	public int compareTo(NotiTitle another) {
		return Long.compare(another.getDateline(), getDateline());
	}
}
