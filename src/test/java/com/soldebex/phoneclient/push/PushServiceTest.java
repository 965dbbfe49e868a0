package com.soldebex.phoneclient.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.activity.notification.NotificationActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.LoginData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.event.ICallBack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class)
public class PushServiceTest {
	private final LoginData[] login = new LoginData[1];

	private void await(Object[] answer) throws InterruptedException {
		while (answer[0] == null) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void eachNewNotificationIsShownOnceAndOpensTheNotifications() throws Exception {
		Server server = TestServer.start();
		final Object[] registered = new Object[1];
		APIManager register = new APIManager("reg_complete", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
			}
		});
		register.AddEventListener("request_complete", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				registered[0] = e;
			}
		});
		register.Regist("mother_push", "secret", "secret", "mother_push@example.com");
		await(registered);
		new APIManager("login_complete", new ICallBack<APIManagerEvent<APIResult<LoginData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<LoginData>> e) {
				login[0] = e.data.getData();
			}
		}).Login("mother_push", "secret", 0, 0);
		await(login);
		UserHelper.login(login[0]);
		Map<String, Object> note = new HashMap<String, Object>();
		note.put("id", "1");
		note.put("uid", login[0].getProfile().getUid());
		note.put("title", "新回复");
		note.put("message", "有人回复了你的帖子");
		note.put("dateline", System.currentTimeMillis());
		server.store.notifications.add(note);

		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		for (int i = 0; i < 500 && notifications.size() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("新回复", shadowOf(shown).getContentTitle().toString());
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		manager.cancelAll();
		service.checkNotifications();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, notifications.size());
	}
}
