/*
 * Shows an AlertDialog whose content is the dialog_delete layout and turns taps on its OK and
 * Cancel buttons into CtrlDeleteDialogEvent dispatches from this object. ShowDialog must run
 * before DismissDialog or either click, because dlg is assigned only there. Neither click closes
 * the dialog by itself; a listener has to call DismissDialog or use the event's dialog field.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.soldebex.phoneclient.R;

import org.obvazo.event.EventDispatcher;

/**
 * 通用的删除
 */
public class CtrlDeleteDialog extends EventDispatcher {

	private Context context;
	private AlertDialog dlg;

	public CtrlDeleteDialog(Context context) {
		this.context = context;
	}

	public void ShowDialog() {
		dlg = new AlertDialog.Builder(this.context).create();
		Window window = dlg.getWindow();
		// show() comes first because showing an AlertDialog is what installs its default content,
		// and a setContentView made before it would be replaced.
		dlg.show();
		window.setContentView(R.layout.dialog_delete);
		Button btnSure = (Button) window.findViewById(R.id.btnOK);
		Button btnCancel = (Button) window.findViewById(R.id.btnCancel);
		btnSure.setOnClickListener(onSureClick);
		btnCancel.setOnClickListener(onCancelClick);
	}

	protected View.OnClickListener onSureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CtrlDeleteDialogEvent event = new CtrlDeleteDialogEvent(
					CtrlDeleteDialogEvent.SURE_CLICK);
			// Each call to ShowDialog replaces dlg, so events and DismissDialog refer only to the
			// most recently shown dialog.
			event.dialog = dlg;
			DispatchEvent(event);
		}
	};

	protected View.OnClickListener onCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CtrlDeleteDialogEvent event = new CtrlDeleteDialogEvent(
					CtrlDeleteDialogEvent.CANCEL_CLICK);
			event.dialog = dlg;
			DispatchEvent(event);
		}
	};

	public void DismissDialog() {
		dlg.dismiss();
	}
}
