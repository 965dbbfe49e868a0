package com.soldebex.phoneclient.model;

import java.io.Serializable;

/**
 * Serializable subscription row in which only todayposts can change after creation, through its
 * setter; id, name, idtype and color stay fixed.
 */
public class MySubscribe implements Serializable {
	private String id;
	private String name;
	private String idtype;
	private int todayposts;
	private String color;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIdtype() {
		return idtype;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public String getColor() {
		return color;
	}
}
