package com.soldebex.phoneclient.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells that a newer version is out; "更新" opens its download address.
 */
public class VersionUpdateDialog {
	private Context context;
	private String url;

	public VersionUpdateDialog(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void ShowDialog() {
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本,是否现在更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
