/*
 * Robolectric tests for the record-viewing screen, run against a local test server. Each test
 * signs in and seeds a record, and sometimes a favorite, straight into the server's store. It then
 * launches the activity with the extras a records list would send. The tests check which header
 * icons show, which toasts appear, the activity result, and what the store holds afterwards. The
 * helpers page, open and record all read the same server store, and every access to it here is
 * synchronized on the store.
 */
package com.soldebex.phoneclient.activity.record;

import static com.soldebex.phoneclient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.http.HttpsRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.fragment.record.RecordJobsTest;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.ShareInfoHelper;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.LoginData;
import com.soldebex.phoneclient.util.Util;

import server.Server;

/**
 * Runs each test on the JVM inside Robolectric's Android environment, so activities can be built
 * and their views clicked directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRecordActivityTest extends ScreenTest {

	/** The record page as the screen loads it: a POST of the auth values, blogid and uid to ac=blog op=view. */
	static String page(int blogid, int uid) throws Exception {
		// Starts from the signed-in user's auth parameters, so the page returned depends on who is
		// currently signed in; the owner test relies on this to fetch the same page again as a
		// stranger.
		ArrayList<BasicNameValuePair> params = Util.GetAuthParams();
		params.add(new BasicNameValuePair("blogid", blogid + ""));
		params.add(new BasicNameValuePair("uid", uid + ""));
		return HttpsRequest.Post(Util.GetAPIUrl(new BasicNameValuePair("ac", "blog"), new BasicNameValuePair("op", "view")), params);
	}

	/** Opens the record the way a records list does (RecordFragment.onItemClick). */
	static WebRecordActivity open(Server server, int blogid) {
		// Takes uid, subject, friend and shareurl from the stored record so the extras match what
		// the server holds; isfavorite is always sent as 0, so the favorite state shown comes from
		// what the screen loads itself.
		Map<String, Object> record = record(server, blogid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebRecordActivity.class).putExtra("blogid", blogid)
				.putExtra("uid", (Integer) record.get("uid")).putExtra("subject", (String) record.get("subject"))
				.putExtra("isfavorite", 0).putExtra("friend", (Integer) record.get("friend"))
				.putExtra("shareurl", (String) record.get("shareurl"));
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and respond to clicks when it is returned.
		return Robolectric.buildActivity(WebRecordActivity.class, intent).setup().get();
	}

	static Map<String, Object> record(Server server, int blogid) {
		// Locks the same store monitor as every other store access in these tests, and returns the
		// first record whose blogid matches.
		synchronized (server.store) {
			for (Map<String, Object> record : server.store.records) {
				// Goes through Number so the stored blogid compares correctly whether it is held
				// as an Integer, Long or Double.
				if (blogid == ((Number) record.get("blogid")).intValue()) {
					return record;
				}
			}
		}
		// Null means no such record; the delete test uses this to prove the server removed it.
		return null;
	}

	/**
	 * Polls until the view's text equals the value, because the value arrives from a network reply
	 * after the screen is already shown.
	 */
	private static void awaitText(final Activity activity, final int id, final String value) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(activity, id));
			}
		});
	}

	private static int icon(Activity activity) {
		// Reads the resource id the favorite icon's drawable was created from, so the test can
		// tell the favorite and unfavorite images apart by id.
		return shadowOf(((ImageView) activity.findViewById(R.id.record_favorite_icon)).getDrawable()).getCreatedFromResId();
	}

	/** A signed-in reader (uid 12) opens user 2's record from a friend's feed, which sends no share link. */
	@Test
	public void aRecordOpenedFromAFriendsFeedShowsTheReadersIcons() {
		// Logs in from a JSON literal without any server call; uid 12 differs from the record's
		// uid 2, so the screen treats the reader as someone other than the owner.
		UserHelper.login(new Gson().fromJson("{\"profile\":{\"uid\":\"12\",\"username\":\"reader\"}}", LoginData.class));
		// Sends no shareurl or friend extras, as a friend's feed does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebRecordActivity.class)
				.putExtra("blogid", 5).putExtra("subject", "日记").putExtra("uid", 2);
		WebRecordActivity activity = Robolectric.buildActivity(WebRecordActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_favorite_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_write_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_recycle_icon).getVisibility());
	}

	@Test
	public void theOwnerReadsTheRecordPageWithEditAndDeleteAndOthersCannotReadAPrivateOne() throws Exception {
		Server server = TestServer.start();
		String uid = signIn(name("rec_reader"));
		// The stranger check below depends on the 3 passed here; the other tests pass 0.
		int blogid = RecordJobsTest.addRecord(server, uid, "宝宝会走路了", 3, System.currentTimeMillis());
		WebRecordActivity activity = open(server, blogid);
		assertEquals("宝宝会走路了", text(activity, R.id.headerTitle));
		// For the owner, edit and delete are shown, while favorite and share stay hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_write_icon).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_recycle_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_favorite_icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_share_icon).getVisibility());
		// Fetches the page content over HTTP directly instead of through the screen's web view.
		String html = page(blogid, Integer.parseInt(uid));
		assertTrue(html, html.contains("宝宝会走路了的内容"));

		// Signing in again replaces the auth values, so the next page request carries the
		// stranger's credentials.
		signIn(name("rec_stranger"));
		assertFalse(page(blogid, Integer.parseInt(uid)).contains("宝宝会走路了的内容"));
	}
	@Test
	public void aReaderFavouritesAndUnfavouritesWithTheCount() throws Exception {
		Server server = TestServer.start();
		String owner = signIn(name("rec_liked"));
		int blogid = RecordJobsTest.addRecord(server, owner, "第一次游泳", 0, System.currentTimeMillis());
		signIn(name("rec_fan"));
		// Adds the fan's favorite straight to the store, so the screen opens with a count of 1
		// without a first click.
		Map<String, Object> favorite = new LinkedHashMap<String, Object>();
		favorite.put("favid", "rec" + blogid);
		favorite.put("uid", Integer.parseInt(UserHelper.getProfile().getUid()));
		favorite.put("id", blogid + "");
		favorite.put("idtype", "blogid");
		favorite.put("dateline", System.currentTimeMillis());
		synchronized (server.store) {
			server.store.favorites.add(favorite);
		}

		WebRecordActivity activity = open(server, blogid);
		awaitText(activity, R.id.text_favorite_count, "1");
		assertEquals(R.drawable.record_favorite_icon, icon(activity));

		// The record starts as favorited, so the first tap removes the favorite, and the screen
		// sets RESULT_OK so the caller can refresh.
		click(activity, R.id.record_favorite_icon);
		awaitToast("已取消收藏");
		awaitText(activity, R.id.text_favorite_count, "0");
		assertEquals(R.drawable.record_unfavorite_icon, icon(activity));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// A second tap adds the favorite back, and the count and icon return to their starting
		// values.
		click(activity, R.id.record_favorite_icon);
		awaitToast("已收藏");
		awaitText(activity, R.id.text_favorite_count, "1");
		assertEquals(R.drawable.record_favorite_icon, icon(activity));
	}

	@Test
	public void onlyTheOwnerDeletesARecord() throws Exception {
		Server server = TestServer.start();
		String ownerName = name("rec_keeper");
		String owner = signIn(ownerName);
		int blogid = RecordJobsTest.addRecord(server, owner, "要删掉的", 0, System.currentTimeMillis());
		signIn(name("rec_vandal"));
		// A non-owner opens the record; the delete icon still responds, and the server decides
		// whether the delete is allowed.
		WebRecordActivity other = open(server, blogid);
		click(other, R.id.record_recycle_icon);
		// Deleting goes through a confirm dialog; pressing its positive button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("您没有此权限");
		// A refused delete leaves the screen open.
		assertFalse(other.isFinishing());

		signIn(ownerName);
		WebRecordActivity activity = open(server, blogid);
		click(activity, R.id.record_recycle_icon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除", ((android.widget.TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		// A successful delete closes the screen without any further input.
		awaitFinish(activity);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result carries the record's friend value, 0 here; -1 would mean the extra was
		// missing.
		assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("friend", -1));
		assertEquals(null, record(server, blogid));
	}

	@Test
	public void theOwnerSharesToSinaQQQQWeiboWeChatAndSMS() throws Exception {
		final Server server = TestServer.start();
		String owner = signIn(name("rec_sharer"));
		int blogid = RecordJobsTest.addRecord(server, owner, "分享的", 0, System.currentTimeMillis());
		// The expected shared link is the stored shareurl with the owner's uid appended as UID.
		final String link = record(server, blogid).get("shareurl") + "&UID=" + owner;
		// Starts with no saved Sina or QQ account, so the Sina share at the end has to go through
		// authorization.
		ShareInfoHelper.sinaLogout();
		ShareInfoHelper.qqLogout();
		WebRecordActivity activity = open(server, blogid);

		for (int button : new int[] { R.id.btnShareQQBlog, R.id.btnShareQQ, R.id.btnShareWX, R.id.btnShareWXFriend }) {
			// Clears earlier toasts so that the null check on the WeChat buttons sees only toasts
			// from this iteration.
			ShadowToast.reset();
			click(activity, R.id.record_share_icon);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			// The QQ buttons report success with a toast, while the WeChat buttons show none.
			if (button == R.id.btnShareQQBlog || button == R.id.btnShareQQ) {
				awaitToast("分享成功");
			} else {
				assertEquals(null, ShadowToast.getTextOfLatestToast());
			}
			// Every share button closes the dialog, so each loop pass reopens it from the share
			// icon.
			assertFalse(dialog.isShowing());
		}
		synchronized (server.store) {
			// At least one of the QQ shares reached the server carrying the full link.
			assertTrue(server.store.shared.contains(link));
		}

		click(activity, R.id.record_share_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareSMS).performClick();
		// SMS sharing starts another activity rather than posting, and its body is exactly the
		// link.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(link, sms.getStringExtra("sms_body"));

		click(activity, R.id.record_share_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareSina).performClick();
		// Sina sharing waits for authorization, which authorizeSina completes for the screen.
		authorizeSina(activity, 30001);
		awaitToast("分享成功");
		synchronized (server.store) {
			// The Sina post is the newest entry on the server, and it ends with the link, though
			// text may come before it.
			assertTrue(server.store.shared.get(server.store.shared.size() - 1).endsWith(link));
		}
	}
}
