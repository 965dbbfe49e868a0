package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class User implements Serializable {
	private String type;
	private String tid;
	private int url_id;
	private String subject;
	private String description;
	private String summary;
	private String imageurl;
	private String author;

	public String getType() {
		return type;
	}

	public String getTid() {
		return tid;
	}

	public int getUrl_id() {
		return url_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getAuthor() {
		return author;
	}
}
