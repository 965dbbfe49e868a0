/*
 * Checks that WebJSInterface, called from a thread other than the main one as page script calls
 * are, dispatches its events only on the main thread. The listener records whether it ran on the
 * main thread, the message, and the first key and count of any infos.
 */
package com.soldebex.phoneclient.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.event.ICallBack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebJSInterfaceTest {

	@Test
	public void pageCallsFromTheBridgeThreadReachListenersOnTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PWebView webView = new PWebView(activity, null);
		activity.setContentView(webView);
		final WebJSInterface bridge = new WebJSInterface(webView);
		final List<String> seen = new ArrayList<String>();
		ICallBack<WebJsEvent> listener = new ICallBack<WebJsEvent>() {
			@Override
			public void CallBackFunction(WebJsEvent e) {
				seen.add((Looper.myLooper() == Looper.getMainLooper()) + " " + e.msg + " "
						+ (e.infos == null ? "" : e.infos.get(0).getKey() + e.infos.size()));
			}
		};
		bridge.AddEventListener("js_show_msg", listener);
		bridge.AddEventListener("js_enjoin_activity_click", listener);

		Thread page = new Thread() {
			@Override
			public void run() {
				bridge.showMsg("报名成功");
				// The JSON array becomes infos in order, so the first key is name and there are
				// two entries.
				bridge.enjoinActivityClick("[{\"key\":\"name\",\"value\":\"姓名(必填)\"},{\"key\":\"phone\",\"value\":\"电话\"}]");
			}
		};
		page.start();
		page.join();
		// Nothing arrives while the main looper has not run, so the calls were posted to it rather
		// than dispatched on the calling thread.
		assertEquals(0, seen.size());
		shadowOf(Looper.getMainLooper()).idle();
		// Both events run on the main thread in call order. showMsg has no infos, and
		// enjoinActivityClick has no msg.
		assertEquals("[true 报名成功 , true null name2]", seen.toString());
	}
}
