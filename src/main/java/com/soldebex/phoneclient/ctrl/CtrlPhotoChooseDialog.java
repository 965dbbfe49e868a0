/*
 * Shows a dialog for choosing where a photo comes from and turns two of its three tappable rows
 * into events sent through the inherited DispatchEvent; the cancel row only closes the dialog.
 * Each ShowDialog call builds a new AlertDialog and stores it in dlg, and every event carries that
 * dialog so a handler can close it. DismissDialog reads dlg, so it must come after a ShowDialog
 * call.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.soldebex.phoneclient.R;

import org.obvazo.event.EventDispatcher;

public class CtrlPhotoChooseDialog extends EventDispatcher {
	protected Context context;
	protected AlertDialog dlg;
	/**
	 * dlg is read at click time, so the event refers to the dialog from the most recent ShowDialog
	 * call.
	 */
	protected View.OnClickListener onTakePhotoClick = new View.OnClickListener() {// 拍摄点击
		@Override
		public void onClick(View v) {
			CtrlPhotoChooseDialogEvent evt = new CtrlPhotoChooseDialogEvent(CtrlPhotoChooseDialogEvent.TAKE_PHOTO_CLICK);
			evt.dialog = dlg;
			evt.view = v;
			DispatchEvent(evt);
		}
	};
	protected View.OnClickListener onSelectPhotoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 选择照片
			CtrlPhotoChooseDialogEvent evt = new CtrlPhotoChooseDialogEvent(CtrlPhotoChooseDialogEvent.CHOOSE_PHOTO_CLICK);
			evt.dialog = dlg;
			evt.view = v;
			DispatchEvent(evt);
		}
		
	};
	public CtrlPhotoChooseDialog(Context context)
	{
		this.context = context;
	}
	public void ShowDialog()
	{
		dlg  = new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		// The content layout is set and searched only after show(), so the lookups below run on
		// the shown dialog's window.
		dlg.show();
		
		window.setContentView(R.layout.dialog_choose_photo);
		LinearLayout  llTakePhoto = (LinearLayout)window.findViewById(R.id.llTakePhoto);
		llTakePhoto.setClickable(true);
		llTakePhoto.setOnClickListener(onTakePhotoClick);
		
		LinearLayout  llSelectPhoto = (LinearLayout)window.findViewById(R.id.llSelectPhoto);
		llSelectPhoto.setClickable(true);
		llSelectPhoto.setOnClickListener(onSelectPhotoClick);
		
		
		LinearLayout  llCancel = (LinearLayout)window.findViewById(R.id.llCancel); // 取消
		llCancel.setClickable(true);
		llCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
			
		});
	}
	public void DismissDialog()
	{
		dlg.dismiss();
	}
}
