/*
 * Robolectric tests drive the friend screens against an in-process test server. Each test seeds
 * users, threads, posts, records and follow or blacklist sets directly in the server's Store. It
 * then opens a screen, waits for its list to load, and asserts on rows, on the extras of started
 * activities, on toasts and on the Store afterwards. The shared signIn helper decides whose view a
 * screen takes: the user signed in last acts as the viewer, so the order of signIn calls in each
 * test matters. The helpers here find a list inside nested fragments, read the names a list shows,
 * and render single rows through the adapter.
 */
package com.soldebex.phoneclient.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldebex.phoneclient.Screens.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.bbs.BoardIndexActivity;
import com.soldebex.phoneclient.activity.fragment.friend.HotParentFragment;
import com.soldebex.phoneclient.activity.fragment.friend.MyFollowFragment;
import com.soldebex.phoneclient.activity.fragment.friend.MyFollowerFragment;
import com.soldebex.phoneclient.activity.fragment.friend.SameCityFriendFragment;
import com.soldebex.phoneclient.activity.fragment.friend.SearchResultFragment;
import com.soldebex.phoneclient.activity.mine.MyMetalActivity;
import com.soldebex.phoneclient.activity.note.MyNoteReplyActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.activity.user.OAuthActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.model.NoteViewMode;
import com.soldebex.phoneclient.model.FollowData;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends ScreenTest {
	/**
	 * A shared counter that is never reset: each ++serial yields a fresh value, for example 70001
	 * then 70002, so tids, pids and blogids made by different tests in one run never repeat.
	 */
	private static int serial = 70000;
	private Store store;

	@Before
	public void setUp() throws Exception {
		// Each test gets the Store of the server started here, and the tests write to its lists
		// and sets directly rather than through the app.
		store = TestServer.start().store;
	}

	/**
	 * Looks a user up by the numeric value of the string uid that signIn returns; a non-numeric
	 * uid throws NumberFormatException.
	 */
	private Store.User user(String uid) {
		return store.users.get(Integer.parseInt(uid));
	}

	/**
	 * Turns alternating key/value arguments into an insertion-ordered map and appends it to the
	 * given Store list, so the server sees it at once. For example, item(list, "tid", "5",
	 * "replies", 1) adds {tid=5, replies=1}. An odd number of arguments fails on pairs[i + 1], and
	 * a non-String key fails the cast.
	 */
	private static Map<String, Object> item(List<Map<String, Object>> items, Object... pairs) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			item.put((String) pairs[i], pairs[i + 1]);
		}
		items.add(item);
		return item;
	}

	private static Intent home(String uid, String name) {
		return new Intent().putExtra("uid", uid).putExtra("username", name);
	}

	private static void awaitCount(final ListView list, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The null check keeps the poll from throwing before the screen sets its adapter;
				// the count includes the header and footer rows the list wraps around its data.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** The XListView of the friend list fragment of that class shown in the activity (its row 0 is the header). */
	private static ListView list(FragmentActivity activity, Class<?> cls) throws Exception {
		// Runs pending main-looper work first, so committed fragment transactions have attached
		// their views before the search.
		shadowOf(Looper.getMainLooper()).idle();
		final List<Fragment> found = new ArrayList<Fragment>();
		// Breadth-first walk: each visited fragment's children are appended to the same list, and
		// because the loop re-reads size() on every pass, they are visited too.
		List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
		for (int i = 0; i < fragments.size(); i++) {
			fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
			if (cls.isInstance(fragments.get(i)) && fragments.get(i).getView() != null) {
				found.add(fragments.get(i));
			}
		}
		assertFalse(cls.getSimpleName(), found.isEmpty());
		// When several fragments of the class have views, the one found last in this walk, which
		// is the deepest or most recently listed, supplies the list.
		return (ListView) found.get(found.size() - 1).getView().findViewById(R.id.mlistview);
	}

	/** The friend rows a list shows, by their names, header and footer left out. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only FollowData items count, so header, footer and any other row objects are
			// skipped.
			if (adapter.getItem(i) instanceof FollowData) {
				FollowData data = (FollowData) adapter.getItem(i);
				// A row's label is its fusername, falling back to username when fusername is
				// empty.
				names.add(data.getFusername().isEmpty() ? data.getUsername() : data.getFusername());
			}
		}
		return names;
	}

	private static void awaitNames(final ListView list, final String... names) throws Exception {
		// If await gives up with an AssertionError, the comparison is repeated with assertEquals
		// so that the failure shows the expected and actual name lists. Called with no names, it
		// waits for the list to become empty.
		try {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null && names(list).equals(Arrays.asList(names));
				}
			});
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(names), names(list));
		}
	}

	/** Row position's view as the list draws it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh view from its current data, so
		// callers fetch the row again after every change instead of keeping an older one.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean shown(View row, int id) {
		// True only for VISIBLE; INVISIBLE and GONE both count as hidden.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Signs the name in at that position (the one the location stand-in reads). */
	private static String signInAt(String name, double lat, double lng) throws Exception {
		// The permission is granted before the fix is set, so the app may read the position during
		// sign-in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The last known GPS fix is set before signIn and stays in place for every later sign-in
		// until a test replaces it, as discoverPopularAndSameCityParents does with null.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return signIn(name);
	}

	@Test
	public void homePageShowsProfileCountsAndRecentActionsAndOpensEach() throws Exception {
		String other = name("fother"), owner = name("fowner");
		String otherUid = signIn(other), uid = signIn(owner);
		Store.User user = user(uid);
		// One follow and one board subscription give the counts 1 and 1 expected below; nobody
		// follows the owner, hence 0 followers.
		user.follows.add(Integer.parseInt(otherUid));
		user.subscriptions.add("fid:2");
		long now = System.currentTimeMillis();
		String tid = String.valueOf(++serial), pid = String.valueOf(++serial);
		int blogid = ++serial;
		// The other user's thread is the oldest item and appears in the feed only as the subject
		// of the owner's reply to it.
		item(store.threads, "tid", tid, "subject", "我的主题", "fid", "3", "uid", Integer.parseInt(otherUid), "author", other, "dateline", now - 4000, "replies", 1);
		item(store.threads, "tid", String.valueOf(++serial), "subject", "自己的主题", "fid", "1", "uid", Integer.parseInt(uid), "author", owner, "dateline", now - 3000, "replies", 0);
		item(store.posts, "pid", pid, "tid", tid, "uid", Integer.parseInt(uid), "author", owner, "message", "回一句", "dateline", now - 2000);
		item(store.records, "blogid", blogid, "uid", Integer.parseInt(uid), "subject", "公开日记", "message", "m", "friend", 0, "dateline", now - 1000, "shareurl", "http://127.0.0.1/r?id=" + blogid, "username", owner);
		// Although this record is the newest, it never shows: the feed must hold exactly four
		// rows.
		item(store.records, "blogid", ++serial, "uid", Integer.parseInt(uid), "subject", "私密日记", "message", "m", "friend", 3, "dateline", now, "shareurl", "", "username", owner);
		// Signing in a third user last makes the page a visit from someone other than the owner,
		// hence the visible btnSign with the follow label checked below.
		signIn(name("fviewer"));

		FriendHomePageActivity page = open(FriendHomePageActivity.class, home(uid, owner));
		ListView feed = (ListView) page.findViewById(R.id.lvFriendState);
		awaitCount(feed, 4);
		assertEquals(owner, text(page, R.id.txtNickname));
		assertEquals(owner + "的个人主页", text(page, R.id.headerTitle));
		assertEquals("1", text(page, R.id.txtAttention));
		assertEquals("0", text(page, R.id.txtFollower));
		assertEquals("1", text(page, R.id.txtBoardNum));
		assertEquals("关注", text(page, R.id.btnSign));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnSign).getVisibility());
		// Expected rows, newest first: the public record, the reply (titled by its thread), the
		// owner's own thread, then the board subscribed as fid:2.
		String[][] shown = { { "发布", "“公开日记”" }, { "回复", "“我的主题”" }, { "发布", "“自己的主题”" }, { "收藏", "“孕期交流”" } };
		for (int i = 0; i < shown.length; i++) {
			View row = feed.getAdapter().getView(i, null, feed);
			assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.tvAction)).getText().toString());
			assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		}

		// Each feed row click is checked for the activity it starts and its extras; position and
		// id are passed as the same number.
		feed.performItemClick(null, 0, 0);
		IntentForResult record = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(WebRecordActivity.class.getName(), record.intent.getComponent().getClassName());
		assertEquals(6003, record.requestCode);
		assertEquals(blogid, record.intent.getIntExtra("blogid", 0));
		assertEquals(Integer.parseInt(uid), record.intent.getIntExtra("uid", 0));
		assertEquals("公开日记", record.intent.getStringExtra("subject"));
		assertEquals("http://127.0.0.1/r?id=" + blogid, record.intent.getStringExtra("shareurl"));
		feed.performItemClick(null, 1, 1);
		IntentForResult reply = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), reply.intent.getComponent().getClassName());
		assertEquals(tid, reply.intent.getStringExtra("tid"));
		assertEquals(pid, reply.intent.getStringExtra("pid"));
		// A reply row must start exactly one screen.
		assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
		feed.performItemClick(null, 2, 2);
		IntentForResult thread = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals("自己的主题", thread.intent.getStringExtra("title"));
		// A thread row opens the thread itself, so no pid is passed.
		assertFalse(thread.intent.hasExtra("pid"));
		feed.performItemClick(null, 3, 3);
		IntentForResult board = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(BoardIndexActivity.class.getName(), board.intent.getComponent().getClassName());
		// The subscription stored as fid:2 reaches the board screen as the bare id.
		assertEquals("2", board.intent.getStringExtra("fid"));
		assertEquals(26000, board.requestCode);

		click(page, R.id.btnMedal);
		Intent medals = shadowOf(page).getNextStartedActivity();
		assertEquals(MyMetalActivity.class.getName(), medals.getComponent().getClassName());
		assertTrue(medals.getBooleanExtra("isFriend", false));
		assertEquals(uid, medals.getStringExtra("uid"));
		click(page, R.id.btnRight);
		Intent note = shadowOf(page).getNextStartedActivity();
		assertEquals(MyNoteReplyActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(uid, note.getStringExtra("touid"));
		assertEquals(owner, note.getStringExtra("username"));
		click(page, R.id.layoutforboard);
		Intent boards = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendBoardActivity.class.getName(), boards.getComponent().getClassName());
		assertEquals(uid, boards.getStringExtra("uid"));
		// The follower count opens the same list activity used for follows, switched to tab 1.
		click(page, R.id.layoutForFriendTextFollower);
		IntentForResult followers = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(ExistFriendActivity.class.getName(), followers.intent.getComponent().getClassName());
		assertEquals(uid, followers.intent.getStringExtra("uid"));
		assertEquals(1, followers.intent.getIntExtra("tab", 0));
	}

	@Test
	public void anActivityThreadOrAReplyToItOpensOneThreadScreen() throws Exception {
		String owner = name("fact");
		String uid = signIn(owner), tid = String.valueOf(++serial);
		long now = System.currentTimeMillis();
		// A thread marked special 4 is followed by a reply to it. Both rows must lead to
		// BBSDetailActivity and start nothing else.
		item(store.threads, "tid", tid, "subject", "亲子活动", "fid", "3", "uid", Integer.parseInt(uid), "author", owner, "dateline", now - 2000, "replies", 1, "special", 4);
		item(store.posts, "pid", String.valueOf(++serial), "tid", tid, "uid", Integer.parseInt(uid), "author", owner, "message", "报名", "dateline", now - 1000);
		FriendHomePageActivity page = open(FriendHomePageActivity.class, home(uid, owner));
		ListView feed = (ListView) page.findViewById(R.id.lvFriendState);
		awaitCount(feed, 2);
		for (int i = 0; i < 2; i++) {
			feed.performItemClick(null, i, i);
			assertEquals(BBSDetailActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertNull(shadowOf(page).getNextStartedActivityForResult());
		}
	}

	@Test
	public void theSearchScreenKeepsOneListWhenRecreated() throws Exception {
		signIn(name("fturn"));
		ActivityController<SearchFriendActivity> controller = Robolectric.buildActivity(SearchFriendActivity.class).setup();
		// Recreation restores the fragment manager's state, so once pending transactions have run,
		// exactly one top-level fragment may remain.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void followAndUnfollowFromTheHomePage() throws Exception {
		String owner = name("fstar"), fan = name("ffan");
		// fan is signed in last and so is the user who follows and unfollows from the owner's
		// page.
		String uid = signIn(owner), fanUid = signIn(fan);
		// As the thread page's author link opens it: with the uid only.
		FriendHomePageActivity page = open(FriendHomePageActivity.class, new Intent().putExtra("uid", uid));
		// The page was given no username, so the nickname only appears once the server answers;
		// the test waits for it before clicking.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return owner.equals(text(page, R.id.txtNickname));
			}
		});
		click(page, R.id.btnSign);
		awaitToast("关注成功");
		assertTrue(user(fanUid).follows.contains(Integer.parseInt(uid)));
		// Following must notify the followed user: the newest notification targets uid and has
		// type follow.
		Map<String, Object> notice = store.notifications.get(store.notifications.size() - 1);
		assertEquals(Integer.parseInt(uid), notice.get("uid"));
		assertEquals("follow", notice.get("type"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(page, R.id.txtFollower));
			}
		});
		assertEquals("取消关注", text(page, R.id.btnSign));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		click(page, R.id.btnSign);
		awaitToast("取消关注成功");
		assertFalse(user(fanUid).follows.contains(Integer.parseInt(uid)));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(text(page, R.id.txtFollower)) && "关注".equals(text(page, R.id.btnSign));
			}
		});
		click(page, R.id.btnRight);
		MyNoteReplyActivity talk = open(MyNoteReplyActivity.class, shadowOf(page).getNextStartedActivity());
		type(talk, R.id.edit_reply, "你好");
		click(talk, R.id.btn_commit);
		final ListView notes = (ListView) talk.findViewById(R.id.note_replay_list);
		// Three rows, with the sent message at position 1 between the list's first and last rows.
		awaitCount(notes, 3);
		assertEquals("你好", ((NoteViewMode) notes.getItemAtPosition(1)).getMessage());
		// The Store keeps touid as an Integer, hence Integer.valueOf for the comparison.
		assertEquals(Integer.valueOf(uid), store.notes.get(store.notes.size() - 1).get("touid"));
		// One's own page has no follow button.
		FriendHomePageActivity mine = open(FriendHomePageActivity.class, home(fanUid, fan));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return fan.equals(text(mine, R.id.txtNickname));
			}
		});
		assertEquals(View.GONE, mine.findViewById(R.id.btnSign).getVisibility());
	}

	@Test
	public void followsAndFollowersOfAnotherUserWithoutActions() throws Exception {
		String a = name("fa"), c = name("fc");
		String aUid = signIn(a), cUid = signIn(c), me;
		// The list's owner has a uid that the viewer's own uid ends with (uid 3 seen by uid 13).
		do {
			// Keeps signing in new viewers until the uid has two or more digits and does not end
			// in 0, because its last digit becomes a uid. It also must not end with a's or c's
			// uid, so the owner derived below is a user distinct from both.
			me = signIn(name("fviewer"));
		} while (me.length() < 2 || me.endsWith("0") || me.endsWith(aUid) || me.endsWith(cUid));
		// The owner is the user whose uid is the viewer's final digit; the viewer is a different
		// user whose uid merely ends with it.
		String bUid = me.substring(me.length() - 1);
		// The owner follows c and is followed by a, which fills the two tabs checked below.
		user(bUid).follows.add(Integer.parseInt(cUid));
		user(aUid).follows.add(Integer.parseInt(bUid));
		ExistFriendActivity followers = open(ExistFriendActivity.class, new Intent().putExtra("uid", bUid).putExtra("tab", 1));
		final ListView list = list(followers, MyFollowerFragment.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && names(list).contains(a);
			}
		});
		// Row 0 is the header, so a row's position is its index in names plus one.
		View row = row(list, 1 + names(list).indexOf(a));
		// None of the follow, unfollow, block or unblock buttons may show on another user's list,
		// even though the viewer's uid ends with the owner's.
		for (int id : new int[] { R.id.take_attention, R.id.delete_attention, R.id.pull_black, R.id.push_black }) {
			assertFalse(shown(row, id));
		}
		ExistFriendActivity follows = open(ExistFriendActivity.class, new Intent().putExtra("uid", bUid).putExtra("tab", 0));
		final ListView followList = list(follows, MyFollowFragment.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return followList.getAdapter() != null && names(followList).contains(c);
			}
		});
		int position = 1 + names(followList).indexOf(c);
		assertFalse(shown(row(followList, position), R.id.delete_attention));
		// Clicking a row in another user's follows list opens that person's home page with their
		// uid and name.
		followList.performItemClick(null, position, position);
		IntentForResult started = shadowOf(follows).getNextStartedActivityForResult();
		assertEquals(FriendHomePageActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(cUid, started.intent.getStringExtra("uid"));
		assertEquals(c, started.intent.getStringExtra("username"));
	}

	@Test
	public void actOnPeopleInMyListsAndARefusalShowsItsMessage() throws Exception {
		String fan = name("ffan"), me = name("fme");
		String fanUid = signIn(fan), myUid = signIn(me);
		user(fanUid).follows.add(Integer.parseInt(myUid));
		// Without a uid extra the lists belong to the signed-in user, here me, so the row action
		// buttons appear.
		ExistFriendActivity mine = open(ExistFriendActivity.class, new Intent().putExtra("tab", 1));
		final ListView list = list(mine, MyFollowerFragment.class);
		awaitNames(list, fan);
		View row = row(list, 1);
		assertTrue(shown(row, R.id.take_attention) && shown(row, R.id.pull_black));
		// Block, unblock and follow are each checked by waiting for the row's next button to
		// appear and then by the Store set it changed. row() is called inside await so that it
		// sees fresh data.
		row.findViewById(R.id.pull_black).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(row(list, 1), R.id.push_black);
			}
		});
		assertTrue(user(myUid).blacklist.contains(Integer.parseInt(fanUid)));
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
		row(list, 1).findViewById(R.id.push_black).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(row(list, 1), R.id.take_attention);
			}
		});
		assertFalse(user(myUid).blacklist.contains(Integer.parseInt(fanUid)));
		row(list, 1).findViewById(R.id.take_attention).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(row(list, 1), R.id.delete_attention);
			}
		});
		assertTrue(user(myUid).follows.contains(Integer.parseInt(fanUid)));

		ExistFriendActivity follows = open(ExistFriendActivity.class, new Intent().putExtra("tab", 0));
		final ListView followList = list(follows, MyFollowFragment.class);
		awaitNames(followList, fan);
		row(followList, 1).findViewById(R.id.delete_attention).performClick();
		// Unfollowing from my follows list removes the row; passing no names waits for an empty
		// list.
		awaitNames(followList);
		assertFalse(user(myUid).follows.contains(Integer.parseInt(fanUid)));

		// A blocked user's follow is refused with the server's message.
		user(myUid).blacklist.add(Integer.parseInt(fanUid));
		// The fan's earlier follow is removed, so the refused follow below can be checked by its
		// absence.
		user(fanUid).follows.remove(Integer.valueOf(myUid));
		// The fan becomes the viewer and searches for me.
		signIn(fan);
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent());
		type(search, R.id.search_content, me);
		click(search, R.id.search_btn);
		ListView found = list(search, SearchResultFragment.class);
		awaitNames(found, me);
		row(found, 1).findViewById(R.id.take_attention).performClick();
		awaitToast("对方已将你加入黑名单，无法关注");
		assertFalse(user(fanUid).follows.contains(Integer.parseInt(myUid)));
	}

	@Test
	public void discoverPopularAndSameCityParents() throws Exception {
		String star = name("fhot"), near = name("fnear"), far = name("ffar"), me = name("fcity");
		String starUid = signIn(star);
		// Eight extra followers make the star the most followed user, expected first in the hot
		// list.
		for (int i = 0; i < 8; i++) {
			user(signIn(name("fclub"))).follows.add(Integer.parseInt(starUid));
		}
		// Relative to me at 39.95, 116.35, near lies 0.04 degrees south and 0.05 east, while far
		// differs by about 8.7 degrees of latitude and 5.1 of longitude.
		String nearUid = signInAt(near, 39.91, 116.40);
		signInAt(far, 31.23, 121.47);
		user(signInAt(name("fhidden"), 39.92, 116.39)).lbs = "0"; // location sharing switched off
		user(signInAt(me, 39.95, 116.35)).follows.add(Integer.parseInt(nearUid));

		// Reached from the header of my followers list.
		ExistFriendActivity followers = open(ExistFriendActivity.class, new Intent().putExtra("tab", 1));
		click(followers, R.id.btnRigthSecondly);
		Intent opened = shadowOf(followers).getNextStartedActivity();
		assertEquals(SearchFriendActivity.class.getName(), opened.getComponent().getClassName());
		SearchFriendActivity search = open(SearchFriendActivity.class, opened);
		final ListView hot = list(search, HotParentFragment.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && !names(hot).isEmpty();
			}
		});
		assertEquals(star, names(hot).get(0));
		// me does not follow the star, so the row offers follow.
		assertTrue(shown(row(hot, 1), R.id.take_attention));

		click(search, R.id.layout_friend_selector_right);
		ListView city = list(search, SameCityFriendFragment.class);
		// Only near is listed: far is left out by distance, and the close user with lbs 0 is left
		// out as well.
		awaitNames(city, near);
		// Because me follows near, the row offers unfollow.
		assertTrue(shown(row(city, 1), R.id.delete_attention));
		city.performItemClick(null, 1, 1);
		IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(nearUid, started.intent.getStringExtra("uid"));
		assertEquals(6024, started.requestCode);

		// Without a position there is no same city.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// This user signs in with no fix, so choosing the same-city tab must give the location
		// toast.
		signIn(name("fnowhere"));
		SearchFriendActivity lost = open(SearchFriendActivity.class, new Intent());
		click(lost, R.id.layout_friend_selector_right);
		awaitToast("无法获取您的位置，请开启定位后重新登录");
	}

	@Test
	public void theChosenParentsTabAndItsListStayAfterLeavingTheAppAndComingBack() throws Exception {
		signIn(name("fback"));
		ActivityController<SearchFriendActivity> screen = Robolectric.buildActivity(SearchFriendActivity.class, new Intent()).setup();
		click(screen.get(), R.id.layout_friend_selector_right);
		ListView city = list(screen.get(), SameCityFriendFragment.class);
		// A full background-and-return cycle must keep the fragment, so the very same ListView
		// instance is found afterwards and the right-hand selector image stays shown.
		screen.pause().stop().restart().start().resume();
		assertSame(city, list(screen.get(), SameCityFriendFragment.class));
		assertTrue(shown(screen.get().findViewById(R.id.layout_fragment), R.id.image_friend_selector_right));
	}

	@Test
	public void searchPeopleByNameThenOpenOne() throws Exception {
		String target = name("fsought");
		String uid = signIn(target);
		signIn(name("fseeker"));
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent());
		// An empty query is refused with a toast.
		click(search, R.id.search_btn);
		awaitToast("请输入要搜索的用户名");
		// Searching for the upper-cased name must still find the user, and the opened page
		// receives the name as stored.
		type(search, R.id.search_content, target.toUpperCase());
		click(search, R.id.search_btn);
		ListView found = list(search, SearchResultFragment.class);
		awaitNames(found, target);
		found.performItemClick(null, 1, 1);
		IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(FriendHomePageActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(uid, started.intent.getStringExtra("uid"));
		assertEquals(target, started.intent.getStringExtra("username"));
	}

	@Test
	public void inviteBySmsMailQZoneAndSina() throws Exception {
		String uid = signIn(name("finviter"));
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent());
		click(search, R.id.btnRight);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(InviteFriendsActivity.class.getName(), opened.getComponent().getClassName());
		InviteFriendsActivity invite = open(InviteFriendsActivity.class, opened);
		type(invite, R.id.edit_invite_from_contacts, "来看看");
		click(invite, R.id.btn_invite_from_contacts);
		IntentForResult sms = shadowOf(invite).getNextStartedActivityForResult();
		assertEquals(1002, sms.requestCode);
		assertTrue(sms.intent.getStringExtra("sms_body").startsWith("来看看"));
		// The SMS body is the typed text followed by a link ending with the inviter's uid.
		assertTrue(sms.intent.getStringExtra("sms_body").endsWith("?UID=" + uid));
		click(invite, R.id.btn_invite_from_email);
		IntentForResult mail = shadowOf(invite).getNextStartedActivityForResult();
		// Mail goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("?UID=" + uid));
		// The llWX and llWXFriend rows are only clicked; nothing is asserted about them.
		click(invite, R.id.llWX);
		click(invite, R.id.llWXFriend);
		click(invite, R.id.llQQZone);
		awaitToast("分享成功!");
		click(invite, R.id.llSina);
		// peek leaves the OAuthActivity intent on the started queue, unlike the get calls used
		// elsewhere.
		assertEquals(OAuthActivity.class.getName(), shadowOf(invite).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		authorizeSina(invite, 40001);
		awaitToast("新浪分享成功");
		// The newest text the server recorded as shared ends with the same uid link.
		assertTrue(store.shared.get(store.shared.size() - 1).endsWith("?UID=" + uid));
	}
}
