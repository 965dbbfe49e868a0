/*
 * Pairs a list of BoardIndexList rows with one BoardIndexInfo header; both are null unless set.
 */
package com.soldebex.phoneclient.model;

import java.util.List;

public class BoardIndex {
	private List<BoardIndexList> list;
	private BoardIndexInfo forum;

	public List<BoardIndexList> getList() {
		return list;
	}

	public BoardIndexInfo getForum() {
		return forum;
	}
}
