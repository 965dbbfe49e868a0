/*
 * Read-only tip whose message, type, id and title are all strings; type and id are not parsed
 * here.
 */
package com.soldebex.phoneclient.model;

public class IndexTip {
	private String message;
	private String type;
	private String id;
	private String title;

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
