/*
 * Read-only reply target made of tid, pid, page and title, with page kept as a string.
 */
package com.soldebex.phoneclient.model;

public class MyReplyAnchor {
	private String tid;
	private String pid;
	private String page;
	private String title;

	public String getTid() {
		return tid;
	}

	public String getPid() {
		return pid;
	}

	public String getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}
}
