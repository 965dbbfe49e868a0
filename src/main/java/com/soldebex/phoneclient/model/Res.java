/*
 * Wraps a list of FollowData entries. The list is null until it is set.
 */
package com.soldebex.phoneclient.model;

import java.util.List;

public class Res {
	
	List<FollowData> list;

	public List<FollowData> getList() {
		return list;
	}

	public void setList(List<FollowData> list) {
		this.list = list;
	}

}
