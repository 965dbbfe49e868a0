/*
 * These tests check the notification list and push delivery against the test server. tell adds a
 * notification straight to the server store and overwrites its dateline, so a test decides which
 * day it falls on. row builds a row from the adapter so its date and title views can be read. The
 * first test checks grouping by day and that a tap opens a thread, an activity page or a message
 * dialog depending on the notification. The second runs the welcome screen, captures the service
 * it starts and runs PushService by hand. The third drags the pull-to-refresh header while signed
 * out.
 */
package com.soldebex.phoneclient.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.WelcomeActivity;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.recommend.NewActivityActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.push.PushService;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends ScreenTest {
	/** Tells the user as another area does, at the given time. */
	private static void tell(int uid, String type, String message, String id, String tid, int special, long dateline) throws Exception {
		Store store = TestServer.start().store;
		// The store's lock is held across notify and the read of the last element, so no other
		// writer that locks the store can add a notification in between. The dateline therefore
		// lands on the notification just added.
		synchronized (store) {
			store.notify(uid, type, "标题" + id, message, id, tid, special);
			store.notifications.get(store.notifications.size() - 1).put("dateline", dateline);
		}
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a fresh row each time. Adapter positions count the list
		// header, so positions 1 to 3 are the three notifications.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void notificationsAreGroupedByDayAndATapOpensTheThreadTheActivityOrTheMessage() throws Exception {
		int uid = Integer.parseInt(signIn(name("noti")));
		// yesterday is now minus 86,400,000 ms, exactly one day, so the third notification falls
		// under the previous date heading.
		long now = System.currentTimeMillis(), yesterday = now - 86400000L;
		tell(uid, "post", "妈妈回复了你的帖子", "11", "7", 0, now);
		// The timestamp now - 1 keeps this notification on the same day just after the first. Its
		// special value of 4 and tid of 101 are what send its tap to NewActivityActivity instead
		// of the thread screen.
		tell(uid, "post", "你报名的活动有新回复", "12", "101", 4, now - 1);
		tell(uid, "follow", "妈妈关注了你", "3", "0", 0, yesterday);

		NotificationActivity notifications = open(NotificationActivity.class, new Intent());
		final ListView list = (ListView) notifications.findViewById(R.id.notification_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The poll succeeds once the three notifications sit between the header and footer
				// views.
				return list.getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount();
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		// Row 1 starts today's group and shows the date. Row 2 is on the same day and hides it,
		// and row 3 starts yesterday's group.
		assertEquals(day.format(new Date(now)), ((TextView) row(list, 1).findViewById(R.id.txtDate)).getText().toString());
		assertEquals("妈妈回复了你的帖子", ((TextView) row(list, 1).findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.txtDate).getVisibility());
		assertEquals(day.format(new Date(yesterday)), ((TextView) row(list, 3).findViewById(R.id.txtDate)).getText().toString());

		// The first post notification opens the thread screen for a result, with tid 7 and pid 11
		// taken from its tid and id.
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult thread = shadowOf(notifications).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals(6006, thread.requestCode);
		assertEquals("7", thread.intent.getStringExtra("tid"));
		assertEquals("11", thread.intent.getStringExtra("pid"));
		list.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult activity = shadowOf(notifications).getNextStartedActivityForResult();
		assertEquals(NewActivityActivity.class.getName(), activity.intent.getComponent().getClassName());
		assertEquals("101", activity.intent.getStringExtra("tid"));
		// The follow notification has no screen to open, so its message appears in a dialog that
		// the close button dismisses.
		list.performItemClick(null, 3, 3);
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals("妈妈关注了你", ((TextView) message.findViewById(R.id.notification_text)).getText().toString());
		message.findViewById(R.id.close_btn).performClick();
		assertFalse(message.isShowing());
	}

	@Test
	public void afterTheSplashRegistersTheUserThePushServiceShowsTheirNewNotification() throws Exception {
		String uid = signIn(name("push"));
		open(WelcomeActivity.class, new Intent());
		// A one-element array lets the anonymous Callable store the captured service intent,
		// because a local variable cannot be assigned from inside it.
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;
			}
		});
		// After the welcome screen runs, the server must list this uid as registered for push.
		assertTrue(TestServer.start().store.pushUids.contains(uid));
		// The note is added only after registration, so the push run has to fetch it from the
		// server.
		tell(Integer.parseInt(uid), "note", "妈妈给你留言了", "5", "0", 0, System.currentTimeMillis());

		// Robolectric does not run a started service by itself, so PushService is built from the
		// captured intent and given one start command.
		Robolectric.buildService(PushService.class, started[0]).create().startCommand(0, 1);
		final ShadowNotificationManager shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown.size() == 1;
			}
		});
		assertEquals("妈妈给你留言了", shadowOf(shown.getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void aRefreshTheServerRefusesStopsRefreshing() throws Exception {
		TestServer.start();
		UserHelper.logout();
		NotificationActivity notifications = open(NotificationActivity.class, new Intent());
		awaitRequests();
		ListView list = (ListView) notifications.findViewById(R.id.notification_list);
		View header = list.findViewById(R.id.xlistview_header_content);
		// The drag moves twice the header height. On release the header is held at exactly its
		// standard height while refreshing, and after the server's refusal it collapses to 0.
		int height = list.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + height * 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + height * 2, 0));
		assertEquals(height, header.getLayoutParams().height);
		awaitRequests();
		assertEquals(0, header.getLayoutParams().height);
	}
}
