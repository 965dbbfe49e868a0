/*
 * Event raised by CtrlPhotoChooseDialog for its take and choose rows; the dispatcher fills dialog
 * and view before dispatch.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;
import android.view.View;

import org.obvazo.event.Event;

public class CtrlPhotoChooseDialogEvent extends Event {
	public final static String TAKE_PHOTO_CLICK = "take_photo_click";
	public final static String CHOOSE_PHOTO_CLICK = "choose_photo_click";

	public CtrlPhotoChooseDialogEvent(String type) {
		super(type);
	}
	
	public AlertDialog dialog;
	public View view;
}
