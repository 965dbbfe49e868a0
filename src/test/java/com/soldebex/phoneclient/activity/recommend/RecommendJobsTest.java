/*
 * These tests cover the recommendation list, its type popup, keyword search and detail page, plus
 * the new-activities list and an activity's web page with enrolment. The test server is started
 * before every test. row reads adapter position 1, where all recommendations render. shows builds
 * the condition that await polls: the big title and the number of small rows. loadMore clicks the
 * last item. For the activity page, page posts the same request the screen makes, so the server's
 * state can be read without the web view. fields pulls the form description out of that HTML, and
 * save fills and submits the newest dialog.
 */
package com.soldebex.phoneclient.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.http.HttpsRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.bbs.ReplyThreadActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.util.Util;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebJSInterface;
import com.soldebex.phoneclient.webview.WebViewEvent;

/** Recommendations by type, search and detail; the new activities and an activity's page with its enrolment. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest extends ScreenTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** The one row of the recommendation list: its big item and the small rows under it. */
	private static View row(RecommendActivity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.mlvRecommendList)).getAdapter();
		// Position 1 holds the whole recommendation block: one big item plus a container of small
		// rows. shows only reaches this once the adapter has at least 3 items.
		return adapter.getView(1, null, (ViewGroup) screen.findViewById(R.id.mlvRecommendList));
	}

	private static Callable<Boolean> shows(final RecommendActivity screen, final String bigTitle, final int smallRows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// With fewer than 3 items the row does not exist yet. Returning false keeps await
				// polling instead of failing on a missing view.
				if (((ListView) screen.findViewById(R.id.mlvRecommendList)).getAdapter().getCount() < 3) {
					return false;
				}
				View row = row(screen);
				return bigTitle.equals(((TextView) row.findViewById(R.id.tvBigTitle)).getText().toString())
						&& ((ViewGroup) row.findViewById(R.id.llRecommendItemList)).getChildCount() == smallRows;
			}
		};
	}

	private static void loadMore(ListView list) {
		// The adapter's last item is the load-more entry. Clicking a fresh view of it fetches the
		// next page, which raises the small rows from 9 to 10 in the tests below.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void recommendationsByTypeLoadMoreAndChangeType() throws Exception {
		RecommendActivity screen = open(RecommendActivity.class, new Intent());
		await(shows(screen, "宝宝辅食添加的顺序", 9));
		loadMore((ListView) screen.findViewById(R.id.mlvRecommendList));
		await(shows(screen, "宝宝辅食添加的顺序", 10));

		click(screen, R.id.btnRecommendType);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_window_list);
		assertEquals(3, types.getAdapter().getCount());
		// Index 2 of the three types shows a big item with no small rows and renames the type
		// button to 好物推荐.
		types.performItemClick(null, 2, 0);
		await(shows(screen, "婴儿推车怎么选", 0));
		assertEquals("好物推荐", text(screen, R.id.btnRecommendType));
	}

	@Test
	public void aTypeWithoutRecommendationsEmptiesTheList() throws Exception {
		// A fourth type with cid 99 is added to the seed so the popup gains index 3. The finally
		// block removes it so later tests still see three types.
		com.google.gson.JsonArray types = TestServer.start().store.seed.getAsJsonArray("recommendTypes");
		com.google.gson.JsonObject empty = new com.google.gson.JsonObject();
		empty.addProperty("cid", 99);
		empty.addProperty("cname", "新栏目");
		types.add(empty);
		try {
			RecommendActivity screen = open(RecommendActivity.class, new Intent());
			await(shows(screen, "宝宝辅食添加的顺序", 9));
			click(screen, R.id.btnRecommendType);
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_window_list))
					.performItemClick(null, 3, 0);
			// A type with no recommendations leaves the row with an empty title and no small rows.
			await(shows(screen, "", 0));
			assertEquals("新栏目", text(screen, R.id.btnRecommendType));
		} finally {
			types.remove(empty);
		}
	}

	@Test
	public void searchFindsRecommendationsAndSaysWhenNothingIsFound() throws Exception {
		RecommendActivity screen = open(RecommendActivity.class, new Intent());
		await(shows(screen, "宝宝辅食添加的顺序", 9));
		// The toggle opens the keyword panel. 辅食 narrows the results to one small row, while 宝宝
		// matches the full first page and pages further with load-more just like the plain list.
		click(screen, R.id.btnToggle);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llKeyboard).getVisibility());
		type(screen, R.id.etKeyWord, "辅食");
		click(screen, R.id.btnSend);
		await(shows(screen, "宝宝辅食添加的顺序", 1));

		type(screen, R.id.etKeyWord, "宝宝");
		click(screen, R.id.btnSend);
		await(shows(screen, "宝宝辅食添加的顺序", 9));
		loadMore((ListView) screen.findViewById(R.id.mlvRecommendList));
		await(shows(screen, "宝宝辅食添加的顺序", 10));

		// The view shown before the failed search is kept and passed back as convertView. The
		// assertions then prove that the existing row's own views are cleared, not just that a
		// fresh row is empty.
		View shown = row(screen);
		type(screen, R.id.etKeyWord, "没有这样的推荐");
		click(screen, R.id.btnSend);
		awaitToast("未找到与关键字相关的推荐");
		ListView list = (ListView) screen.findViewById(R.id.mlvRecommendList);
		View emptied = list.getAdapter().getView(1, shown, list);
		assertEquals("", ((TextView) emptied.findViewById(R.id.tvBigTitle)).getText().toString());
		assertEquals(0, ((ViewGroup) emptied.findViewById(R.id.llRecommendItemList)).getChildCount());
	}

	@Test
	public void aRecommendationOpensItsPage() throws Exception {
		RecommendActivity screen = open(RecommendActivity.class, new Intent());
		await(shows(screen, "宝宝辅食添加的顺序", 9));
		row(screen).findViewById(R.id.ivBigImg).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		RecommendDetailActivity detail = open(RecommendDetailActivity.class, started);
		assertEquals("宝宝辅食添加的顺序", text(detail, R.id.headerTitle));
		// The detail screen's URL is built from ac=activitydetail and aid=201, and posting to it
		// with no parameters must return the recommendation's text.
		assertEquals(Util.GetAPIUrl(new BasicNameValuePair("ac", "activitydetail"), new BasicNameValuePair("aid", "201")), detail.url);
		assertTrue(HttpsRequest.Post(detail.url, new ArrayList<BasicNameValuePair>()).contains("先米粉后蔬菜泥"));

		click(screen, R.id.btnNearbyActivity);
		assertEquals(ActivityListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// After the nearby-activities intent has been taken, a refresh reloads the same first page
		// and starts no other screen.
		screen.onRefresh();
		await(shows(screen, "宝宝辅食添加的顺序", 9));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/** The activity page as the screen posts it: auth values and tid. */
	private static String page(String tid) throws Exception {
		// The auth values plus tid are posted to ac=activity_new_detail with system=android, so
		// each check reads the page the way the screen would.
		ArrayList<BasicNameValuePair> params = Util.GetAuthParams();
		params.add(new BasicNameValuePair("tid", tid));
		return HttpsRequest.Post(Util.GetAPIUrl(new BasicNameValuePair("ac", "activity_new_detail"), new BasicNameValuePair("system", "android")), params);
	}

	private static String fields(String page) {
		// The lazy group stops at the first ;</script>, leaving just the value assigned to fields.
		// The assertion prints the page when the pattern is missing.
		Matcher fields = Pattern.compile("var fields = (.*?);</script>").matcher(page);
		assertTrue(page, fields.find());
		return fields.group(1);
	}

	/** Fills the dialog's fields in order (null leaves one as it is) and presses 保存. */
	private static void save(String... values) {
		// The number of values must equal the dialog's field count (three in every call here), so
		// a change in the form's fields fails loudly.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup edits = (ViewGroup) dialog.findViewById(R.id.layout_edits);
		assertEquals(values.length, edits.getChildCount());
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				((EditText) edits.getChildAt(i).findViewById(R.id.simple_edit)).setText(values[i]);
			}
		}
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
	}

	@Test
	public void newActivitiesOpenAPageToEnrolCompleteCancelReplyAndShare() throws Exception {
		signIn(name("act"));
		ActivityListActivity list = open(ActivityListActivity.class, new Intent());
		final ListView rows = (ListView) list.findViewById(R.id.mlvRecommendList);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() >= 4;
			}
		});
		rows.performItemClick(null, 1, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals("101", started.getStringExtra("tid"));
		assertEquals("周末亲子手工课", started.getStringExtra("title"));

		NewActivityActivity screen = open(NewActivityActivity.class, started);
		// The test calls the bridge object registered under PWebView.JS_NAME directly, with the
		// same calls the page's script makes.
		WebJSInterface bridge = (WebJSInterface) shadowOf((PWebView) screen.findViewById(R.id.recommendWebview)).getJavascriptInterface(PWebView.JS_NAME);
		String page = page("101");
		assertTrue(page.contains("我要报名"));
		bridge.enjoinActivityClick(fields(page));
		// The bridge posts its dialog to the main looper, so idling is needed before save can find
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		// Three empty values are refused with 请补全必填选项. Filling name and phone while leaving the
		// third untouched enrols, and the page then offers 完善报名信息 and shows the phone number.
		save("", "", "");
		awaitToast("请补全必填选项");
		save("王丽", "13800000000", null);
		awaitToast("报名成功");
		page = page("101");
		assertTrue(page.contains("完善报名信息") && page.contains("13800000000"));

		// The completion call expects the fields wrapped under completefields. Only the third
		// value, 2岁, is filled in, and it must then appear on the page.
		bridge.completeEnjoinInfoClick("{\"completefields\":" + fields(page) + "}");
		shadowOf(Looper.getMainLooper()).idle();
		save(null, null, "2岁");
		awaitToast("报名信息已完善");
		assertTrue(page("101").contains("2岁"));

		// Cancelling completes asynchronously, so the page is polled until 我要报名 returns. The
		// second enrolment leaves the third field empty and still succeeds.
		bridge.cancleEnjoinInfoClick();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return page("101").contains("我要报名");
			}
		});
		bridge.enjoinActivityClick(fields(page("101")));
		shadowOf(Looper.getMainLooper()).idle();
		save("王丽", "13800000000", "");
		awaitToast("报名成功");

		click(screen, R.id.btnSubmit);
		IntentForResult reply = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ReplyThreadActivity.class.getName(), reply.intent.getComponent().getClassName());
		assertEquals("101", reply.intent.getStringExtra("tid"));
		// setup() takes the reply screen through create, start and resume before typing.
		ReplyThreadActivity replying = Robolectric.buildActivity(ReplyThreadActivity.class, reply.intent).setup().get();
		type(replying, R.id.create_thread_text, "我们报名了，期待");
		click(replying, R.id.btnRightThirdly);
		awaitFinish(replying);
		Intent result = shadowOf(replying).getResultIntent();
		// Android hands the map back as a HashMap, as BaseWebActivity reads it.
		shadowOf(screen).receiveResult(reply.intent, Activity.RESULT_OK,
				new Intent().putExtra("linked_tree_map_data", new HashMap<Object, Object>((Map<?, ?>) result.getSerializableExtra("linked_tree_map_data"))));
		((PWebView) screen.findViewById(R.id.recommendWebview)).DispatchEvent(new WebViewEvent("page_load_finished_callback"));
		final NewActivityActivity replied = screen;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(replied).getResultCode() == Activity.RESULT_OK;
			}
		});
		// The reply must appear as a paragraph with a pid-numbered id whose text ends in a
		// full-width colon followed by the reply.
		assertTrue(page("101").matches("(?s).*<p id=\"pid\\d+\">[^<]*：我们报名了，期待</p>.*"));

		// The share text is taken from the shareClick('...') call in the page fetched after the
		// first enrolment.
		Matcher share = Pattern.compile("shareClick\\('([^']+)'\\)").matcher(page);
		assertTrue(share.find());
		bridge.shareClick(share.group(1));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shareDialog = ShadowDialog.getLatestDialog();
		assertTrue(shareDialog.isShowing());
		// The SMS button starts an activity whose sms_body is the share text, and it dismisses the
		// dialog.
		shareDialog.findViewById(R.id.btnShareSMS).performClick();
		assertEquals(share.group(1), shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body"));
		assertFalse(shareDialog.isShowing());
	}
}
