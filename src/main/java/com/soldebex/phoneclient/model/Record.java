package com.soldebex.phoneclient.model;

import java.io.Serializable;
import java.util.List;

public class Record implements Serializable, Comparable<Record> {
	private int blogid = -1;
	private int uid;
	private String subject;
	private String message;
	private int friend;
	private long dateline;
	private int isfavorite;
	private String shareurl = "";
	private String imageurl;
	private String blogtype;
	private List<ImageItem> imagelist;
	private long localid;
	private boolean localRecord;

	public int getBlogid() {
		return blogid;
	}

	public int getUid() {
		return uid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getBlogtype() {
		return blogtype;
	}

	public List<ImageItem> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<ImageItem> imagelist) {
		this.imagelist = imagelist;
	}

	public long getLocalid() {
		return localid;
	}

	public void setLocalid(long localid) {
		this.localid = localid;
	}

	public boolean isLocalRecord() {
		return localRecord;
	}

	public void setLocalRecord(boolean localRecord) {
		this.localRecord = localRecord;
	}

	@Override
	public int compareTo(Record another) {
		return Long.compare(another.getDateline(), getDateline());
	}
}
