/*
 * Drives the account screens end to end against the local test server: login, registration, the
 * agreement page, password reset and the QQ and Sina third-party flows. Each test opens real
 * activities through the ScreenTest helpers, types into fields, clicks buttons and then passes one
 * screen's result to another by hand with receiveResult. setUp starts the shared server before
 * every test and gives the device a fresh ANDROID_ID. The helpers register an account, check which
 * bind screen a third-party login started, and create a new account on that screen. Login state is
 * kept in UserHelper and carries over between the steps of a test.
 */
package com.soldebex.phoneclient.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.helper.UserHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ScreenTest {
	/**
	 * Counter for the device id. It is static because JUnit makes a new test instance for each
	 * test, so the first test gets acct-device1 and the next acct-device2.
	 */
	private static int serial;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The id is set before any screen opens, so every screen in the test reads the same value,
		// which no earlier test in this class used.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "acct-device" + (++serial));
	}

	private static String name() {
		return Screens.name("acct");
	}

	/** Registers through the register screen opened from the login screen; returns its result intent. */
	private static Intent register(LoginActivity login, String name, String password) throws Exception {
		click(login, R.id.btnReg);
		// The register screen is opened from the intent the login screen started for a result, so
		// it carries whatever extras the login screen put there.
		RegActivity reg = open(RegActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
		type(reg, R.id.txtAccount, name);
		type(reg, R.id.txtPwd, password);
		type(reg, R.id.txtPwd2, password);
		// No phone number is typed, so this shows that an empty phone field passes the check that
		// rejects a malformed number.
		type(reg, R.id.txtEmail, name + "@example.com");
		((CheckBox) reg.findViewById(R.id.cbProtocol)).setChecked(true);
		click(reg, R.id.btnReg);
		// Registration goes to the server, so the helper waits for the screen to finish instead of
		// checking right after the click.
		awaitFinish(reg);
		return shadowOf(reg).getResultIntent();
	}

	@Test
	public void logInWithPasswordStoresAuthAndRemembersFields() throws Exception {
		String name = name();
		register(open(LoginActivity.class, new Intent()), name, "secret1");
		// ProtocolActivity serves here only as some BaseActivity to call checkAndLogin on.
		BaseActivity host = open(ProtocolActivity.class, new Intent());
		// Registering does not log the user in, so checkAndLogin returns false and starts the
		// login screen for REQUEST_LOGIN instead.
		assertFalse(host.checkAndLogin());
		ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(BaseActivity.REQUEST_LOGIN, forResult.requestCode);
		LoginActivity login = open(LoginActivity.class, forResult.intent);
		type(login, R.id.txtAccount, name);
		type(login, R.id.txtPwd, "wrong");
		click(login, R.id.btnLogin);
		// The wrong-password message comes back from the server, so the test waits for the toast,
		// and UserHelper must still report no login afterwards.
		awaitToast("密码错误");
		assertFalse(UserHelper.isLogin());

		type(login, R.id.txtPwd, "secret1");
		((CheckBox) login.findViewById(R.id.autoLogin)).setChecked(true);
		click(login, R.id.btnLogin);
		awaitFinish(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(name, UserHelper.getProfile().getUsername());
		// A non-empty API auth value shows that the login result was stored, not only the profile.
		assertFalse(UserHelper.getAPIAuth().isEmpty());
		LoginActivity again = open(LoginActivity.class, new Intent());
		assertEquals(name, text(again, R.id.txtAccount));
		assertEquals("secret1", text(again, R.id.txtPwd));
	}

	@Test
	public void registerChecksPhoneAndAgreementThenFillsLogin() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btnReg);
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		RegActivity reg = open(RegActivity.class, forResult.intent);
		String name = name();
		type(reg, R.id.txtAccount, name);
		type(reg, R.id.txtPwd, "pw1234");
		type(reg, R.id.txtPwd2, "pw1234");
		type(reg, R.id.txtEmail, name + "@example.com");
		// A seven-digit number fails the phone check. The toast is read at once with no wait, so
		// this check runs on the device before any request is sent.
		type(reg, R.id.txtPhoneNum, "1380013");
		click(reg, R.id.btnReg);
		assertEquals("手机号码格式不对,请重新输入", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtPhoneNum, "13800138000");
		click(reg, R.id.btnReg);
		// The phone check comes before the agreement check: with a valid number and the box
		// unticked, the agreement toast appears.
		assertEquals("请勾选接受协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.cbProtocol)).setChecked(true);
		click(reg, R.id.btnReg);
		awaitFinish(reg);
		// The register result is handed to the login screen by hand, and the login screen fills in
		// the new account name and password from it.
		shadowOf(login).receiveResult(forResult.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(name, text(login, R.id.txtAccount));
		assertEquals("pw1234", text(login, R.id.txtPwd));
	}

	@Test
	public void agreementOpensFromRegisterAndCloses() throws Exception {
		// The classname extra names LoginActivity as the screen that opened the register screen.
		RegActivity reg = open(RegActivity.class, new Intent().putExtra("classname", LoginActivity.class.getName()));
		click(reg, R.id.btnProtocol);
		Intent intent = shadowOf(reg).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
		ProtocolActivity protocol = open(ProtocolActivity.class, intent);
		assertEquals("用户协议", text(protocol, R.id.headerTitle));
		// Tapping the header logo closes the agreement page.
		click(protocol, R.id.layout_imgLogo);
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void lostPasswordChecksAddressAndSendsMail() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		String name = name();
		register(login, name, "pw9");
		// Forgetting the password finishes the login screen and starts the reset screen with
		// FLAG_ACTIVITY_FORWARD_RESULT, so the reset screen's result goes to whoever started the
		// login screen.
		click(login, R.id.forgetPwd);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertTrue(login.isFinishing());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, intent);
		// An entry that is not an email address is rejected on the device with a toast, and the
		// screen stays open.
		type(reset, R.id.activity_resetpassword_edit_email, "no-address");
		click(reset, R.id.activity_resetpassword_btn_sendemail);
		assertEquals("Email格式有误,请检查", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
		type(reset, R.id.activity_resetpassword_edit_email, name + "@example.com");
		click(reset, R.id.activity_resetpassword_btn_sendemail);
		// A valid address sends the request, and the screen finishes once the server confirms that
		// the mail was sent.
		awaitFinish(reset);
		assertEquals("密码找回邮件已发送,请注意查收", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * QQ and Sina both start the bind screen with REQUEST_QQ_BIND, and only the type extra,
	 * tencent or sina, tells them apart.
	 */
	private static ThirdLoginBindActivity bindScreen(ShadowActivity.IntentForResult started, String type) {
		assertEquals(LoginActivity.REQUEST_QQ_BIND, started.requestCode);
		assertEquals(type, started.intent.getStringExtra("type"));
		return open(ThirdLoginBindActivity.class, started.intent);
	}

	/**
	 * Walks the create-new-account form through its checks. A two-letter name fails the 3 to 15
	 * character rule; then, with a valid name, a malformed email fails; finally valid input
	 * creates the account and logs it in. The two-letter password pw is accepted in the end, so
	 * the form sets no such length rule on passwords.
	 */
	private static void createNew(ThirdLoginBindActivity bind, String name) throws Exception {
		type(bind, R.id.editUserName, "ab");
		type(bind, R.id.editPassword, "pw");
		type(bind, R.id.editUserEmail, name + "@example.com");
		click(bind, R.id.btnSubmit);
		assertEquals("用户名需要3-15个字符", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.editUserName, name);
		type(bind, R.id.editUserEmail, "no-address");
		click(bind, R.id.btnSubmit);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.editUserEmail, name + "@example.com");
		click(bind, R.id.btnSubmit);
		awaitFinish(bind);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals(name, UserHelper.getProfile().getUsername());
	}

	@Test
	public void qqLoginCreatesAccountThenLogsStraightIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btnQQLogin);
		// The QQ login starts its bind screen only after an asynchronous step, so the test waits
		// for the started activity.
		ShadowActivity.IntentForResult started = awaitStarted(login);
		String name = name();
		createNew(bindScreen(started, "tencent"), name);
		// Feeding RESULT_OK back makes the login screen finish with RESULT_OK itself.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// After logout, a second QQ login reaches the account created above and finishes without
		// opening any bind screen.
		UserHelper.logout();
		LoginActivity again = open(LoginActivity.class, new Intent());
		click(again, R.id.btnQQLogin);
		awaitFinish(again);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(name, UserHelper.getProfile().getUsername());
	}

	@Test
	public void qqLoginFromResetScreenBindsExistingAccount() throws Exception {
		String name = name();
		register(open(LoginActivity.class, new Intent()), name, "pw5");
		// The reset screen also offers QQ login, and that flow ends the same way as it does from
		// the login screen.
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
		click(reset, R.id.activity_resetpassword_qq);
		ShadowActivity.IntentForResult started = awaitStarted(reset);
		ThirdLoginBindActivity bind = bindScreen(started, "tencent");
		ViewGroup tabs = (ViewGroup) bind.findViewById(R.id.layout_tabs);
		// The last tab switches the bind screen to binding an existing account. The switch takes
		// effect only once the main looper runs, after which the email field no longer exists.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bind.findViewById(R.id.editUserEmail));
		type(bind, R.id.editUserName, name);
		type(bind, R.id.editPassword, "bad");
		click(bind, R.id.btnSubmit);
		// The server reports a wrong password for the existing account, so the test waits for the
		// toast.
		awaitToast("用户名或密码错误");
		type(bind, R.id.editPassword, "pw5");
		click(bind, R.id.btnSubmit);
		awaitFinish(bind);
		assertEquals(name, UserHelper.getProfile().getUsername());
		// Passing the bind result back makes the reset screen finish with RESULT_OK.
		shadowOf(reset).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(reset.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
	}

	@Test
	public void sinaLoginThroughOAuthBindsThenLogsInFromResetScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btnSinaLogin);
		// authorizeSina completes the Weibo authorization for the given request code before the
		// bind screen appears.
		authorizeSina(login, LoginActivity.REQUEST_OAUTH_SINA);
		String name = name();
		createNew(bindScreen(awaitStarted(login), "sina"), name);

		// After logout, the same Weibo identity logs in from the reset screen as the bound
		// account, without binding again.
		UserHelper.logout();
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
		click(reset, R.id.activity_resetpassword_sina);
		authorizeSina(reset, 10030);
		awaitFinish(reset);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertEquals(name, UserHelper.getProfile().getUsername());
	}
}
