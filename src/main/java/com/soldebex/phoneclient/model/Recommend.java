package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class Recommend implements Serializable {
	private String aid;
	private String title;
	private String cover;
	private long dateline;
	private int status;
	private String from;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
