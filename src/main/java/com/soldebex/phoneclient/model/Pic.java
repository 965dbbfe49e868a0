/*
 * Three string fields for a picture: the file path, the picture id and the thumbnail. Here picid
 * is a String, whereas ImageItem keeps it as an int.
 */
package com.soldebex.phoneclient.model;

public class Pic {
	
	private String filepath;
	private String picid;
	private String thumb;
	
	
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getPicid() {
		return picid;
	}
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	

}
