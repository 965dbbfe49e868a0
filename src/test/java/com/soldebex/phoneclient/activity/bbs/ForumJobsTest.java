/*
 * End-to-end Robolectric tests of the forum screens, run against the in-process test server, whose
 * Store each test edits directly. Tests sign in through Screens, seed threads and posts with
 * addThread and the store's lists, open screens with open or forumPage, and poll with
 * Screens.await until adapters or views show the answer. titles reads row titles straight from an
 * adapter, and rows and shows wrap it into conditions; recreated imitates a rotation by building a
 * page from another page's saved state. A few steps hold the Store's lock so they happen before
 * the answer they race with.
 */
package com.soldebex.phoneclient.activity.bbs;

import static com.soldebex.phoneclient.Screens.authorizeSina;
import static com.soldebex.phoneclient.Screens.await;
import static com.soldebex.phoneclient.Screens.awaitFinish;
import static com.soldebex.phoneclient.Screens.awaitStarted;
import static com.soldebex.phoneclient.Screens.awaitToast;
import static com.soldebex.phoneclient.Screens.click;
import static com.soldebex.phoneclient.Screens.name;
import static com.soldebex.phoneclient.Screens.open;
import static com.soldebex.phoneclient.Screens.signIn;
import static com.soldebex.phoneclient.Screens.text;
import static com.soldebex.phoneclient.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.http.HttpsRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.activity.fragment.bbs.BBSIndexListFragment;
import com.soldebex.phoneclient.activity.fragment.bbs.BoardFragment;
import com.soldebex.phoneclient.activity.fragment.bbs.HotThreadFragment;
import com.soldebex.phoneclient.activity.friend.FriendBoardActivity;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.util.Util;
import com.soldebex.phoneclient.webview.PWebView;
import com.soldebex.phoneclient.webview.WebJSInterface;
import com.soldebex.phoneclient.webview.WebViewEvent;

import server.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class ForumJobsTest extends ScreenTest {
	// Replaced in each setUp with the store of the server that TestServer.start returns.
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = TestServer.start().store;
		// Reports external storage as mounted to the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The titles (R.id.txtTitle) of the rows an adapter shows. */
	private static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row from the adapter instead of reading the list's children, so rows
			// that are not laid out still count. Rows with no txtTitle view, such as a footer, are
			// skipped.
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.txtTitle) != null) {
				titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
			}
		}
		return titles;
	}

	private static Callable<Boolean> shows(final AdapterView<?> list, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).contains(title);
			}
		};
	}

	/** The forum tab's page of the given class, shown in a new MainTabActivity (child index as BBSFragment reads it). */
	private static <T extends Fragment> T forumPage(Class<T> page, int index) throws Exception {
		// A fresh tab screen on each call; the child index is set before setContentByIndex(1)
		// opens the forum tab.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.setChildIndex(index);
		main.setContentByIndex(1);
		final MainTabActivity shown = main;
		final Object[] found = new Object[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				Fragment forum = shown.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_BBS);
				// Until the forum fragment exists, an empty list is walked; the last matching
				// child that has a view wins.
				for (Fragment child : forum == null ? new ArrayList<Fragment>() : forum.getChildFragmentManager().getFragments()) {
					if (page.isInstance(child) && child.getView() != null) {
						found[0] = child;
					}
				}
				return found[0] != null;
			}
		});
		return page.cast(found[0]);
	}

	/** A new page made from the page's saved state, as a rotation makes it, beside the page. */
	private static <T extends Fragment> T recreated(Fragment page, T again) {
		android.support.v4.app.FragmentManager pages = page.getFragmentManager();
		// saveFragmentInstanceState captures the page's state, and setInitialSavedState hands it
		// to the new page before that page is added.
		again.setInitialSavedState(pages.saveFragmentInstanceState(page));
		// commitNow runs the transaction before returning, so the new page's lifecycle has already
		// run when it is handed back.
		pages.beginTransaction().add(again, null).commitNow();
		return again;
	}

	private static Callable<Boolean> rows(final Fragment page, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts only rows with a title, so the footer is left out.
				return titles((AdapterView<?>) page.getView().findViewById(R.id.lstBBS)).size() == count;
			}
		};
	}

	/** Taps the list's footer, which loads the next page. */
	private static void more(Fragment page) {
		ListAdapter adapter = (ListAdapter) ((AdapterView<?>) page.getView().findViewById(R.id.lstBBS)).getAdapter();
		// The last row is the footer; it is built with no parent and clicked directly.
		adapter.getView(adapter.getCount() - 1, null, null).performClick();
	}

	private Map<String, Object> addThread(int uid, String author, String fid, String subject) {
		Map<String, Object> thread = new HashMap<String, Object>();
		// tid is 70000 plus the next serial number from name(""), so ids never repeat within the
		// JVM.
		thread.put("tid", String.valueOf(70000 + Integer.parseInt(name(""))));
		thread.put("pid", "p" + subject);
		thread.put("fid", fid);
		thread.put("uid", uid);
		thread.put("author", author);
		thread.put("subject", subject);
		thread.put("message", subject + "的内容");
		thread.put("description", subject + "的内容");
		thread.put("forumname", "亲子游");
		thread.put("color", "#5cb85c");
		thread.put("imageurl", "");
		// dateline is the current time in milliseconds; tests that want a thread placed behind the
		// newest overwrite it with 0.
		thread.put("dateline", System.currentTimeMillis());
		thread.put("replies", 0);
		thread.put("sharetimes", 0);
		store.threads.add(thread);
		return thread;
	}

	// The tid and title extras the tests open a thread page with.
	private static Intent thread(String tid, String title) {
		return new Intent().putExtra("tid", tid).putExtra("title", title);
	}

	/** Job 1: with no subscription the feed offers the subscribe screen; after subscribing it shows the board's threads, a page at a time. */
	@Test
	public void feedOffersSubscribingThenShowsTheSubscribedBoard() throws Exception {
		String uid = signIn(name("feed"));
		// Child index 0 is the feed page of the forum tab.
		final BBSIndexListFragment feed = forumPage(BBSIndexListFragment.class, 0);
		final View none = feed.getView().findViewById(R.id.fragment_bbs_layout_fumunosubscribe);
		// Waits for the no-subscription panel to become visible after the first answer.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		none.findViewById(R.id.fragment_bbs_btn_gotosubscribe).performClick();
		IntentForResult started = awaitStarted(feed.getActivity());
		assertEquals(SubscribeBoardActivity.class.getName(), started.intent.getComponent().getClassName());

		// The subscription and threads go into the store before the result is delivered, so the
		// feed's next fetch sees them.
		store.users.get(Integer.valueOf(uid)).subscriptions.add("fid:2");
		String newest = null;
		for (int i = 0; i < 10; i++) {
			// Each subject carries a serial number, so the last one added is a unique title to
			// wait for.
			newest = (String) addThread(Integer.parseInt(uid), "feed", "2", name("孕期话题")).get("subject");
		}
		shadowOf(feed.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, null);
		final AdapterView<?> list = (AdapterView<?>) feed.getView().findViewById(R.id.lstBBS);
		await(shows(list, newest));
		// The first page shows ten rows.
		assertEquals(10, titles(list).size());
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// More than ten distinct titles shows that a second page arrived, rather than the
				// first page repeated.
				return new java.util.HashSet<String>(titles(list)).size() > 10;
			}
		});
	}

	/** Job 1: the feed's pages, loaded one after another, are all there again after a rotation. */
	@Test
	public void feedPagesOutliveARotation() throws Exception {
		String uid = signIn(name("pager"));
		store.users.get(Integer.valueOf(uid)).subscriptions.add("fid:2");
		for (int i = 0; i < 20; i++) {
			addThread(Integer.parseInt(uid), "pager", "2", name("翻页")).put("dateline", 0L); // behind the newest, which other jobs look for
		}
		BBSIndexListFragment feed = forumPage(BBSIndexListFragment.class, 0);
		// Twenty seeded threads: the first page shows ten, and the footer tap adds the next ten.
		await(rows(feed, 10));
		more(feed);
		await(rows(feed, 20));
		// call() is checked only once here, so the recreated page must show all 20 rows straight
		// away, without waiting.
		assertTrue(rows(recreated(feed, new BBSIndexListFragment()), 20).call());
	}

	/** Job 2: the hot page lists threads, the most replied first. */
	@Test
	public void hotThreadsAreListed() throws Exception {
		// Child index 1 is the hot page; no threads are seeded, so this title must come from the
		// server's own data.
		HotThreadFragment hot = forumPage(HotThreadFragment.class, 1);
		await(shows((AdapterView<?>) hot.getView().findViewById(R.id.lstBBS), "一岁宝宝的早教小游戏"));
	}

	/** Job 2: a hot page rotated before its first answers fetches them again (the old page drops its own); its pages outlive the next rotation. */
	@Test
	public void hotPageRotatedEarlyShowsThreadsAndKeepsItsPages() throws Exception {
		String uid = signIn(name("rotator"));
		for (int i = 0; i < 11; i++) {
			// Eleven seeded threads with dateline 0 make sure a second page exists.
			addThread(Integer.parseInt(uid), "rotator", "4", name("热门")).put("dateline", 0L);
		}
		HotThreadFragment early = new HotThreadFragment();
		// The page is added to a fresh tab screen and committed at once, before the looper has
		// delivered any answer.
		open(MainTabActivity.class, new Intent()).getSupportFragmentManager().beginTransaction().add(early, null).commitNow();
		HotThreadFragment hot = recreated(early, new HotThreadFragment());
		// The early page is removed straight away, so only the recreated page can show the
		// answers.
		early.getFragmentManager().beginTransaction().remove(early).commitNow();
		await(rows(hot, 10));
		more(hot);
		final AdapterView<?> list = (AdapterView<?>) hot.getView().findViewById(R.id.lstBBS);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() > 10;
			}
		});
		// The page recreated from hot must show the same number of rows at once.
		assertTrue(rows(recreated(hot, new HotThreadFragment()), titles(list).size()).call());
	}

	/** Job 3: my boards and collections with today's new threads, then the add cell. */
	@Test
	public void myBoardsShowTodaysCountsAndTheAddCell() throws Exception {
		String uid = signIn(name("boards"));
		store.users.get(Integer.valueOf(uid)).subscriptions.add("fid:4");
		// One board and one collection are subscribed; together with the add cell, the grid is
		// expected to have 3 cells.
		store.users.get(Integer.valueOf(uid)).subscriptions.add("ctid:1");
		String subject = name("");
		addThread(0, "编辑部", "4", "周末去哪儿" + subject);
		int today = 0;
		for (Map<String, Object> thread : store.threads) {
			// Counts the board's threads whose day number (milliseconds / 86400000, which is a UTC
			// day) equals today's; the grid must show the same count.
			today += "4".equals(thread.get("fid")) && ((Number) thread.get("dateline")).longValue() / 86400000L == System.currentTimeMillis() / 86400000L ? 1 : 0;
		}
		BoardFragment boards = forumPage(BoardFragment.class, 2);
		final AdapterView<?> grid = (AdapterView<?>) boards.getView().findViewById(R.id.gridBoard);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 3;
			}
		});
		View board = grid.getAdapter().getView(0, null, grid);
		assertEquals("亲子游", ((TextView) board.findViewById(R.id.tvBoard)).getText().toString());
		assertEquals(String.valueOf(today), ((TextView) board.findViewById(R.id.tvNum)).getText().toString());
		assertEquals("早教精选", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvBoard)).getText().toString());
		// Cell 2 is the add cell, placed after the board and the collection.
		grid.performItemClick(null, 2, 0);
		assertEquals(SubscribeBoardActivity.class.getName(), awaitStarted(boards.getActivity()).intent.getComponent().getClassName());

		// Reading the board marks today's threads read: back on the grid its count is gone.
		grid.performItemClick(null, 0, 0);
		IntentForResult read = awaitStarted(boards.getActivity());
		BoardIndexActivity index = Robolectric.buildActivity(BoardIndexActivity.class, read.intent).setup().get();
		await(shows((AdapterView<?>) index.findViewById(R.id.boardList), "周末去哪儿" + subject));
		// The board screen has already set RESULT_OK by the time its threads show.
		assertEquals(Activity.RESULT_OK, shadowOf(index).getResultCode());
		shadowOf(boards.getActivity()).receiveResult(read.intent, Activity.RESULT_OK, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvNum).getVisibility() == View.GONE;
			}
		});

		// Made again from its saved state (a rotation), the page keeps what was read: one new thread counts 1.
		addThread(0, "编辑部", "4", "亲子露营" + subject);
		BoardFragment again = recreated(boards, new BoardFragment());
		// Calls onActivityResult directly with request code 25000 and RESULT_OK, as a return to
		// the page would, so the page fetches its boards again.
		again.onActivityResult(25000, Activity.RESULT_OK, null);
		final AdapterView<?> regrid = (AdapterView<?>) again.getView().findViewById(R.id.gridBoard);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((TextView) regrid.getAdapter().getView(0, null, regrid).findViewById(R.id.tvNum)).getText().toString());
			}
		});
		// Nothing subscribed any more: the add cell alone is left, and it opens the subscribe screen.
		store.users.get(Integer.valueOf(uid)).subscriptions.clear();
		again.onActivityResult(25000, Activity.RESULT_OK, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return regrid.getAdapter().getCount() == 1;
			}
		});
		regrid.performItemClick(null, 0, 0);
		assertEquals(SubscribeBoardActivity.class.getName(), awaitStarted(again.getActivity()).intent.getComponent().getClassName());
	}

	/** Job 4: all boards, each subscribed and unsubscribed with its button. */
	@Test
	public void subscriptionsAreAddedAndRemoved() throws Exception {
		final Store.User user = store.users.get(Integer.valueOf(signIn(name("manage"))));
		SubscribeBoardActivity manage = open(SubscribeBoardActivity.class, new Intent());
		final AdapterView<?> list = (AdapterView<?>) manage.findViewById(R.id.edit_subscribe_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Six boards are listed; row 3 is the fid 4 board, as the subscription stored
				// after the tap shows.
				return list.getAdapter().getCount() == 6;
			}
		});
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("亲子游", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		row.findViewById(R.id.btn_add).performClick();
		awaitToast("订阅成功");
		assertTrue(user.subscriptions.contains("fid:4"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The row's status turns "1" once the answer has updated the adapter's data; only
				// then is the second tap made, so that it unsubscribes.
				return "1".equals(((Map<?, ?>) list.getAdapter().getItem(3)).get("status"));
			}
		});
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn_add).performClick();
		awaitToast("已取消订阅");
		// Empty, because the user had nothing else subscribed.
		assertTrue(user.subscriptions.isEmpty());
	}

	/** Job 5: a board's head and threads (with no count file yet), subscribing to it, and a new thread in it. */
	@Test
	public void aBoardShowsItsThreadsAndIsSubscribed() throws Exception {
		Store.User user = store.users.get(Integer.valueOf(signIn(name("board"))));
		BoardIndexActivity board = open(BoardIndexActivity.class, new Intent().putExtra("fid", "3"));
		AdapterView<?> list = (AdapterView<?>) board.findViewById(R.id.boardList);
		await(shows(list, "一岁宝宝的早教小游戏"));
		assertEquals("0-3岁宝宝的喂养与成长", ((TextView) board.findViewById(R.id.boardDesc)).getText().toString());
		for (int i = 0; i < list.getCount(); i++) {
			// Clicks the row whose item is a map with tid "901"; rows whose item is not a map are
			// passed over.
			if (list.getItemAtPosition(i) instanceof Map && "901".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("tid"))) {
				list.performItemClick(null, i, 0);
			}
		}
		Intent read = awaitStarted(board).intent;
		assertEquals(BBSDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("一岁宝宝的早教小游戏", read.getStringExtra("title"));
		click(board, R.id.boardBtn);
		awaitToast("订阅成功");
		assertTrue(user.subscriptions.contains("fid:3"));
		// btnRight on the board screen starts the new-thread screen for this board's fid.
		click(board, R.id.btnRight);
		IntentForResult started = awaitStarted(board);
		assertEquals(NewThreadActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("3", started.intent.getStringExtra("fid"));
	}

	/** Job 5: the subscribe button tapped before the board's first answer subscribes, as its image shows. */
	@Test
	public void aBoardIsSubscribedBeforeItsHeadArrives() throws Exception {
		Store.User user = store.users.get(Integer.valueOf(signIn(name("early"))));
		// Opening the screen and tapping while holding the store's lock puts the tap before the
		// board's first answer.
		synchronized (store) {
			click(open(BoardIndexActivity.class, new Intent().putExtra("fid", "3")), R.id.boardBtn);
		}
		awaitToast("订阅成功");
		assertTrue(user.subscriptions.contains("fid:3"));
	}

	/** Job 6: a collection's threads, subscribed and unsubscribed. */
	@Test
	public void aCollectionShowsItsThreadsAndIsSubscribed() throws Exception {
		Store.User user = store.users.get(Integer.valueOf(signIn(name("collection"))));
		CollectionIndexActivity collection = open(CollectionIndexActivity.class, new Intent().putExtra("ctid", "1"));
		await(shows((AdapterView<?>) collection.findViewById(R.id.boardList), "一岁宝宝的早教小游戏"));
		assertEquals("早教精选", text(collection, R.id.boardTitle));
		click(collection, R.id.boardBtn);
		awaitToast("订阅成功");
		assertTrue(user.subscriptions.contains("ctid:1"));
		// A second tap on the same button unsubscribes, leaving the set empty.
		click(collection, R.id.boardBtn);
		awaitToast("已取消订阅");
		assertTrue(user.subscriptions.isEmpty());
	}

	/** Job 7: a board picked in the dialog; empty text refused; an image uploaded into the text; the thread posted. */
	@Test
	public void aNewThreadIsPostedWithAnImage() throws Exception {
		String author = name("poster");
		Store.User user = store.users.get(Integer.valueOf(signIn(author)));
		HotThreadFragment hot = forumPage(HotThreadFragment.class, 1);
		// The user has no subscriptions yet, so the forum shows this toast first.
		awaitToast("您还没有订阅任何版块,请添加订阅");
		MainTabActivityTest.settle();
		// Subscribed, then back on the forum: my boards are fetched again (and kept in the cache file), the hot page's are not.
		user.subscriptions.add("fid:5");
		final AdapterView<?> grid = (AdapterView<?>) hot.getActivity().findViewById(R.id.gridBoard);
		// Every child page of the forum receives the return call, but only the board grid is
		// awaited.
		for (Fragment page : hot.getParentFragment().getChildFragmentManager().getFragments()) {
			page.onActivityResult(25000, Activity.RESULT_OK, null);
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Two cells: the fid 5 board and the add cell.
				return grid.getAdapter().getCount() == 2;
			}
		});
		hot.getActivity().findViewById(R.id.btnRight).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AdapterView<?> boards = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.board_selector);
		// The first entry in the board picker is the one subscribed board, fid 5.
		boards.performItemClick(null, 0, 0);
		IntentForResult started = awaitStarted(hot.getActivity());
		assertEquals("5", started.intent.getStringExtra("fid"));

		NewThreadActivity write = Robolectric.buildActivity(NewThreadActivity.class, started.intent).setup().get();
		// The camera button, tapped before any field has the focus, offers album and camera.
		click(write, R.id.thread_img_camera);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		type(write, R.id.create_thread_title, "辅食添加顺序");
		click(write, R.id.btnRightThirdly);
		// Only the title is filled in, so sending is refused with a toast.
		awaitToast("标题或内容不能为空");

		image(write);
		type(write, R.id.create_thread_text, "先米粉后菜泥");
		// The picture is written before the result for request 3002 is delivered, so a file is
		// waiting when the upload starts.
		write.onActivityResult(3002, Activity.RESULT_OK, null);
		final NewThreadActivity writing = write;
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The upload has finished once an attachimg tag appears in the body.
				return text(writing, R.id.create_thread_text).contains("[/attachimg]");
			}
		});
		click(write, R.id.btnRightThirdly);
		awaitFinish(write);
		// The newest thread in the store is the one just posted.
		Map<String, Object> posted = store.threads.get(store.threads.size() - 1);
		assertEquals("辅食添加顺序", posted.get("subject"));
		assertEquals(author, posted.get("author"));
		assertEquals("5", posted.get("fid"));
		// The body keeps the typed text, followed by one attachment tag with a numeric id.
		assertTrue(((String) posted.get("message")).matches("先米粉后菜泥\\[attachimg\\]\\d+\\[/attachimg\\]"));
	}

	/** Job 8: the thread page shows the thread and its replies; opened at a reply, it loads that reply's page. */
	@Test
	public void aThreadIsReadAndOpenedAtAReply() throws Exception {
		signIn(name("reader"));
		Map<String, Object> thread = addThread(0, "编辑部", "4", name("露营清单"));
		String pid = null;
		// Twelve replies, each with a later dateline; pid ends up as the last reply's id.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("pid", pid = name("pid"));
			post.put("tid", thread.get("tid"));
			post.put("uid", 0);
			post.put("author", "编辑部");
			post.put("message", "第" + i + "楼");
			post.put("dateline", System.currentTimeMillis() + i);
			store.posts.add(post);
		}
		// Fetched straight from the server: the first page stops at reply 9 and links to page 2.
		String page = HttpsRequest.Post(Util.GetAPIUrl(new BasicNameValuePair("ac", "viewthread"), new BasicNameValuePair("tid", (String) thread.get("tid")),
				new BasicNameValuePair("system", "android")), Util.GetAuthParams());
		assertTrue(page.contains("<h1>" + thread.get("subject") + "</h1>"));
		assertTrue(page.contains("第9楼") && !page.contains("第10楼") && page.contains("page=2"));

		BBSDetailActivity detail = open(BBSDetailActivity.class, thread((String) thread.get("tid"), (String) thread.get("subject")).putExtra("pid", pid));
		final BBSDetailActivity reading = detail;
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// url is BaseWebActivity's private field, read through reflection; opening at the
				// last reply must move it to page 2.
				return String.valueOf(url(reading)).endsWith("page=2");
			}
		});
		PWebView web = (PWebView) detail.findViewById(R.id.bbsWebview);
		// Imitates the page finishing its load; the screen must then scroll to the reply by
		// setting location.hash.
		web.DispatchEvent(new WebViewEvent("page_load_finished_callback"));
		assertEquals("javascript:location.hash='#pid" + pid + "'", shadowOf(web).getLastLoadedUrl());
	}

	/** A picture where the album or camera leaves it for the upload (request 3002). */
	private static void image(com.soldebex.phoneclient.base.BaseActivity screen) throws Exception {
		// Writes a 20x20 JPEG where getTmpRawImageUri points, creating the folders first.
		File image = new File(screen.getTmpRawImageUri("up_load_image.jpg").getPath());
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	// Reads BaseWebActivity's private url field through reflection.
	private static Object url(Activity web) throws Exception {
		java.lang.reflect.Field url = com.soldebex.phoneclient.base.BaseWebActivity.class.getDeclaredField("url");
		url.setAccessible(true);
		return url.get(web);
	}

	// The object the web view exposes to page scripts under JS_NAME; tests call its methods as a
	// link on the page would.
	private static WebJSInterface page(Activity web) {
		return (WebJSInterface) shadowOf((PWebView) web.findViewById(R.id.bbsWebview)).getJavascriptInterface(PWebView.JS_NAME);
	}

	/** Job 9: a reply to a reply is stored, its author is told, and the thread page reloads at it. */
	@Test
	public void aReplyIsSentAndItsAuthorTold() throws Exception {
		String first = name("asker");
		// The asker signs in first and owns both the thread and an earlier reply; a second user
		// then answers.
		Store.User asker = store.users.get(Integer.valueOf(signIn(first)));
		Map<String, Object> thread = addThread(asker.uid, first, "4", name("宝宝夜醒"));
		Map<String, Object> earlier = new HashMap<String, Object>();
		earlier.put("pid", name("pid"));
		earlier.put("tid", thread.get("tid"));
		earlier.put("uid", asker.uid);
		earlier.put("author", first);
		earlier.put("message", "补充一下");
		earlier.put("dateline", System.currentTimeMillis());
		store.posts.add(earlier);
		signIn(name("answerer"));
		BBSDetailActivity detail = open(BBSDetailActivity.class, thread((String) thread.get("tid"), (String) thread.get("subject")));
		// Calls replyClick as the page's reply link would, naming the earlier post's pid.
		page(detail).replyClick(true, (String) thread.get("tid"), (String) earlier.get("pid"));
		IntentForResult started = awaitStarted(detail);
		assertEquals(ReplyThreadActivity.class.getName(), started.intent.getComponent().getClassName());

		ReplyThreadActivity reply = Robolectric.buildActivity(ReplyThreadActivity.class, started.intent).setup().get();
		type(reply, R.id.create_thread_text, "睡前别喝太多奶");
		image(reply);
		reply.onActivityResult(3002, Activity.RESULT_OK, null);
		final ReplyThreadActivity replying = reply;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(replying, R.id.create_thread_text).contains("[/attachimg]");
			}
		});
		click(reply, R.id.btnRightThirdly);
		awaitFinish(reply);
		Intent result = shadowOf(reply).getResultIntent();
		// The reply screen returns the new post as a map under linked_tree_map_data; its pid is
		// then checked against the notification and the page.
		String pid = String.valueOf(((Map<?, ?>) result.getSerializableExtra("linked_tree_map_data")).get("pid"));
		Map<String, Object> notice = store.notifications.get(store.notifications.size() - 1);
		// The newest notification goes to the asker and concerns the new post.
		assertEquals(asker.uid, notice.get("uid"));
		assertEquals("post", notice.get("type"));
		assertEquals(pid, notice.get("id"));
		String page = HttpsRequest.Post(Util.GetAPIUrl(new BasicNameValuePair("ac", "viewthread"), new BasicNameValuePair("tid", (String) thread.get("tid"))),
				Util.GetAuthParams());
		// The stored reply must appear on the thread page as its text followed by an img tag whose
		// src ends in /image?id= and a number.
		assertTrue(page, page.matches("(?s).*<div id=\"pid" + pid + "\">.*睡前别喝太多奶<img src=\"[^\"]*/image\\?id=\\d+\">.*"));

		// Android hands the map back as a HashMap, as BaseWebActivity reads it.
		HashMap<String, String> returned = new HashMap<String, String>();
		returned.put("tid", (String) thread.get("tid"));
		returned.put("pid", pid);
		// The result is delivered before page_load_finished_callback, and the url must then end at
		// page 1.
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("linked_tree_map_data", returned));
		((PWebView) detail.findViewById(R.id.bbsWebview)).DispatchEvent(new WebViewEvent("page_load_finished_callback"));
		final BBSDetailActivity reading = detail;
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return String.valueOf(url(reading)).endsWith("page=1");
			}
		});
	}

	/** Job 10: my thread's page offers the edit (others' does not); the edit screen is filled in and saves. */
	@Test
	public void myThreadIsEdited() throws Exception {
		String me = name("editor");
		final Map<String, Object> thread = addThread(Integer.valueOf(signIn(me)), me, "4", name("旧标题"));
		String tid = (String) thread.get("tid");
		String url = Util.GetAPIUrl(new BasicNameValuePair("ac", "viewthread"), new BasicNameValuePair("tid", tid));
		// Signed in as the author, the page carries the edit link with tid, fid 4 and pid; without
		// auth parameters it carries none.
		assertTrue(HttpsRequest.Post(url, Util.GetAuthParams()).contains("updateThreadClick('" + tid + "','4','" + thread.get("pid") + "')"));
		assertTrue(!HttpsRequest.Post(url, new ArrayList<BasicNameValuePair>()).contains("updateThreadClick"));

		BBSDetailActivity detail = open(BBSDetailActivity.class, thread(tid, (String) thread.get("subject")));
		// Calls the edit link's handler as the page would; the screen it starts must use request
		// code 5101.
		page(detail).updateThreadClick(tid, "4", (String) thread.get("pid"));
		IntentForResult started = awaitStarted(detail);
		assertEquals(5101, started.requestCode);
		final NewThreadActivity edit = Robolectric.buildActivity(NewThreadActivity.class, started.intent).setup().get();
		// The edit screen is filled from the server, so the body must equal the stored message.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.create_thread_text).equals(thread.get("message"));
			}
		});
		type(edit, R.id.create_thread_title, "新标题");
		click(edit, R.id.btnRightThirdly);
		awaitFinish(edit);
		// The save updates the store's own map, so the subject is read back from it.
		assertEquals("新标题", thread.get("subject"));
	}

	/** Job 10: text edited before the thread's image has loaded stays when the image arrives. */
	@Test
	public void anEditOutlastsTheThreadsImage() throws Exception {
		String me = name("illustrator");
		Map<String, Object> thread = addThread(Integer.valueOf(signIn(me)), me, "4", name("带图"));
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		synchronized (store) {
			// keepImage's return value goes between the attachimg tags; the call is made while
			// holding the store's lock.
			thread.put("message", "旧内容[attachimg]" + store.keepImage(png.toByteArray()) + "[/attachimg]");
		}
		// The message minus the three characters of its leading text, which is the whole attachimg
		// tag.
		final String tag = ((String) thread.get("message")).substring(3);
		final NewThreadActivity edit;
		synchronized (store) { // the thread's text comes after the start
			edit = open(NewThreadActivity.class, new Intent().putExtra("isedit", true).putExtra("fid", "4")
					.putExtra("tid", (String) thread.get("tid")).putExtra("pid", (String) thread.get("pid")));
		}
		// Sleeps until the main looper has work queued, then runs that work under the lock, so the
		// body text is shown while the image answer is held back.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		synchronized (store) { // and the image after the edit
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(text(edit, R.id.create_thread_text).endsWith(tag));
			// The body is replaced before the image arrives; the await below then waits for an
			// ImageSpan.
			type(edit, R.id.create_thread_text, "新内容" + tag);
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				CharSequence shown = ((TextView) edit.findViewById(R.id.create_thread_text)).getText();
				return ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length > 0;
			}
		});
		// The text typed before the image came must be unchanged after it.
		assertEquals("新内容" + tag, text(edit, R.id.create_thread_text));
	}

	/** Job 11: the header button favourites and unfavourites the thread. */
	@Test
	public void aThreadIsFavouritedAndUnfavourited() throws Exception {
		signIn(name("fan"));
		BBSDetailActivity detail = open(BBSDetailActivity.class, thread("902", "孕期产检时间表"));
		// Gives the page's first answers time to arrive before the first tap.
		MainTabActivityTest.settle();
		click(detail, R.id.btnRight);
		awaitToast("收藏成功");
		// A second tap on the same button removes the favourite.
		click(detail, R.id.btnRight);
		awaitToast("已取消收藏");
	}

	/** Job 12: the author's name on the page opens the author's home page. */
	@Test
	public void theAuthorsHomePageOpens() throws Exception {
		String author = name("author");
		String uid = signIn(author);
		Map<String, Object> thread = addThread(Integer.valueOf(uid), author, "4", name("海边一日游"));
		signIn(name("visitor"));
		String url = Util.GetAPIUrl(new BasicNameValuePair("ac", "viewthread"), new BasicNameValuePair("tid", (String) thread.get("tid")));
		// The author's name on the page is a link that calls hostpageClick with the author's uid.
		assertTrue(HttpsRequest.Post(url, Util.GetAuthParams()).contains("hostpageClick('" + uid + "')\">" + author + "</a>"));
		BBSDetailActivity detail = open(BBSDetailActivity.class, thread((String) thread.get("tid"), (String) thread.get("subject")));
		page(detail).hostpageClick(uid);
		Intent started = null;
		// A 5000 ms loop of settle rounds; the start check comes after each round, so at least one
		// round runs.
		for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end;) {
			MainTabActivityTest.settle();
			started = shadowOf(detail).getNextStartedActivity();
		}
		assertEquals(FriendHomePageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(uid, started.getStringExtra("uid"));
	}

	/** Opens the share dialog as the page's share button does, and taps one service. */
	private static android.app.Dialog share(BBSDetailActivity detail, int button) throws Exception {
		// shareClick with the thread's title opens the share dialog, which is then taken as the
		// latest dialog.
		page(detail).shareClick("孕期产检时间表");
		MainTabActivityTest.settle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		return dialog;
	}

	/** Job 13: the page's share button; QQ, QQ weibo, WeChat and moments (through their stand-ins), Sina (authorised first) and SMS. */
	@Test
	public void aThreadIsShared() throws Exception {
		signIn(name("sharer"));
		BBSDetailActivity detail = open(BBSDetailActivity.class, thread("902", "孕期产检时间表"));
		share(detail, R.id.btnShareQQ);
		awaitToast("分享成功");
		share(detail, R.id.btnShareQQBlog);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The second service's share shows up in the server's shared list, with the last
				// entry ending in the title.
				return !store.shared.isEmpty() && store.shared.get(store.shared.size() - 1).endsWith("孕期产检时间表");
			}
		});
		// The two buttons after it must each close the dialog they were tapped in.
		assertTrue(!share(detail, R.id.btnShareWX).isShowing() && !share(detail, R.id.btnShareWXFriend).isShowing());
		// The list size is kept so that the entry checked next is the one this share adds.
		int shared = store.shared.size();
		share(detail, R.id.btnShareSina);
		// The share must start the OAuth screen with request code 30001.
		authorizeSina(detail, 30001);
		awaitToast("分享成功");
		assertTrue(store.shared.get(shared).endsWith("孕期产检时间表"));
		share(detail, R.id.btnShareSMS);
		// The SMS share starts an activity carrying the title as sms_body.
		assertEquals("孕期产检时间表", shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body"));
	}

	/** Job 14: another user's boards. */
	@Test
	public void anotherUsersBoardsAreShown() throws Exception {
		Store.User other = store.users.get(Integer.valueOf(signIn(name("other"))));
		// The other user subscribes to fid 1 only, so the looker sees a single cell and no add
		// cell.
		other.subscriptions.add("fid:1");
		signIn(name("looker"));
		FriendBoardActivity boards = open(FriendBoardActivity.class, new Intent().putExtra("uid", String.valueOf(other.uid)));
		final AdapterView<?> grid = (AdapterView<?>) boards.findViewById(R.id.gridBoard);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		assertEquals("备孕交流", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvBoard)).getText().toString());
	}
}
