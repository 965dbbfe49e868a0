/*
 * Tests of the splash screen, timed in wall-clock time with real sleeps while the main looper is
 * idled. The first test checks that back is swallowed, that the tab screen starts no sooner than
 * 3000 ms, that the server's pushUids gained "0", and that the push service started. The second
 * checks that a pause and resume do not start the tab screen twice.
 */
package com.soldebex.phoneclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class)
public class WelcomeActivityTest extends ScreenTest {

	@Test
	public void splashRegistersPushSwallowsKeysAndOpensTheTabsAfterThreeSeconds() throws Exception {
		Server server = TestServer.start();
		long start = System.currentTimeMillis();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// onKeyDown returning true means the back key was consumed.
		assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		while (!welcome.isFinishing()) {
			assertTrue("splash never ended", System.currentTimeMillis() - start < 20000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// The server's pushUids must hold "0" once the splash has run.
		assertTrue(server.store.pushUids.contains("0"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		assertTrue(welcome.getSharedPreferences("DemoPushService", 0).getBoolean("isStarted", false));
	}

	@Test
	public void aSecondResumeOpensTheTabsOnce() throws Exception {
		TestServer.start();
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		controller.pause().resume();
		WelcomeActivity welcome = controller.get();
		long start = System.currentTimeMillis();
		// Keeps running for at least 4000 ms, even after finishing, so a second timer set by the
		// resume would have had time to start another activity.
		while (System.currentTimeMillis() - start < 4000 || !welcome.isFinishing()) {
			assertTrue("splash never ended", System.currentTimeMillis() - start < 20000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// Null means no second start is queued.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
