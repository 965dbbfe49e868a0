/*
 * Read-only header whose follownum, threadnum and isfavorite fields are strings, so callers parse
 * them before counting or testing.
 */
package com.soldebex.phoneclient.model;

public class CollectionIndexInfo {
	private String name;
	private String desc;
	private String follownum;
	private String threadnum;
	private String isfavorite;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getFollownum() {
		return follownum;
	}

	public String getThreadnum() {
		return threadnum;
	}

	public String getIsfavorite() {
		return isfavorite;
	}
}
