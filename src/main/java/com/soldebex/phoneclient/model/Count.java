/*
 * Holds one board's total and unread counts together with a time stamp, and is Serializable so it
 * can be written out as a whole. The no-argument constructor leaves boardid null and the numbers
 * at zero.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

/**
 * 统计的数据类
 * 统计总数和未读数
 */
public class Count implements Serializable{
	/**
	 * 栏目ID
	 */
	private String boardid;
	/**
	 * 总数
	 */
	private int count;
	/**
	 * 未读数
	 */
	private int readCount;
	/**
	 * 时间戳
	 */
	private long countTime;

	public Count() {
		super();
	}

	/**
	 * Sets all four fields at once. Nothing checks readCount against count.
	 */
	public Count(String boardid, int count, int readCount, long countTime) {
		super();
		this.boardid = boardid;
		this.count = count;
		this.readCount = readCount;
		this.countTime = countTime;
	}

	public String getBoardid() {
		return boardid;
	}

	public void setBoardid(String boardid) {
		this.boardid = boardid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public long getCountTime() {
		return countTime;
	}

	public void setCountTime(long countTime) {
		this.countTime = countTime;
	}

}
