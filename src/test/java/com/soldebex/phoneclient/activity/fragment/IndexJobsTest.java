/*
 * Robolectric tests for the home tab of MainTabActivity, run against the shared TestServer. Each
 * test starts with no user signed in and may first seed threads or records into the server's
 * Store. It then builds the activity and waits until the IndexFragment's feed adapter has rows.
 * Tests click rows, banners, the advice line or the shortcut buttons, then read the next intent
 * the activity started through its shadow and check the target class, request code and extras.
 * Seeding has to happen before openHome, because the feed and banners load while the activity is
 * being set up.
 */
package com.soldebex.phoneclient.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.mine.MyProfileActivity;
import com.soldebex.phoneclient.activity.recommend.ActivityListActivity;
import com.soldebex.phoneclient.activity.recommend.OtherRecommendActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.activity.user.LoginActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.Picture;
import com.soldebex.phoneclient.model.User;
import com.soldebex.phoneclient.util.Util;

import server.Store;

/** The home tab: feed and banner, opening their items, the advice line and the shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class IndexJobsTest extends ScreenTest {
	// Static counter shared by every test in the run and never reset, so the tids that thread()
	// hands out stay distinct across tests.
	private static int serial = 9000;
	// Kept so a test can drive pause and resume, which makes the home screen reload the advice
	// line.
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity main;
	private IndexFragment index;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so the server is up and no user is signed in; the advice-line test
		// relies on starting logged out.
		TestServer.start();
		UserHelper.logout();
	}

	private void openHome() throws Exception {
		// setup() takes the activity through create, start and resume, so the tab fragments are
		// attached and their first requests have gone out.
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = controller.get();
		// If several fragments match, the last one wins; if none does, index stays null and the
		// await below fails.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof IndexFragment) {
				index = (IndexFragment) fragment;
			}
		}
		// Blocks until the feed has at least one row, so no test inspects a list that is still
		// empty.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return index.mListAdapter.getCount() > 0;
			}
		});
	}

	/** Stores a thread as the forum's requests would; returns its tid. */
	private static String thread(String subject) throws Exception {
		Store store = TestServer.start().store;
		Map<String, Object> thread = new LinkedHashMap<String, Object>();
		// Pre-increment, so the first call in a run yields tid "9001".
		String tid = String.valueOf(++serial);
		thread.put("tid", tid);
		thread.put("subject", subject);
		thread.put("description", subject + "的内容");
		thread.put("imageurl", "");
		// Adding serial gives threads stored in the same millisecond distinct timestamps, with
		// later calls always newer.
		thread.put("dateline", System.currentTimeMillis() + serial);
		thread.put("replies", 0);
		thread.put("fid", "1");
		thread.put("uid", 1);
		thread.put("author", "作者");
		// Writes to the store are made under its lock, as every other store write here is.
		synchronized (store) {
			store.threads.add(thread);
		}
		return tid;
	}

	/** The list position (as the item click gets it) of the feed row with this subject. */
	private int position(String subject) {
		// Searches the ListView's own adapter rather than mListAdapter, so the index matches what
		// the item click receives. Rows that are not User items are skipped.
		ListAdapter adapter = index.ctrlListView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof User && subject.equals(((User) adapter.getItem(i)).getSubject())) {
				return i;
			}
		}
		// Failing here lets a bare position() call serve as an assertion that a row exists.
		throw new AssertionError("no row " + subject);
	}

	// Passes a null view and id 0, so the listener only has the position to go on.
	private void clickRow(String subject) {
		((ListView) index.getView().findViewById(R.id.firstpage_listView)).performItemClick(null, position(subject), 0);
	}

	// Builds the URL the app is expected to pass for an article id, for example "201".
	private static String articleUrl(String aid) {
		return Util.GetAPIUrl(new BasicNameValuePair("ac", "activitydetail"), new BasicNameValuePair("aid", aid));
	}

	@Test
	public void theFeedShowsThreadsAndArticlesUnderABannerAndRefreshesAndLoadsMore() throws Exception {
		thread("周末去公园");
		openHome();
		position("周末去公园");
		position("宝宝辅食添加的顺序");
		assertTrue(index.mPagerAdapter.getCount() >= 3);
		// The first page holds exactly ten rows, which the load-more check below compares against.
		assertEquals(10, index.mListAdapter.getCount());

		thread("刚发的帖子");
		// Calling onRefresh directly stands in for a pull gesture. The thread stored just before
		// carries the newest dateline, so it must become item 0.
		index.ctrlListView.onRefresh();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "刚发的帖子".equals(index.mListAdapter.getItem(0).getSubject());
			}
		});
		ListAdapter adapter = index.ctrlListView.getAdapter();
		// The last row of the wrapped adapter is clicked to load more; a count above ten shows
		// that a second page was appended.
		adapter.getView(adapter.getCount() - 1, null, null).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return index.mListAdapter.getCount() > 10;
			}
		});
	}

	@Test
	public void feedRowsAndBannersOpenTheirThreadRecordArticleOrPage() throws Exception {
		String tid = thread("带娃去海边");
		Store store = TestServer.start().store;
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("blogid", 7001);
		record.put("uid", 3);
		record.put("subject", "宝宝第一次走路");
		record.put("message", "今天迈出了第一步");
		record.put("friend", 0);
		// Set 100 seconds in the future.
		record.put("dateline", System.currentTimeMillis() + 100000);
		record.put("shareurl", "http://127.0.0.1/share/7001");
		record.put("imageurl", "");
		record.put("username", "妈妈");
		synchronized (store) {
			store.records.add(record);
		}
		openHome();

		clickRow("带娃去海边");
		IntentForResult thread = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals(5102, thread.requestCode);
		assertEquals(tid, thread.intent.getStringExtra("tid"));
		assertEquals("带娃去海边", thread.intent.getStringExtra("title"));

		clickRow("宝宝辅食添加的顺序");
		IntentForResult article = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(OtherRecommendActivity.class.getName(), article.intent.getComponent().getClassName());
		assertEquals(articleUrl("201"), article.intent.getStringExtra("other_url"));
		// Opens the article screen with the started intent to check its title and the URL its
		// WebView loaded, then fetches that URL to check the server's content.
		OtherRecommendActivity page = open(OtherRecommendActivity.class, article.intent);
		assertEquals("宝宝辅食添加的顺序", text(page, R.id.headerTitle));
		assertEquals(articleUrl("201"), shadowOf((android.webkit.WebView) page.findViewById(R.id.otherWebview)).getLastLoadedUrl());
		assertTrue(fetch(articleUrl("201")).contains("先米粉后蔬菜泥"));

		// Each banner image carries its Picture as a tag. The LinkedHashMap keeps pager order, so
		// the keySet string checks both the types and their order; the types are used exactly as
		// the app spells them.
		Map<String, View> banners = new LinkedHashMap<String, View>();
		for (View pagerView : index.pagerList) {
			View image = pagerView.findViewById(R.id.simple_pager_image);
			banners.put(((Picture) image.getTag()).getType(), image);
		}
		assertEquals("[blog, thread, acticle, other]", banners.keySet().toString());

		banners.get("blog").performClick();
		Intent blog = shadowOf(main).getNextStartedActivity();
		assertEquals(7001, blog.getIntExtra("blogid", 0));
		assertEquals(3, blog.getIntExtra("uid", 0));
		// The default of -1 makes the asserted 0 prove the extra was actually set.
		assertEquals(0, blog.getIntExtra("isfavorite", -1));
		WebRecordActivity reader = open(WebRecordActivity.class, blog);
		assertEquals("宝宝第一次走路", text(reader, R.id.headerTitle));

		banners.get("thread").performClick();
		assertEquals(BBSDetailActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		banners.get("acticle").performClick();
		assertEquals(articleUrl("201"), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("other_url"));
		banners.get("other").performClick();
		// The URL of the "other" banner is only checked through the page it serves.
		String other = shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("other_url");
		assertTrue(fetch(other).contains("婴儿推车怎么选"));
	}

	@Test
	public void theAdviceLineAsksToLogInThenShowsTheServersTipThatOpensTheProfileOrTheArticle() throws Exception {
		openHome();
		// Checked with endsWith, so any prefix before the message is ignored.
		assertTrue(index.textAdvice.getText().toString().endsWith("你还未登录,赶紧登录吧！"));
		index.textAdvice.performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10002, login.requestCode);

		String uid = signIn(name("home"));
		// Signing in alone does not change the line; pausing and resuming makes the fragment ask
		// the server again.
		controller.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return index.textAdvice.getText().toString().endsWith("完善宝宝资料，获取更贴心的育儿提醒");
			}
		});
		index.textAdvice.performClick();
		IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MyProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(2001, profile.requestCode);

		Store store = TestServer.start().store;
		synchronized (store) {
			// Once the user has a baby birthday on the server, the tip switches from completing
			// the profile to the daily reminder.
			store.users.get(Integer.valueOf(uid)).babyBirthday = 1700000000000L;
		}
		controller.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return index.textAdvice.getText().toString().endsWith("今天也要记录宝宝的成长哦");
			}
		});
		index.textAdvice.performClick();
		IntentForResult article = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(articleUrl("201"), article.intent.getStringExtra("other_url"));
		assertEquals("宝宝辅食添加的顺序", article.intent.getStringExtra("title"));
	}

	@Test
	public void theShortcutsOpenKnowledgeHotThreadsActivitiesAndTheTrialShop() throws Exception {
		openHome();
		// The button names do not match their targets: btn_write opens the knowledge page,
		// btn_recommend the trial shop, btn_makefriend the activity list and btn_read the forum.
		index.btn_write.performClick();
		IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("知识屋", info.intent.getStringExtra("title"));
		assertEquals("http://m.parenting.example", info.intent.getStringExtra("other_url"));
		index.btn_recommend.performClick();
		IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("试用铺", shop.intent.getStringExtra("title"));
		assertEquals(10008, shop.requestCode);
		index.btn_makefriend.performClick();
		assertEquals(ActivityListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The forum shortcut switches to tab 1 and then to page 1 of the forum's pager, so the two
		// conditions are awaited one after the other.
		index.btn_read.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab() == 1;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment bbs : main.getSupportFragmentManager().getFragments()) {
					// A BBSFragment without a view yet is treated as not ready, and the poll
					// returns false until its view exists.
					if (bbs instanceof BBSFragment && bbs.getView() != null) {
						return ((ViewPager) bbs.getView().findViewById(R.id.content)).getCurrentItem() == 1;
					}
				}
				return false;
			}
		});
	}
}
