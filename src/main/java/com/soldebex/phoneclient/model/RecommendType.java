package com.soldebex.phoneclient.model;

public class RecommendType {
	private String cid;
	private String cname;

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}
}
