/*
 * Holds only the aid string of one image.
 */
package com.soldebex.phoneclient.model;

public class NewThreadImg {
	private String aid;

	public String getAid() {
		return aid;
	}
}
