/*
 * A single Robolectric test that walks the app from the splash screen through its four tabs and
 * writes a PNG of each state. The intent the splash started builds MainTabActivity, and each tab
 * is clicked through the TabWidget. MainTabActivityTest's settle and logIn supply the waiting and
 * the signing in.
 */
package com.soldebex.phoneclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.activity.WelcomeActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -o test -Dtest=StartApp): starts the server replacement, runs the launcher
 * on to the main screen, signs a demo parent in when the mine tab asks, and saves a picture of the
 * splash and of each tab under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.start();
		// Starting signed out makes the mine tab ask for a login, which the loop answers below.
		UserHelper.logout();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		save(welcome, "start-splash.png");
		// The loop has no deadline; it ends only when the splash finishes.
		while (!welcome.isFinishing()) {
			MainTabActivityTest.settle();
		}
		MainTabActivity main = Robolectric
				.buildActivity(MainTabActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		String[] names = { "index", "bbs", "record", "mine" };
		for (int i = 0; i < names.length; i++) {
			((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
			MainTabActivityTest.settle();
			// Index 3 is the mine tab; a login is done only if no user is signed in yet.
			if (i == 3 && !UserHelper.isLogin()) {
				MainTabActivityTest.logIn(main, shadowOf(main).getNextStartedActivityForResult(), "demo");
			}
			save(main, "start-tab-" + i + "-" + names[i] + ".png");
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		// Runs main-looper work due within the next 500 ms, so delayed posts have landed before
		// drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw produce real pixels; the target folder must already
		// exist for the file to open.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
