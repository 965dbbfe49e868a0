/*
 * Robolectric tests cover the lists reached from the mine tab's dashboard: threads and replies,
 * private-note conversations, and favourites. Each test starts the test server, seeds its Store
 * and signs in through MineJobsTest.mine or Screens.signIn. It then opens a screen by clicking a
 * dashboard row with open, and waits with list until the fragment's list has a data row. Finally
 * it checks the intent that a row click starts, or the Store after a delete or send. Lists count
 * their header and footer rows, so one data row gives a count of 3, and a row's position is its
 * index plus one.
 */
package com.soldebex.phoneclient.activity.mine;

import static com.soldebex.phoneclient.Screens.await;
import static com.soldebex.phoneclient.Screens.awaitToast;
import static com.soldebex.phoneclient.activity.fragment.MineJobsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.Screens;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.fragment.MineJobsTest;
import com.soldebex.phoneclient.activity.fragment.mine.ContainerMyPostReplyNoteFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyFavoriteFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyFavoriteRecordFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyFavoriteThreadFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyNoteFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyPostFragment;
import com.soldebex.phoneclient.activity.fragment.mine.MyReplyFragment;
import com.soldebex.phoneclient.activity.note.MyNoteReplyActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.NoteViewMode;

import server.Server;
import server.Store.User;

/** The lists the mine tab opens: my threads, replies, notes and favourites, and one conversation (issue 11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MineListsTest extends ScreenTest {

	/** The list of the first fragment of that class in the activity, once it shows a row. */
	static ListView list(FragmentActivity activity, Class<? extends Fragment> cls) throws Exception {
		// A one-element array, because the lambda may not assign a local; it carries the found
		// list out of await.
		ListView[] list = new ListView[1];
		// A count above 2 means at least one data row besides the header and footer. The search is
		// redone on every poll, since the fragment may be added late.
		await(() -> (list[0] = find(activity.getSupportFragmentManager(), cls)) != null && list[0].getCount() > 2);
		return list[0];
	}

	private static ListView find(FragmentManager fragments, Class<? extends Fragment> cls) {
		// Depth-first: a fragment of the class with a view wins before its own children are
		// searched, and the first match in order is returned.
		for (Fragment fragment : fragments.getFragments()) {
			if (cls.isInstance(fragment) && fragment.getView() != null) {
				return (ListView) fragment.getView().findViewById(R.id.mlistview);
			}
			// Children are searched only for added fragments; fragments that are not added are
			// skipped.
			ListView inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), cls) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Clicks the dashboard row and opens the screen it started, with its extras. */
	static <T extends FragmentActivity> T open(MainTabActivity main, int row, Class<T> cls) {
		// The click must start exactly the expected screen. Its intent, with the extras the
		// dashboard set, is then replayed into a real activity by Screens.open.
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Screens.open(cls, intent);
	}

	static Map<String, Object> thread(String tid, int uid, String subject) {
		// Builds a thread map through MineJobsTest.item, which takes no list and does not store
		// it; callers add the map to store.threads themselves.
		return item("tid", tid, "uid", uid, "author", "u" + uid, "subject", subject, "forumname", "育儿经验", "dateline", 1L, "replies", 0);
	}

	@Test
	public void myThreadsAndMyRepliesOpenTheirThread() throws Exception {
		Server server = TestServer.start();
		String name = Screens.name("threads");
		MainTabActivity main = MineJobsTest.mine(name);
		int me = server.store.byName(name).uid;
		// Ids are per-user offsets from separate bases. For example, uid 12 gives tid 810012 for
		// my thread, 820012 for the other thread and pid 840012 for my reply, so neither tests nor
		// kinds share an id.
		server.store.threads.add(thread(String.valueOf(810000 + me), me, "我的帖子"));
		// This thread is written by uid 1, so it must not appear in my threads.
		server.store.threads.add(thread(String.valueOf(820000 + me), 1, "别人的帖子"));
		server.store.posts.add(item("pid", String.valueOf(840000 + me), "tid", String.valueOf(820000 + me), "uid", me, "message", "我的回复", "dateline", 2L));

		MyPostReplyNoteActivity posts = open(main, R.id.rlPublish, MyPostReplyNoteActivity.class);
		assertEquals(0, posts.getIntent().getIntExtra("tab", -1));
		ListView threads = list(posts, MyPostFragment.class);
		// Count 3 is the header, my one thread and the footer: the other user's thread is
		// excluded.
		assertEquals(3, threads.getCount());
		// Position 1 is the first data row.
		threads.performItemClick(null, 1, 0);
		IntentForResult read = shadowOf(posts).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), read.intent.getComponent().getClassName());
		assertEquals(String.valueOf(810000 + me), read.intent.getStringExtra("tid"));
		assertEquals("我的帖子", read.intent.getStringExtra("title"));
		assertEquals(5102, read.requestCode);

		MyPostReplyNoteActivity replies = open(main, R.id.rlReply, MyPostReplyNoteActivity.class);
		ListView list = list(replies, MyReplyFragment.class);
		assertEquals(3, list.getCount());
		list.performItemClick(null, 1, 0);
		// A reply row opens the thread it answered, carrying the reply's pid and the thread's
		// subject as title.
		Intent reply = shadowOf(replies).getNextStartedActivity();
		assertEquals(String.valueOf(820000 + me), reply.getStringExtra("tid"));
		assertEquals(String.valueOf(840000 + me), reply.getStringExtra("pid"));
		assertEquals("别人的帖子", reply.getStringExtra("title"));
	}

	@Test
	public void myNotesListConversationsOpenAndDeleteThem() throws Exception {
		Server server = TestServer.start();
		String friend = Screens.name("penfriend"), name = Screens.name("notes");
		Screens.signIn(friend);
		MainTabActivity main = MineJobsTest.mine(name);
		User me = server.store.byName(name), other = server.store.byName(friend);
		// The pmid is 900000 plus the uid times 100, which keeps notes of different users apart.
		Map<String, Object> note = item("pmid", String.valueOf(900000 + me.uid * 100), "authorid", other.uid, "touid", me.uid, "message", "周末一起遛娃?", "dateline", 5L, "isnew", true);
		server.store.notes.add(note);

		MyPostReplyNoteActivity notes = open(main, R.id.rlNote, MyPostReplyNoteActivity.class);
		ListView list = list(notes, MyNoteFragment.class);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(friend, ((TextView) row.findViewById(R.id.note_username)).getText().toString());
		row.findViewById(R.id.list_item).performClick();
		IntentForResult talk = shadowOf(notes).getNextStartedActivityForResult();
		assertEquals(MyNoteReplyActivity.class.getName(), talk.intent.getComponent().getClassName());
		assertEquals(String.valueOf(other.uid), talk.intent.getStringExtra("touid"));
		assertEquals(friend, talk.intent.getStringExtra("username"));
		assertEquals(6012, talk.requestCode);

		// Deleting shrinks the list to its two outer rows, while the note map stays in the Store
		// list; the next test shows that deletion is recorded on the map.
		row.findViewById(R.id.note_delete).performClick();
		await(() -> list.getCount() == 2);
		assertTrue(server.store.notes.contains(note));
	}

	@Test
	public void aNoteDeletedRightBeforeLeavingTheListIsDeletedWithoutACrash() throws Exception {
		Server server = TestServer.start();
		String friend = Screens.name("leaver"), name = Screens.name("leave");
		Screens.signIn(friend);
		MainTabActivity main = MineJobsTest.mine(name);
		User me = server.store.byName(name), other = server.store.byName(friend);
		Map<String, Object> note = item("pmid", String.valueOf(900000 + me.uid * 100), "authorid", other.uid, "touid", me.uid, "message", "在吗?", "dateline", 5L, "isnew", true);
		server.store.notes.add(note);

		main.findViewById(R.id.rlNote).performClick();
		ActivityController<MyPostReplyNoteActivity> notes = Robolectric.buildActivity(MyPostReplyNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView list = list(notes.get(), MyNoteFragment.class);
		list.getAdapter().getView(1, null, list).findViewById(R.id.note_delete).performClick();
		// The activity is torn down right after the delete click. awaitRequests then lets the
		// request complete, and the note must be marked deleted for me alone.
		notes.pause().stop().destroy();
		awaitRequests();
		// Collections.singleton equals any Set holding just me.uid, whatever Set type the server
		// stores.
		assertEquals(Collections.singleton(me.uid), note.get("deleted"));
	}

	/** How many fragments of that class the activity holds. */
	private static long count(FragmentActivity activity, Class<? extends Fragment> cls) {
		// Counts only top-level fragments, not those nested in child managers.
		return activity.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).count();
	}

	@Test
	public void listsRecreatedBeforeAnyRowArrivedHoldOneContainerEach() throws Exception {
		TestServer.start();
		// With nobody signed in, the lists are recreated before any row has arrived.
		UserHelper.logout();
		ActivityController<MyPostReplyNoteActivity> posts = Robolectric.buildActivity(MyPostReplyNoteActivity.class, new Intent()).setup();
		ActivityController<MyFavoriteActivity> favorites = Robolectric.buildActivity(MyFavoriteActivity.class, new Intent()).setup();
		awaitRequests();
		posts.recreate();
		favorites.recreate();
		// After recreate, each activity must hold exactly one container fragment.
		assertEquals(1, count(posts.get(), ContainerMyPostReplyNoteFragment.class));
		assertEquals(1, count(favorites.get(), MyFavoriteFragment.class));
	}

	/** Scrolls the list to its top, then pulls it down past the header. */
	private static void pull(ListView list) {
		// The pull is made from the top of the list, so the list is scrolled there and its first
		// visible position is checked before any touch.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getFirstVisiblePosition());
		// The drag covers twice the header height, so it goes past the header before release.
		float height = list.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height) * 2;
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent, skipping dispatch and interception.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + height, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + height, 0));
	}

	@Test
	public void aConversationShowsItsLastPagePullsOlderSendsAndDeletes() throws Exception {
		Server server = TestServer.start();
		String friend = Screens.name("talker"), name = Screens.name("talk");
		Screens.signIn(friend);
		Screens.signIn(name);
		User me = server.store.byName(name), other = server.store.byName(friend);
		for (long i = 1; i <= 20; i++) {
			// Even i are mine and odd i are the friend's; dateline grows with i, so note 20 is the
			// newest.
			boolean mine = i % 2 == 0;
			// For example, uid 7 and i 3 give pmid 900703; ids stay unique while i stays below
			// 100.
			server.store.notes.add(item("pmid", String.valueOf(900000 + me.uid * 100 + i), "authorid", mine ? me.uid : other.uid, "touid", mine ? other.uid : me.uid,
					"message", "第" + i + "条", "dateline", i * 1000, "isnew", true));
		}
		Intent intent = new Intent().putExtra("touid", String.valueOf(other.uid)).putExtra("username", friend);
		MyNoteReplyActivity talk = Screens.open(MyNoteReplyActivity.class, intent);
		ListView list = (ListView) talk.findViewById(R.id.note_replay_list);
		// 12 rows: the newest 10 notes plus the two outer rows.
		await(() -> list.getCount() == 12);
		pull(list);
		// Pulling loads the older 10, giving all 20 with the oldest at position 1.
		await(() -> list.getCount() == 22);
		assertEquals("第1条", ((NoteViewMode) list.getItemAtPosition(1)).getMessage());

		Screens.type(talk, R.id.edit_reply, "好的,周六见");
		Screens.click(talk, R.id.btn_commit);
		// After sending, the list holds three rows with the sent message at position 1, and the
		// input is cleared.
		await(() -> list.getCount() == 3);
		assertEquals("好的,周六见", ((NoteViewMode) list.getItemAtPosition(1)).getMessage());
		assertEquals("", Screens.text(talk, R.id.edit_reply));
		Map<String, Object> sent = server.store.notes.get(server.store.notes.size() - 1);
		assertEquals(other.uid, sent.get("touid"));
		// The newest notification tells the friend of a pm.
		Map<String, Object> told = server.store.notifications.get(server.store.notifications.size() - 1);
		assertEquals(other.uid, told.get("uid"));
		assertEquals("pm", told.get("type"));
		// Committing the now-empty input gives the empty-content toast.
		Screens.click(talk, R.id.btn_commit);
		awaitToast("请输入内容");

		// A long press on row 1 asks for confirmation. The positive button deletes the note, after
		// which the list shows 12 rows again and the sent note is marked deleted for me.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_positive_btn).performClick();
		await(() -> list.getCount() == 12);
		assertEquals(Collections.singleton(me.uid), sent.get("deleted"));
	}

	@Test
	public void myFavouritesOpenTheThreadOrRecord() throws Exception {
		Server server = TestServer.start();
		String name = Screens.name("favs");
		MainTabActivity main = MineJobsTest.mine(name);
		int me = server.store.byName(name).uid;
		server.store.threads.add(thread(String.valueOf(830000 + me), 1, "辅食做法"));
		// A record by uid 1, with blogid 7000 plus my uid.
		server.store.records.add(item("blogid", 7000 + me, "uid", 1, "subject", "第一次翻身", "friend", 0, "dateline", 1L, "shareurl", "http://s/1"));
		// Favourites point at the thread by tid and at the record by blogid, told apart by idtype.
		server.store.favorites.add(item("favid", "t" + me, "uid", me, "id", String.valueOf(830000 + me), "idtype", "tid", "dateline", 2L));
		server.store.favorites.add(item("favid", "b" + me, "uid", me, "id", String.valueOf(7000 + me), "idtype", "blogid", "dateline", 3L));

		MyFavoriteActivity favorites = open(main, R.id.rlFavourite, MyFavoriteActivity.class);
		ListView threads = list(favorites, MyFavoriteThreadFragment.class);
		threads.performItemClick(null, 1, 0);
		IntentForResult thread = shadowOf(favorites).getNextStartedActivityForResult();
		assertEquals(BBSDetailActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals(String.valueOf(830000 + me), thread.intent.getStringExtra("tid"));
		assertEquals("辅食做法", thread.intent.getStringExtra("title"));

		// The record list is found without a tab click, because find returns any fragment of the
		// class that has a view.
		ListView records = list(favorites, MyFavoriteRecordFragment.class);
		records.performItemClick(null, 1, 0);
		IntentForResult record = shadowOf(favorites).getNextStartedActivityForResult();
		assertEquals(WebRecordActivity.class.getName(), record.intent.getComponent().getClassName());
		assertEquals(7000 + me, record.intent.getIntExtra("blogid", 0));
		// uid is the record author's, 1, not mine.
		assertEquals(1, record.intent.getIntExtra("uid", 0));
		assertEquals("第一次翻身", record.intent.getStringExtra("subject"));
		assertEquals("http://s/1", record.intent.getStringExtra("shareurl"));
	}
}
