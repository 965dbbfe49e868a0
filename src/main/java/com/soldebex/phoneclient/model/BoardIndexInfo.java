/*
 * Read-only board header in which posts, threads and isfavorite are kept as strings, not numbers,
 * so any arithmetic or flag test must parse them first.
 */
package com.soldebex.phoneclient.model;

public class BoardIndexInfo {
	private String name;
	private String description;
	private String posts;
	private String threads;
	private String isfavorite;
	private String color;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPosts() {
		return posts;
	}

	public String getThreads() {
		return threads;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public String getColor() {
		return color;
	}
}
