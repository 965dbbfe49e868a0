/*
 * One conversation row in a private-message list: ids, a message count, the last message and its
 * authors, a dateline, and an avatar URL that defaults to "". Because the class is Serializable
 * and getDateline writes its conversion back into the field, a converted dateline is kept when an
 * instance is written out.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class NoteListMode implements Serializable {

	/**
	 * plid : 1005
	 * isnew : 0
	 * pmnum : 25
	 * authorid : 8161
	 * dateline : 1407224012184
	 * touid : 8161
	 * pmid : 2100
	 * lastauthorid : 8161
	 * lastauthor :
	 * message : test
	 * tousername :
	 */

	private int plid;
	private int isnew;
	private int pmnum;
	private int authorid;
	private long dateline;
	private int touid;
	private int pmid;
	private int lastauthorid;
	private String lastauthor;
	private String message;
	private String tousername;
	/**
	 * Starts as "", so getAvatar returns an empty string rather than null when nothing was set.
	 */
	private String avatar = "";

	public int getPlid() {
		return plid;
	}

	public void setPlid(int plid) {
		this.plid = plid;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getPmnum() {
		return pmnum;
	}

	public void setPmnum(int pmnum) {
		this.pmnum = pmnum;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	/**
	 * Unlike the other models, this getter writes the converted value back into the field.
	 * Repeated calls are harmless: 1407224012 becomes 1407224012000 on the first call, which is
	 * not below 10000000000, so later calls return it unchanged. The sample value 1407224012184 is
	 * already in milliseconds and passes straight through.
	 */
	public Long getDateline() {
		if (dateline < 10000000000L)
			dateline = dateline * 1000;
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public int getPmid() {
		return pmid;
	}

	public void setPmid(int pmid) {
		this.pmid = pmid;
	}

	public int getLastauthorid() {
		return lastauthorid;
	}

	public void setLastauthorid(int lastauthorid) {
		this.lastauthorid = lastauthorid;
	}

	public String getLastauthor() {
		return lastauthor;
	}

	public void setLastauthor(String lastauthor) {
		this.lastauthor = lastauthor;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
