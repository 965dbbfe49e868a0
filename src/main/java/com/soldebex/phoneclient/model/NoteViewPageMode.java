package com.soldebex.phoneclient.model;

import java.util.List;

public class NoteViewPageMode {
	private int totalpage;
	private List<NoteViewMode> list;

	public int getTotalpage() {
		return totalpage;
	}

	public List<NoteViewMode> getList() {
		return list;
	}
}
