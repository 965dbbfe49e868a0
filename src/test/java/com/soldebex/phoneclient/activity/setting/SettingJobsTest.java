/*
 * Robolectric tests for the settings screens and the screens they open: password change, location
 * switch, local lock, Wi-Fi-only, update download, feedback, recommended apps, sharing-account
 * binding and logout. Most tests sign in and open SettingActivity, then press its buttons and
 * dialogs. They check toasts, the background drawables that show each switch's state, values saved
 * through PreferencesUtils, and the test server's store. A second SettingActivity opened in the
 * same test shows what the first one saved, whether in preferences or on the server. The update
 * test edits the server seed and restores it afterwards.
 */
package com.soldebex.phoneclient.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.utils.PreferencesUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends ScreenTest {
	/**
	 * Signs in before opening, so the screen's requests carry a user's auth values.
	 */
	private static SettingActivity settings() throws Exception {
		signIn(name("set"));
		return open(SettingActivity.class, new Intent());
	}

	/**
	 * Switches show their state only through their background, so the test compares the resource
	 * id it was created from.
	 */
	private static int drawn(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Polls because some switch states are drawn only after a server reply.
	 */
	private static void awaitDrawn(final Activity activity, final int id, final int drawable) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return drawn(activity, id) == drawable;
			}
		});
	}

	/**
	 * Fills the old, new and repeat fields and presses confirm; the dialog stays open after a
	 * rejected entry, so the same dialog can be filled again.
	 */
	private static void typeIn(Dialog dialog, String old, String pwd, String again) {
		((EditText) dialog.findViewById(R.id.edt_password)).setText(old);
		((EditText) dialog.findViewById(R.id.edt_new_password)).setText(pwd);
		((EditText) dialog.findViewById(R.id.edt_check_password)).setText(again);
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
	}

	@Test
	public void changePasswordChecksEachFieldThenLogsInAgainWithTheNewOne() throws Exception {
		SettingActivity settings = settings();
		// Keeps the current auth value; after a successful change the client logs in again, and
		// the await below waits for this value to change.
		final String auth = UserHelper.getAPIAuth();
		click(settings, R.id.password_change_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Each row holds old, new and repeat entries plus the expected toast; the rows follow the
		// order of the checks: empty old, empty new, empty repeat, new shorter than 6, then a
		// mismatch.
		String[][] checks = { { "", "", "", "请输入原密码" }, { "secret", "", "", "请输入新密码" }, { "secret", "abc", "", "请再次输入新密码" },
				{ "secret", "abc", "abc", "密码长度小于6" }, { "secret", "secret2", "secret3", "两次输入密码不相同" } };
		for (String[] check : checks) {
			typeIn(dialog, check[0], check[1], check[2]);
			// Read without waiting, so these checks must all run on the device before any request
			// is sent.
			assertEquals(check[3], ShadowToast.getTextOfLatestToast());
		}
		// A wrong old password passes every local check, so only the server can reject it, which
		// is why this toast is awaited.
		typeIn(dialog, "wrong1", "secret2", "secret2");
		awaitToast("原密码错误");
		typeIn(dialog, "secret", "secret2", "secret2");
		awaitToast("修改成功");
		assertFalse(dialog.isShowing());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !auth.equals(UserHelper.getAPIAuth());
			}
		});
		// The server now stores the new password for this user.
		assertEquals("secret2", TestServer.start().store.byName(UserHelper.getProfile().getUsername()).password);
	}

	@Test
	public void locationSwitchIsKeptByTheServer() throws Exception {
		SettingActivity settings = settings();
		// The switch first shows on once the server's setting has loaded.
		awaitDrawn(settings, R.id.btnSwitchLBS, R.drawable.switch_on_normal);
		click(settings, R.id.btnSwitchLBS);
		awaitDrawn(settings, R.id.btnSwitchLBS, R.drawable.switch_off_normal);
		// The second screen loads the off state the first one saved on the server, which is why
		// one click turns it back on.
		SettingActivity again = open(SettingActivity.class, new Intent());
		click(again, R.id.btnSwitchLBS);
		awaitDrawn(again, R.id.btnSwitchLBS, R.drawable.switch_on_normal);
	}

	@Test
	public void localLockIsSetWithTwoEqualEntriesAndRemovedWithTheStoredOne() throws Exception {
		SettingActivity settings = settings();
		// While the lock is off, the switch opens the entry area with both the password and the
		// repeat field.
		click(settings, R.id.btnSwitchPwd);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.pwdContainer).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.txtPwdAgain).getVisibility());
		click(settings, R.id.btnOK);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(settings, R.id.txtPwd, "1234");
		type(settings, R.id.txtPwdAgain, "4321");
		click(settings, R.id.btnOK);
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		type(settings, R.id.txtPwdAgain, "1234");
		click(settings, R.id.btnOK);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, settings.findViewById(R.id.pwdContainer).getVisibility());
		// Both the switch flag and the lock password are kept in local preferences, not on the
		// server.
		assertTrue(PreferencesUtils.getBooleanValue(SettingActivity.KEY_SWITCH_PWD));
		assertEquals("1234", PreferencesUtils.getStringValue(SettingActivity.KEY_PWD));

		// A new screen reads the saved flag, so its switch is drawn on.
		SettingActivity again = open(SettingActivity.class, new Intent());
		assertEquals(R.drawable.switch_on_normal, drawn(again, R.id.btnSwitchPwd));
		click(again, R.id.btnSwitchPwd);
		// Turning the lock off asks only for the stored password, so the repeat field is hidden.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.txtPwdAgain).getVisibility());
		type(again, R.id.txtPwd, "4321");
		click(again, R.id.btnOK);
		assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
		type(again, R.id.txtPwd, "1234");
		click(again, R.id.btnOK);
		assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesUtils.getBooleanValue(SettingActivity.KEY_SWITCH_PWD));
		// Turning the lock off clears the saved password to an empty string.
		assertEquals("", PreferencesUtils.getStringValue(SettingActivity.KEY_PWD));
		assertEquals(R.drawable.switch_off_normal, drawn(again, R.id.btnSwitchPwd));
	}

	@Test
	public void wifiOnlyFlipsFromTheButtonAndItsRow() throws Exception {
		SettingActivity settings = settings();
		// The button and its row both toggle the same preference, and the checkbox image follows
		// it.
		click(settings, R.id.btnSwitchWIFI);
		assertTrue(PreferencesUtils.getBooleanValue(SettingActivity.KEY_SWITCH_WIFI));
		assertEquals(R.drawable.checked_on, drawn(settings, R.id.btnSwitchWIFI));
		click(settings, R.id.relSwitchWIFI);
		assertFalse(PreferencesUtils.getBooleanValue(SettingActivity.KEY_SWITCH_WIFI));
		assertEquals(R.drawable.checked_off, drawn(settings, R.id.btnSwitchWIFI));
	}

	@Test
	public void newerVersionDownloadsIntoDownloadsOtherwiseSaysLatest() throws Exception {
		// Clears any earlier path so the wait below can only be satisfied by a download from this
		// run.
		ParentApplication.newVersionPath = "";
		SettingActivity settings = settings();
		click(settings, R.id.btnCheckVersion);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		// Accepting the update dialog starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !ParentApplication.newVersionPath.isEmpty();
			}
		});
		String path = ParentApplication.newVersionPath;
		assertTrue(ParentApplication.DOWNLOAD_DIR_DEFAULT.endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/"));
		assertEquals(ParentApplication.DOWNLOAD_DIR_DEFAULT + "parents.apk", path);
		Server server = TestServer.start();
		InputStream served = new URL(server.store.baseUrl + "/download/parents.apk").openStream();
		// The saved file must match the served file byte for byte.
		assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(path)));
		served.close();

		// Clears earlier dialogs so the null check below sees only a dialog opened by the second
		// check.
		ShadowAlertDialog.reset();
		// Lowering the served version to 1 makes the check report that no update exists.
		server.store.seed.getAsJsonObject("version").addProperty("version", 1);
		try {
			click(settings, R.id.btnCheckVersion);
			awaitToast("当前已经是最新版本");
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restores the seed's version even when an assertion fails, so the lowered value is
			// not left behind.
			server.store.seed.getAsJsonObject("version").addProperty("version", 2);
		}
	}

	@Test
	public void feedbackIsSentAndAnsweredByTheServer() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.btnFeedBack);
		// The feedback screen is only started as an intent; the test builds it from that intent
		// itself.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingFeedBackActivity.class.getName(), intent.getComponent().getClassName());
		SettingFeedBackActivity feedback = open(SettingFeedBackActivity.class, intent);
		click(feedback, R.id.btnRight);
		// An empty message is rejected before anything is sent.
		awaitToast("请输入反馈内容");
		type(feedback, R.id.txtFeedBack, "希望增加夜间模式");
		click(feedback, R.id.btnRight);
		awaitToast("感谢您的反馈");
		// The feedback screen stays open after the thank-you toast.
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void recommendedAppsAreListedAndATapOpensTheAppsAddress() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.btnRecommendApp);
		RecommendAPPActivity apps = open(RecommendAPPActivity.class, shadowOf(settings).getNextStartedActivity());
		final ListView list = (ListView) apps.findViewById(R.id.lstReommendApp);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until exactly two app rows have loaded besides any header and footer
				// views.
				return list.getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount();
			}
		});
		assertEquals("宝宝食谱", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		assertEquals("经典儿歌随时听", ((Map<?, ?>) list.getItemAtPosition(2)).get("des"));
		// Tapping the second app opens its download address with ACTION_VIEW.
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(TestServer.start().store.baseUrl + "/download/songs.apk", open.getDataString());
	}

	@Test
	public void qqAndSinaSharingAccountsBindAndUnbind() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.btnShareBind);
		final BindAccountActivity bind = open(BindAccountActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("绑定", text(bind, R.id.btnBindQQ));
		assertEquals("绑定", text(bind, R.id.btnBindSina));
		// QQ binding finishes without a dialog, so the test only waits for the button label to
		// change.
		click(bind, R.id.btnBindQQ);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "注销".equals(text(bind, R.id.btnBindQQ));
			}
		});
		assertTrue(ShareInfoHelper.isQQLogin());
		click(bind, R.id.btnBindSina);
		// Sina binding goes through the authorization result with the screen's request code.
		authorizeSina(bind, BindAccountActivity.REQUEST_OAUTH_SINA);
		assertEquals("注销", text(bind, R.id.btnBindSina));
		assertTrue(ShareInfoHelper.isSinaLogin());

		// Tapping a bound account unbinds it at once, so the labels can be asserted right away.
		click(bind, R.id.btnBindQQ);
		click(bind, R.id.btnBindSina);
		assertEquals("绑定", text(bind, R.id.btnBindQQ));
		assertEquals("绑定", text(bind, R.id.btnBindSina));
		assertFalse(ShareInfoHelper.isQQLogin() || ShareInfoHelper.isSinaLogin());
	}

	/**
	 * Uses the RealTabHost shadows for this test only, because it builds the tabbed home screen.
	 */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
	public void logoutForgetsTheUserAndTheSharingAccounts() throws Exception {
		// Signed out, the home header's settings button asks for a login, then opens the settings.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		click(main, R.id.btnRight);
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// Clears the started-activity queue so the next read returns the intent started after
		// login, not the login request.
		shadowOf(main).clearNextStartedActivities();
		MainTabActivityTest.logIn(main, login, name("set"));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		SettingActivity settings = open(SettingActivity.class, started);
		// Saves QQ account info directly, so the test can show that logout clears it too.
		ShareInfoHelper.setQQLoginInfo("{\"openid\":\"A\",\"access_token\":\"B\"}");
		click(settings, R.id.btnLogout);
		// Logout closes the settings screen and signs the user out.
		assertTrue(settings.isFinishing());
		assertFalse(UserHelper.isLogin());
		assertFalse(ShareInfoHelper.isQQLogin());
	}
}
