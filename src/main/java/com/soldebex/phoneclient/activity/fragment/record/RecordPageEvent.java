/*
 * Event passed on the record page. Its type string goes to the base Event, and the sender fills in
 * the public flag, recordType and data fields. The constants give the calendar-toggle,
 * password-check and header-reset types plus private and public record-type values.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import org.obvazo.event.Event;

public class RecordPageEvent extends Event {

	public RecordPageEvent(String type) {
		super(type);
	}

	/**
	 * 切换日历显示
	 */
	public static final String TOGGLE_CALENDAR = "toggle_calendar";
	/**
	 * 检查密码
	 */
	public static final String EVT_CHECK_PWD = "evt_check_pwd";

	/**
	 * 重设头
	 */
	public static final String EVT_RESET_CTRLHEADER = "evt_reset_ctrlheader";
	
	public static final String TYPE_PRIVATE_LIST = "private_list";
	public static final String TYPE_PRIVATE = "private";
	public static final String TYPE_PUBLIC_LIST = "public_list";
	public static final String TYPE_PUBLIC = "public";
	public boolean flag;
	public String recordType;
	public Object data;
}
