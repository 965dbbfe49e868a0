/*
 * Offers an update in an AlertDialog; the positive button starts a DownloadThread for url. Its
 * completion callback writes the bytes under DOWNLOAD_DIR_DEFAULT with a name taken from the URL,
 * then records that path in ParentApplication.newVersionPath and shows a message on the main
 * thread.
 */
package com.soldebex.phoneclient.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.soldebex.phoneclient.ParentApplication;

import org.obvazo.download.DownloadEvent;
import org.obvazo.download.DownloadThread;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.FileUtils;

/**
 * Tells that a newer version is out; "更新" downloads its package into the downloads folder
 * (ParentApplication.DOWNLOAD_DIR_DEFAULT) and keeps its path in ParentApplication.newVersionPath.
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
						download();
					}
				}).setNegativeButton("取消", null).show();
	}

	protected void download() {
		// The target file name is derived from url by FileUtils.GuessFileNameFromPath.
		final String path = ParentApplication.DOWNLOAD_DIR_DEFAULT + FileUtils.GuessFileNameFromPath(url);
		DownloadThread thread = new DownloadThread(url);
		// Registered before start so the completion event cannot be raised before anyone listens.
		thread.getDownloadTask().AddEventListener(DownloadThread.DOWNLOAD_COMPLETE, new ICallBack<DownloadEvent>() {
			@Override
			public void CallBackFunction(DownloadEvent e) {
				// The file is written first, so the path is published only after the write
				// returns.
				FileUtils.WriteFile(path, e.Data);
				// The field update and message are posted to the main looper so they run on the UI
				// thread whichever thread raised the event.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ParentApplication.newVersionPath = path;
						CoreUtils.ShowMessage("新版本已下载到" + path);
					}
				});
			}
		});
		thread.start();
		// Shown right after starting, without waiting; the completion message follows later.
		CoreUtils.ShowMessage("正在下载新版本");
	}
}
