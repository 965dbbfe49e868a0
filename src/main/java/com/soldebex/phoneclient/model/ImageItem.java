/*
 * Holds one image's attachment id, picture id and URL. Being Serializable, it can be put into an
 * Intent extra or a Bundle as it is.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private int aid;
    private int picid;
    private String imageurl;
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public int getPicid() {
		return picid;
	}
	public void setPicid(int picid) {
		this.picid = picid;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	

}
