/*
 * Describes one user in a follow list: ids, names, status flags, avatar and a few profile strings.
 * The no-argument constructor sets every int field to the sentinel -111 and every string except
 * gender to "". This way a value that was never set can be told apart from a real 0. Res carries a
 * list of these objects.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class FollowData implements Serializable {
	private String gender;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBabyinfo() {
		return babyinfo;
	}

	public void setBabyinfo(String babyinfo) {
		this.babyinfo = babyinfo;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	/**
	 * Marks an int field that was never given a value. Compare against this constant rather than 0
	 * to see whether a field was filled.
	 */
	private static final int Default = -111;
	private String babyinfo;
	private String resideprovince;
	private int followuid;
	private String fusername;
	private int status;
	private String grouptitle;
	private int uid;
	private String username;
	private int follow;
	private String avatar;
	private int mutual;


	public int getMutual() {
		return mutual;
	}

	public void setMutual(int mutual) {
		this.mutual = mutual;
	}

	public int getFollowuid() {
		return followuid;
	}

	public void setFollowuid(int followuid) {
		this.followuid = followuid;
	}

	public String getFusername() {
		return fusername;
	}

	public void setFusername(String fusername) {
		this.fusername = fusername;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGrouptitle() {
		return grouptitle;
	}

	public void setGrouptitle(String grouptitle) {
		this.grouptitle = grouptitle;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * A mapper that builds objects through this constructor keeps these defaults for any keys
	 * missing from its input. gender is not set here and stays null.
	 */
	public FollowData() {
		followuid = Default;
		fusername = "";
		status = Default;
		grouptitle = "";
		uid = Default;
		username = "";
		follow = Default;
		avatar = "";
		mutual = Default;
		resideprovince = "";
		babyinfo = "";
	}
}
