/*
 * Robolectric tests of the tab screen: switching tabs, the login that guarded tabs ask for, and
 * the back-key exit dialog. Each test starts the test server, signs out and builds a fresh
 * MainTabActivity, and settle gives background answers time to arrive. logIn is shared with
 * StartApp and ForumJobsTest. It registers a user, completes the LoginActivity opened from the
 * captured request, and delivers that activity's result to the tab screen.
 */
package com.soldebex.phoneclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.activity.user.LoginActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.push.PushService;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MainTabActivityTest extends ScreenTest {
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserHelper.logout();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
	}

	/** Lets the server's answers arrive and the main thread run them. */
	public static void settle() throws InterruptedException {
		// A fixed wait rather than a condition: 30 rounds of a 30 ms sleep plus a looper idle, so
		// at least 900 ms.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void tab(int index) throws InterruptedException {
		main.lstTabWidgetView.get(index).performClick();
		settle();
	}

	/** Registers a new user at the server, then signs in on the login screen the app opened. */
	public static void logIn(MainTabActivity main, IntentForResult request, String name) throws Exception {
		Screens.register(name);
		// Built from the app's own request intent, so the login screen sees exactly what
		// MainTabActivity asked for.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.txtAccount)).setText(name);
		((EditText) login.findViewById(R.id.txtPwd)).setText("secret");
		login.findViewById(R.id.btnLogin).performClick();
		// Allows up to 100 settle rounds, at least about 90 s, before the result code is checked.
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			settle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The original request intent and a null data intent reach the tab screen's
		// onActivityResult.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		settle();
	}

	@Test
	public void tabsSwitchAndTheMineTabOpensAfterLogin() throws Exception {
		tab(1);
		assertEquals(1, main.tabHost.getCurrentTab());
		tab(2);
		assertEquals(2, main.tabHost.getCurrentTab());

		// Signed out, the mine tab does not switch: the current tab stays at 2 and a login is
		// requested with code 10000.
		tab(3);
		assertEquals(2, main.tabHost.getCurrentTab());
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(10000, request.requestCode);

		logIn(main, request, "mother_tab");
		assertEquals(3, main.tabHost.getCurrentTab());
		assertTrue(main.lstTabWidgetView.get(3).isSelected());
	}

	@Test
	public void aLoginAskedForByTheForumTabReturnsToTheForum() throws Exception {
		tab(1);
		// checkAndLogin answers false while signed out and starts the same login request.
		assertFalse(main.checkAndLogin());
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10000, request.requestCode);
		logIn(main, request, "mother_forum");
		assertEquals(1, main.tabHost.getCurrentTab());
	}

	@Test
	public void everyTabShowsWithAndWithoutASignedInUser() throws Exception {
		// Only tabs 0 to 2 are checked while signed out, because tab 3 opens the login instead of
		// its page.
		for (int i = 0; i < 3; i++) {
			tab(i);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(main.tab_tags[i]);
			assertNotNull(shown.getView());
		}
		tab(3);
		logIn(main, shadowOf(main).getNextStartedActivityForResult(), "mother_new");
		for (int i = 0; i < 4; i++) {
			tab(i);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(main.tab_tags[i]);
			assertNotNull(shown.getView());
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press returns false here and shows the confirmation dialog instead of
		// finishing.
		assertFalse(main.dispatchKeyEvent(back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否要退出?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(back);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Turns System.exit into a SecurityException that carries the status, so the test JVM
		// keeps running. checkPermission is emptied so that no other check is refused while this
		// manager is installed.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(noExit);
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if the positive button did not call System.exit.
			throw new AssertionError("确定 did not exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
