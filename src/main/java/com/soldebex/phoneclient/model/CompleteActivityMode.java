/*
 * Parsed form of an activity sign-up result: the join options and the filled-in fields, each held
 * as a list of KeyValueMode pairs. Text holds the same two values as raw JSON strings.
 */
package com.soldebex.phoneclient.model;

import java.util.List;

/**
 * 应募人员列表
 */
public class CompleteActivityMode {
	private List<KeyValueMode> join;
	/**
	 * 报名字段
	 */
	private List<KeyValueMode> completefields;

	public List<KeyValueMode> getJoin() {
		return join;
	}

	public void setJoin(List<KeyValueMode> join) {
		this.join = join;
	}

	public List<KeyValueMode> getCompletefields() {
		return completefields;
	}

	public void setCompletefields(List<KeyValueMode> completefields) {
		this.completefields = completefields;
	}
}
