/*
 * Shows a share dialog whose six buttons share one listener; the listener maps the clicked
 * button's id to a CtrlShareDialogEvent type and dispatches it with the dialog and button
 * attached. The cancel row only dismisses. Each ShowDialog call creates a new AlertDialog stored
 * in dlg, so events and DismissDialog refer to the latest one, and DismissDialog needs a prior
 * ShowDialog.
 */
package com.soldebex.phoneclient.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldebex.phoneclient.R;

import org.obvazo.event.EventDispatcher;

public class CtrlShareDialog extends EventDispatcher {
	protected Context context;
	protected AlertDialog dlg;
	protected View.OnClickListener onBtnShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String eventType = "";
			// The event is dispatched after the switch whichever case matched; only the six
			// buttons wired in ShowDialog use this listener.
			switch (v.getId()) {
			case R.id.btnShareSina : // 分享到新浪
				eventType = CtrlShareDialogEvent.SHARE_SINA_CLICK;
				break;
			case R.id.btnShareQQ : // 分享到QQ
				eventType = CtrlShareDialogEvent.SHARE_QQ_CLICK;
				break;
			case R.id.btnShareWXFriend :  // 分享到微信朋友圈
				eventType = CtrlShareDialogEvent.SHARE_WX_FRIEND_CLICK;
				break;
			case R.id.btnShareWX : // 分享到微信好友
				eventType = CtrlShareDialogEvent.SHARE_WX_CLICK;
				break;
			case R.id.btnShareQQBlog : // 分享到QQ空间
				eventType = CtrlShareDialogEvent.SHARE_QQ_BLOG_CLICK;
				break;
			case R.id.btnShareSMS : // 分享到SMS短信
				eventType = CtrlShareDialogEvent.SHARE_SMS_CLICK;
				break;
			}
			CtrlShareDialogEvent ctrlShareDialogEvent = new CtrlShareDialogEvent(eventType);
			ctrlShareDialogEvent.dlg = dlg;
			ctrlShareDialogEvent.view = v;
			DispatchEvent(ctrlShareDialogEvent);
		}
	};

	public CtrlShareDialog(Context context) {
		this.context = context;
	}

	public void ShowDialog() {
		dlg = new AlertDialog.Builder(context).create();
		Window window = dlg.getWindow();
		// Views are looked up only after show() and setContentView, so they come from the
		// dialog_share layout.
		dlg.show();
		window.setContentView(R.layout.dialog_share);
		Button btnSina = (Button) window.findViewById(R.id.btnShareSina);
		Button btnQQ = (Button) window.findViewById(R.id.btnShareQQ);
		Button btnWXFriend = (Button) window.findViewById(R.id.btnShareWXFriend);
		Button btnWX = (Button) window.findViewById(R.id.btnShareWX);
		Button btnQQBlog = (Button) window.findViewById(R.id.btnShareQQBlog);
		Button btnSMS = (Button) window.findViewById(R.id.btnShareSMS);
		btnSina.setOnClickListener(onBtnShareClick);
		btnQQ.setOnClickListener(onBtnShareClick);
		btnWXFriend.setOnClickListener(onBtnShareClick);
		btnWX.setOnClickListener(onBtnShareClick);
		btnQQBlog.setOnClickListener(onBtnShareClick);
		btnSMS.setOnClickListener(onBtnShareClick);
		
		LinearLayout  llCancel = (LinearLayout)window.findViewById(R.id.llCancel); // 取消
		llCancel.setClickable(true);
		// Cancel closes the dialog without dispatching any event.
		llCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
			
		});
	}

	public void DismissDialog() {
		dlg.dismiss();
	}
}
