package com.soldebex.phoneclient.model;

import java.util.List;

public class ThreadInfo {
	private String subject;
	private String message;
	private int[] aids;
	private List<ImageItem> imagelist;

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public int[] getAids() {
		return aids;
	}

	public List<ImageItem> getImagelist() {
		return imagelist;
	}
}
