/*
 * Shows a dialog with a title, a message and a rotating image, reusing one AlertDialog created in
 * the constructor. Title and message can be set first and shown with ShowDialog() or show(), or
 * passed straight to ShowDialog(title, message), which also stores them. Each show call reapplies
 * the content layout and restarts the rotation.
 */
package com.soldebex.phoneclient.ctrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

public class CtrlProgressDialog {
	private Context context;
	private AlertDialog dlg;
	private String title;
	private String message;

	View.OnClickListener bgClick = new View.OnClickListener() { // 背景点击事件
		public void onClick(View v) {
			dismiss();
		}
	};

	private int theme = 0;

	public CtrlProgressDialog(Context context) {
		this.context = context;
		dlg = new AlertDialog.Builder(context).create();
	}

	@SuppressLint("NewApi")
	public CtrlProgressDialog(Context context, int theme) {
		// The chained constructor already built a plain dialog; it is replaced here by one that
		// uses the given theme.
		this(context);
		this.theme = theme;

		dlg = new AlertDialog.Builder(context, theme).create();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void ShowDialog() {
		ShowDialog(title, message);
	}

	public void ShowDialog(String title, String message) {
		setTitle(title);
		setMessage(message);
		Window window = dlg.getWindow();
		// The custom layout is applied after show(), so the views found below belong to the shown
		// window.
		dlg.show();

		window.setContentView(R.layout.dialog_progress);

		TextView titleView = (TextView) window.findViewById(R.id.dialog_title);
		titleView.setText(title);
		TextView messageView = (TextView) window
				.findViewById(R.id.dialog_message);
		messageView.setText(message);
		ImageView dialog_progress_bar = (ImageView) window
				.findViewById(R.id.dialog_progress_bar);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// A linear interpolator keeps the rotation speed steady instead of easing in and out.
		LinearInterpolator interpolator = new LinearInterpolator();
		anim.setInterpolator(interpolator);
		dialog_progress_bar.startAnimation(anim);// 开始动画

	}

	/*
	 * 销毁dialog
	 */
	public void DismissDialog() {
		dlg.dismiss();
	}

	public void setCancelable(boolean flag) {
		// Acts on the stored dialog, so it can be called before or after it is shown.
		dlg.setCancelable(flag);
	}

	/*
	 * 显示
	 */
	public void show() {
		ShowDialog();
	}

	/*
	 * 是否已经显示
	 */
	public boolean isShowing() {
		return dlg.isShowing();
	}

	/*
	 * 销毁
	 */
	public void dismiss() {
		dlg.dismiss();
	}

}
