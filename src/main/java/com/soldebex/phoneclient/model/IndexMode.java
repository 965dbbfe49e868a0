/*
 * Groups a list of User entries with a list of Picture entries; both are null unless set.
 */
package com.soldebex.phoneclient.model;

import java.util.List;

public class IndexMode {
	private List<User> list;
	private List<Picture> pics;

	public List<User> getList() {
		return list;
	}

	public List<Picture> getPics() {
		return pics;
	}
}
