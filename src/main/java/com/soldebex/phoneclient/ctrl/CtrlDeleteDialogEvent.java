/*
 * Event type for taps in CtrlDeleteDialog: the two constants name OK and Cancel, and dialog
 * carries the AlertDialog tapped.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;

import org.obvazo.event.Event;

public class CtrlDeleteDialogEvent extends Event {

	public AlertDialog dialog;

	public CtrlDeleteDialogEvent(String type) {
		super(type);
	}

	public static final String SURE_CLICK = "sure_click";
	public static final String CANCEL_CLICK = "cancel_click";
}
