/*
 * Holds one entry of a board's thread list: counters, flags and text as the server sends them,
 * plus a dateline that is converted to milliseconds when read. Several numeric-looking values,
 * such as tid, replies and sharetimes, are kept as strings.
 */
package com.soldebex.phoneclient.model;

public class BoardIndexList {

	/**
	 * Hot : 0
	 * fmstick : 0
	 * digest : 0
	 * color :
	 * tid : 102699
	 * attachment : 0
	 * subject : ,1234
	 * message : ,有人在吗？我怎么不会做了？
	 * dateline : 1402220555
	 * replies : 2
	 * sharetimes : 0
	 * isfavorite : 0
	 */

	private int Hot;
	private int fmstick;
	private int digest;
	private String color;
	private String tid;
	private String attachment;
	private String subject;
	private String message;
	private Long dateline;
	/**
	 * replies, sharetimes and isfavorite are strings, so callers must parse or compare them as
	 * text.
	 */
	private String replies;
	private String sharetimes;
	private String isfavorite;

	public int getHot() {
		return Hot;
	}

	public void setHot(int hot) {
		Hot = hot;
	}

	public int getFmstick() {
		return fmstick;
	}

	public void setFmstick(int fmstick) {
		this.fmstick = fmstick;
	}

	public int getDigest() {
		return digest;
	}

	public void setDigest(int digest) {
		this.digest = digest;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Values below 10000000000 are taken as seconds and multiplied by 1000; larger values are
	 * returned unchanged. For example, the sample 1402220555 becomes 1402220555000. The stored
	 * field is not changed. dateline must be non-null here, because the comparison unboxes it.
	 */
	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getSharetimes() {
		return sharetimes;
	}

	public void setSharetimes(String sharetimes) {
		this.sharetimes = sharetimes;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
}
