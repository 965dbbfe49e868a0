/*
 * Event raised by CtrlShareDialog, with one type constant for each share button. The dialog sets
 * dlg and view before dispatch, so a handler can close the dialog or inspect the tapped button.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;
import android.view.View;

import org.obvazo.event.Event;

public class CtrlShareDialogEvent extends Event {
	public final static String SHARE_SINA_CLICK = "share_sina_click";
	public final static String SHARE_QQ_CLICK = "share_qq_click";
	public final static String SHARE_WX_FRIEND_CLICK = "share_wx_friend_click";
	public final static String SHARE_WX_CLICK = "share_wx_click";
	public final static String SHARE_QQ_BLOG_CLICK = "share_qq_blog_click";
	public final static String SHARE_SMS_CLICK = "share_sms_click"; // sms
			

	public CtrlShareDialogEvent(String type) {
		super(type);
	}
	
	public AlertDialog dlg;
	public View view;
}
