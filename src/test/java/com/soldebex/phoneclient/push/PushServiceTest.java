/*
 * Checks that PushService turns a new server notification into exactly one system notification and
 * does not show it again. The test signs a user in, puts a notification for that uid into the
 * server's store, starts the service and polls the shadow notification manager. It then clears
 * what was shown, asks the service to check again and expects nothing new.
 */
package com.soldebex.phoneclient.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.activity.notification.NotificationActivity;
import com.soldebex.phoneclient.api.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class)
public class PushServiceTest extends ScreenTest {
	@Test
	public void eachNewNotificationIsShownOnceAndOpensTheNotifications() throws Exception {
		Server server = TestServer.start();
		String uid = Screens.signIn(Screens.name("mother_push"));
		Map<String, Object> note = new HashMap<String, Object>();
		note.put("id", "1");
		note.put("uid", uid);
		note.put("title", "新回复");
		note.put("message", "有人回复了你的帖子");
		note.put("dateline", System.currentTimeMillis());
		server.store.notifications.add(note);

		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// Polls up to 500 times at 20 ms, about 10 s, idling the main looper so that work posted
		// there runs, and stops as soon as one notification appears.
		for (int i = 0; i < 500 && notifications.size() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("新回复", shadowOf(shown).getContentTitle().toString());
		// The notification's pending intent opens NotificationActivity.
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing the manager first means any repeat post would show up in the count.
		manager.cancelAll();
		service.checkNotifications();
		// A fixed wait of about 1 s, because the expected outcome here is that nothing arrives.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, notifications.size());
	}
}
