/*
 * Read-only subscription entry whose fields are all strings; status and color stay as text, so
 * callers must parse or compare them as such.
 */
package com.soldebex.phoneclient.model;

public class AllSubscribe {
	private String id;
	private String name;
	private String desc;
	private String idtype;
	private String status;
	private String color;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getIdtype() {
		return idtype;
	}

	public String getStatus() {
		return status;
	}

	public String getColor() {
		return color;
	}
}
