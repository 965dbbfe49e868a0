/*
 * Drives the fourth tab of the main screen under Robolectric against the in-process test server.
 * It checks that the dashboard counts what the server store holds, that daily signing and the
 * medal screen follow the stored sign days, that each dashboard row starts the expected screen or
 * switches tab, and that camera and album pictures go through crop and upload. The static helpers
 * are shared building blocks: mine and mineTab sign in, open the tab and wait for the nickname;
 * item builds store rows; picture fakes the cropped file; choose picks a row in the latest dialog.
 * Tests seed the store after signing in and before building the activity.
 */
package com.soldebex.phoneclient.activity.fragment;

import static com.soldebex.phoneclient.Screens.await;
import static com.soldebex.phoneclient.Screens.awaitToast;
import static com.soldebex.phoneclient.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.http.HttpsRequest;
import org.obvazo.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.activity.friend.ExistFriendActivity;
import com.soldebex.phoneclient.activity.mine.MyMetalActivity;
import com.soldebex.phoneclient.activity.notification.NotificationActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.util.Util;

import server.Server;
import server.Store.User;

/** The mine tab's dashboard and what it starts (issue 11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MineJobsTest extends ScreenTest {

	/** Signs the name in, opens the mine tab and waits for the dashboard. */
	public static MainTabActivity mine(String name) throws Exception {
		Screens.signIn(name);
		return mineTab(name);
	}

	// Builds a fresh main activity, clicks the tab at index 3 and blocks until the nickname shows
	// the given name, so callers get a dashboard loaded for that user; it does not sign in, so the
	// caller must already have done so.
	public static MainTabActivity mineTab(String name) throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		// The null check comes first because the tab's views may not be inflated yet when await
		// starts polling.
		await(() -> main.findViewById(R.id.txtNickname) != null && name.equals(text(main, R.id.txtNickname)));
		return main;
	}

	// Reads the arguments as key, value, key, value: item("tid", "7", "uid", 5) gives {tid=7,
	// uid=5}. An odd count throws ArrayIndexOutOfBoundsException on the last key, a non-String key
	// throws ClassCastException, and a repeated key keeps its last value.
	public static Map<String, Object> item(Object... keyValues) {
		Map<String, Object> item = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			item.put((String) keyValues[i], keyValues[i + 1]);
		}
		return item;
	}

	@Test
	public void dashboardCountsWhatIsStored() throws Exception {
		Server server = TestServer.start();
		String fanName = Screens.name("fan"), name = Screens.name("dash");
		// The fan signs in first so both users exist in the store before they are looked up by
		// name.
		Screens.signIn(fanName);
		User fan = server.store.byName(fanName);
		Screens.signIn(name);
		User me = server.store.byName(name);
		// The follow is added both ways so that both the attention count and the follower count
		// come out as 1.
		fan.follows.add(me.uid);
		me.follows.add(fan.uid);
		// The thread id is derived from the uid, so uid 5 gives "800005", and the post id then
		// becomes "8000051".
		String tid = String.valueOf(800000 + me.uid);
		server.store.threads.add(item("tid", tid, "uid", me.uid, "subject", "宝宝发烧", "forumname", "育儿经验", "dateline", 1L, "replies", 1));
		server.store.posts.add(item("pid", tid + "1", "tid", tid, "uid", me.uid, "message", "退了", "dateline", 2L));
		server.store.favorites.add(item("favid", tid, "uid", me.uid, "id", tid, "idtype", "tid", "dateline", 3L));
		// The note is marked isnew, which is what makes txtNoteNew visible with a count of 1.
		server.store.notes.add(item("pmid", String.valueOf(900000 + me.uid * 100), "authorid", fan.uid, "touid", me.uid, "message", "你好", "dateline", 4L, "isnew", true));

		// All seeding happens before the tab is built, because the dashboard reads its counts when
		// it loads.
		MainTabActivity main = mineTab(name);
		assertEquals("1", text(main, R.id.txtAttention));
		assertEquals("1", text(main, R.id.txtFollower));
		assertEquals("1", text(main, R.id.txtPublishNum));
		assertEquals("1", text(main, R.id.txtReplyNum));
		assertEquals("1", text(main, R.id.txtFavouriteNum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoteNew).getVisibility());
		assertEquals("1", text(main, R.id.txtNoteNew));
		// No sign day is stored for this user yet, so the button still shows the unsigned label.
		assertEquals("签到", text(main, R.id.btnSign));
	}

	@Test
	public void signInOnceADayAndItsMedal() throws Exception {
		String name = Screens.name("sign");
		MainTabActivity main = mine(name);
		main.findViewById(R.id.btnSign).performClick();
		awaitToast("签到成功");
		assertEquals("已签到", text(main, R.id.btnSign));
		main.findViewById(R.id.btnSign).performClick();
		MainTabActivityTest.settle();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// A freshly built tab reads its state again from the server, so this proves the sign was
		// stored and not only shown on the old screen.
		assertEquals("已签到", text(mineTab(name), R.id.btnSign));

		main.findViewById(R.id.btnMedal).performClick();
		Intent medals = shadowOf(main).getNextStartedActivity();
		assertEquals(MyMetalActivity.class.getName(), medals.getComponent().getClassName());
		// The default passed is true, so this passes only if the screen put isFriend as false
		// explicitly.
		assertFalse(medals.getBooleanExtra("isFriend", true));
		MyMetalActivity screen = Screens.open(MyMetalActivity.class, medals);
		MainTabActivityTest.settle();
		assertEquals("我的勋章", text(screen, R.id.text_tab));
		String url = Util.GetAPIUrl(new BasicNameValuePair("ac", "medal"));
		// Asks with the signed-in user's auth params; after one sign day only the first medal is
		// present.
		String own = HttpsRequest.Post(url, Util.GetAuthParams());
		assertTrue(own, own.contains("新人报到") && !own.contains("签到达人"));
		User me = TestServer.start().store.byName(name);
		// After a single sign the set holds exactly one day, taken here as today.
		long today = me.signDays.iterator().next();
		// Adds the six days before today, giving seven days in a row.
		for (int day = 1; day < 7; day++) {
			me.signDays.add(today - day);
		}
		// Asks for the uid carried by the medal intent, without auth params.
		String his = HttpsRequest.Post(url, Arrays.asList(new BasicNameValuePair("uid", medals.getStringExtra("uid"))));
		assertTrue(his, his.contains("签到达人") && !his.contains("记录之星"));
		// With type all, the reply also holds the medal that the plain query leaves out.
		String all = HttpsRequest.Post(url, Arrays.asList(new BasicNameValuePair("uid", medals.getStringExtra("uid")),
				new BasicNameValuePair("type", "all")));
		assertTrue(all, all.contains("记录之星"));
	}

	@Test
	public void dashboardOpensFollowsFollowersBoardsRecordsAndNotifications() throws Exception {
		MainTabActivity main = mine(Screens.name("links"));
		main.findViewById(R.id.llAttention).performClick();
		IntentForResult follows = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ExistFriendActivity.class.getName(), follows.intent.getComponent().getClassName());
		// The follows row opens the friend screen on tab 0 for a result; the follower row below
		// opens it on tab 1.
		assertEquals(0, follows.intent.getIntExtra("tab", -1));
		assertEquals(6021, follows.requestCode);
		main.findViewById(R.id.llFollower).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("tab", -1));
		main.findViewById(R.id.rlNotice).performClick();
		assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The board row switches the main screen to tab 1 and that fragment's pager to page 2.
		main.findViewById(R.id.llBoard).performClick();
		MainTabActivityTest.settle();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(1, tabs.getCurrentTab());
		Fragment bbs = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		assertEquals(2, ((ViewPager) bbs.getView().findViewById(R.id.content)).getCurrentItem());

		// Returns to the mine tab so rlRecord is found in the shown dashboard again.
		tabs.getTabWidget().getChildAt(3).performClick();
		MainTabActivityTest.settle();
		main.findViewById(R.id.rlRecord).performClick();
		assertEquals(2, tabs.getCurrentTab());
	}

	/** Writes a picture to the image cache file as the camera or crop screen would, and returns it. */
	public static byte[] picture(BaseActivity activity, String name) {
		// nanoTime makes the bytes differ on every call, so the later byte comparison cannot pass
		// on a file left by an earlier run.
		byte[] bytes = ("picture " + name + System.nanoTime()).getBytes();
		// The name is appended with no separator, so the cache dir string must already end with
		// one.
		FileUtils.WriteFile(activity.getImageCacheDir() + name, bytes);
		return bytes;
	}

	// Clicks a view by id inside the window of the most recently shown alert dialog.
	public static void choose(int row) {
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(row).performClick();
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		String name = Screens.name("avatar");
		MainTabActivity main = mine(name);
		main.findViewById(R.id.myHeadImg).performClick();
		choose(R.id.llTakePhoto);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Delivering the camera result is what makes the activity start the crop step.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(512, crop.intent.getIntExtra("outputX", 0));
		// The file is written after crop starts and before its result arrives, as the crop screen
		// would do.
		byte[] bytes = picture(main, "avatar.jpg");
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		awaitToast("头像修改成功!");
		User me = TestServer.start().store.byName(name);
		// Reads the avatar back through its stored URL and compares it byte for byte with what the
		// crop step wrote.
		assertArrayEquals(bytes, new URL(me.avatar).openStream().readAllBytes());
	}

	@Test
	public void backgroundFromTheAlbumIsCroppedAndUploaded() throws Exception {
		String name = Screens.name("topimage");
		MainTabActivity main = mine(name);
		// The background is chosen by a long click, not a plain click.
		main.findViewById(R.id.pic_home_page).performLongClick();
		choose(R.id.llSelectPhoto);
		IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The picked content URI must be passed on unchanged as the crop intent's data.
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
		assertEquals(260, crop.intent.getIntExtra("outputY", 0));
		byte[] bytes = picture(main, "big_head_bg.jpg");
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		User me = TestServer.start().store.byName(name);
		// Nothing is awaited here as there is for the avatar, so the test polls until the store
		// holds a topimage URL.
		await(() -> !me.topimage.isEmpty());
		assertArrayEquals(bytes, new URL(me.topimage).openStream().readAllBytes());
	}
}
