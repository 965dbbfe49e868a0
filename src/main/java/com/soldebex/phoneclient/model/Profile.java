package com.soldebex.phoneclient.model;

public class Profile {
	private String uid;
	private String username;
	private String age;
	private long baby_birthday;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBaby_birthday(long baby_birthday) {
		this.baby_birthday = baby_birthday;
	}
}
