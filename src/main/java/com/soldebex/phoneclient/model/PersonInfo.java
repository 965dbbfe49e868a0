package com.soldebex.phoneclient.model;

import java.util.List;

public class PersonInfo {
	private String nickname;
	private String mobile;
	private String age;
	private String occupation;
	private String info;
	private int gender;
	private long babybirthday;
	private int ide;
	private int beiyun;
	private List<Pic> pic;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getBabybirthday() {
		return babybirthday;
	}

	public void setBabybirthday(long babybirthday) {
		this.babybirthday = babybirthday;
	}

	public int getIde() {
		return ide;
	}

	public void setBeiyun(int beiyun) {
		this.beiyun = beiyun;
	}

	public List<Pic> getPic() {
		return pic;
	}
}
