package com.soldebex.phoneclient.model;

import java.io.Serializable;

/**
 * Serializable message row with a natural order by time, so Collections.sort puts older entries
 * first.
 */
public class NoteViewMode implements Serializable, Comparable<NoteViewMode> {
	private int pmid;
	private int authorid;
	private int touid;
	private String message;
	private long dateline;
	private String avatar;

	public int getPmid() {
		return pmid;
	}

	public int getAuthorid() {
		return authorid;
	}

	public int getTouid() {
		return touid;
	}

	public String getMessage() {
		return message;
	}

	public Long getDateline() {
		return dateline < 10000000000L ? dateline * 1000 : dateline;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public int compareTo(NoteViewMode another) {
		// Both sides pass through getDateline, so a seconds value and a milliseconds value compare
		// correctly; equal times give 0.
		return getDateline().compareTo(another.getDateline());
	}
}
