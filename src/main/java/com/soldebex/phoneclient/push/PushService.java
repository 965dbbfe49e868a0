package com.soldebex.phoneclient.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.notification.NotificationActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NotiTitle;

import java.util.List;

import org.obvazo.event.ICallBack;

/**
 * While started, asks the server every few minutes for the signed-in user's notifications and
 * shows each one newer than the last shown as a system notification that opens
 * NotificationActivity. "isStarted" in the "DemoPushService" preferences tells whether it runs.
 */
public class PushService extends Service {
	public static final String PREFS = "DemoPushService";
	private static final long INTERVAL = 5 * 60 * 1000;
	private static final String CHANNEL = "push";

	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkNotifications();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public static void actionStart(Context context) {
		setStarted(context, true);
		context.startService(new Intent(context, PushService.class));
	}

	public static void actionStop(Context context) {
		setStarted(context, false);
		context.stopService(new Intent(context, PushService.class));
	}

	private static void setStarted(Context context, boolean started) {
		context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("isStarted", started).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void checkNotifications() {
		if (!UserHelper.isLogin()) {
			return;
		}
		new APIManager("get_notification_complete", new ICallBack<APIManagerEvent<APIResult<List<NotiTitle>>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<NotiTitle>>> e) {
				if (e.data.getData() != null) {
					showNew(e.data.getData());
				}
			}
		}).GetNotification("1");
	}

	protected void showNew(List<NotiTitle> titles) {
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		long last = sp.getLong("lastDateline", 0);
		long newest = last;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.push_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		for (NotiTitle title : titles) {
			if (title.getDateline() <= last) {
				continue;
			}
			newest = Math.max(newest, title.getDateline());
			Intent open = new Intent(this, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pending = PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL)
					: new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title.getTitle())
					.setContentText(title.getMessage()).setContentIntent(pending).setAutoCancel(true);
			manager.notify(("" + title.getId()).hashCode(), builder.build());
		}
		sp.edit().putLong("lastDateline", newest).commit();
	}
}
