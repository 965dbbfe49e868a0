/*
 * One entry in a friend activity feed. The ids are stored as ints, but the getters for pid, tid,
 * uid and fid return them as strings. The dateline is converted to milliseconds when read.
 */
package com.soldebex.phoneclient.model;

public class FriendStateList {
	private int special;            //1表示最新帖子，2表示最新回复，3表示群组好友分享
	private int pid;            //主题回复ID
	private int tid;         //主题ID
	private String idtype;      //反馈类型
	private String title;       //动态标题
	private String doing;       //反馈内容
	private int uid;         //反馈人
	private int fid;         //版块信息
	private long blogid;     //反馈信息
	private Long dateline;       //反馈时间
	private String shareurl;     //日记的分享地址

	public int getSpecial() {
		return special;
	}

	public void setSpecial(int special) {
		this.special = special;
	}

	/**
	 * String concatenation turns the int into its decimal text, so an id that was never set reads
	 * as "0", never null.
	 */
	public String getPid() {
		return pid + "";
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid + "";
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getUid() {
		return uid + "";
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid + "";
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public long getBlogid() {
		return blogid;
	}

	public void setBlogid(long blogid) {
		this.blogid = blogid;
	}

	/**
	 * Values below 10000000000 are treated as seconds and multiplied by 1000; for example,
	 * 1402220555 becomes 1402220555000. dateline must be non-null, because the comparison unboxes
	 * it.
	 */
	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	/**
	 * There is no setter, so only code that writes the field directly can fill it.
	 */
	public String getShareurl() {
		return shareurl;
	}
}
