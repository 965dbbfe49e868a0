package com.soldebex.phoneclient.model;

import java.util.ArrayList;
import java.util.List;

public class RecommendData {
	private List<Recommend> list;

	public List<Recommend> getList() {
		return list;
	}

	public void addItems(List<Recommend> items, boolean isStart) {
		if (isStart || list == null)
			list = new ArrayList<Recommend>();
		list.addAll(items);
	}
}
