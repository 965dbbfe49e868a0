/*
 * Static helpers for the screen tests, built around await, which polls a condition while running
 * queued main-looper work. awaitFinish, awaitToast, awaitStarted and register each pass their own
 * condition to it. signIn chains register, the login screen and awaitFinish. authorizeSina drives
 * the OAuth screen through a page fetched over HTTP.
 */
package com.soldebex.phoneclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obvazo.event.ICallBack;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.soldebex.phoneclient.activity.user.LoginActivity;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.webview.PWebView;

/** What the screen tests share: start a screen, type, click, wait for the server's answer, sign a new user in. */
public class Screens {
	/**
	 * Shared by every test in the JVM and never reset; name() increments it before use, so numbers
	 * start at 1.
	 */
	private static int serial;

	/** Runs the main looper until done, failing after 20 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, so one that is already true returns at once.
		// Otherwise each round asserts the 20000 ms deadline, idles the main looper, then sleeps
		// 20 ms so background threads can progress.
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void awaitFinish(final Activity activity) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	public static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static ShadowActivity.IntentForResult awaitStarted(final Activity activity) throws Exception {
		// A one-slot array lets the anonymous Callable hand back what it found.
		// getNextStartedActivityForResult takes the entry off the queue, so later calls no longer
		// see the intent returned here.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
			}
		});
		return started[0];
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A user name no other test has used in this JVM. */
	public static String name(String prefix) {
		// The first call with "feed" gives "feed1"; ForumJobsTest passes "" to get a bare number.
		return prefix + (++serial);
	}

	/** Registers the name (password "secret") at the server. */
	public static void register(String name) throws Exception {
		TestServer.start();
		final boolean[] done = new boolean[1];
		APIManager register = new APIManager("reg_complete", new ICallBack() {
			public void CallBackFunction(Object e) {
			}
		});
		// Completion is detected through the request_complete listener, which sets done[0]; the
		// reg_complete callback does nothing.
		register.AddEventListener("request_complete", new ICallBack() {
			public void CallBackFunction(Object e) {
				done[0] = true;
			}
		});
		// Password and confirmation are both "secret"; the mail address is built from the name.
		register.Regist(name, "secret", "secret", name + "@example.com");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Registers the name (password "secret") at the server and signs it in on the login screen; returns its uid. */
	public static String signIn(String name) throws Exception {
		register(name);
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.txtAccount, name);
		type(login, R.id.txtPwd, "secret");
		click(login, R.id.btnLogin);
		awaitFinish(login);
		assertEquals(name, UserHelper.getProfile().getUsername());
		return UserHelper.getProfile().getUid();
	}

	/** The text of the page a web view loads (GET) from the url. */
	public static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty page would throw NoSuchElementException.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return page;
	}

	/** Authorises the Weibo stand-in on the OAuth screen that the activity started for the code, and hands RESULT_OK back. */
	public static void authorizeSina(Activity from, int requestCode) throws Exception {
		ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, forResult.requestCode);
		OAuthActivity oauth = open(OAuthActivity.class, forResult.intent);
		PWebView web = (PWebView) oauth.findViewById(R.id.authView);
		// Takes the first href value in the fetched page.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
		assertTrue(link.find());
		// Hands that link to the web view's client as though the page had navigated to it, and
		// requires the client to claim it by returning true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		awaitFinish(oauth);
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		// Delivers RESULT_OK with no data intent to the starting activity's onActivityResult under
		// the original request.
		shadowOf(from).receiveResult(forResult.intent, Activity.RESULT_OK, null);
	}
}
