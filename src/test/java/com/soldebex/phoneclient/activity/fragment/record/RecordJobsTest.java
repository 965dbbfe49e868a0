/*
 * Tests the three lists of the records tab against records seeded straight into the server store.
 * addRecord writes a row the way the server keeps it, find walks the fragment managers depth-first
 * to reach a list fragment, and subjects reads the Record subjects that the adapter shows. Tests
 * build a fresh main screen on tab 2, then poll the list with awaitRows or awaitSubject because
 * loading is asynchronous. Shared state such as preferences, the lock flag and future-dated square
 * rows is reset where the tests leave it behind.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import static com.soldebex.phoneclient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.PreferencesUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.Record;

import server.Server;

/** The lists of the records tab: my public records with drafts, my private records behind the lock, the square. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class RecordJobsTest extends ScreenTest {
	/** Puts a record of the user into the server replacement, as record/add keeps it; returns its blogid. */
	public static int addRecord(Server server, String uid, String subject, int friend, long dateline) {
		// The new blogid is one more than the largest stored, with 2000 as the floor: an empty
		// store gives 2000, and ids 2000 and 2005 give 2006.
		Map<String, Object> record = new HashMap<String, Object>();
		int blogid = 2000;
		// The scan and the add each hold the store's monitor, so neither interleaves with other
		// code locking the same object.
		synchronized (server.store) {
			for (Map<String, Object> other : server.store.records) {
				blogid = Math.max(blogid, ((Number) other.get("blogid")).intValue() + 1);
			}
		}
		record.put("blogid", blogid);
		record.put("uid", Integer.parseInt(uid));
		// The users map is keyed by the int uid; a uid it does not hold makes this line throw
		// NullPointerException.
		record.put("username", server.store.users.get(Integer.parseInt(uid)).username);
		record.put("shareurl", server.store.baseUrl + "/api.php?ac=blog&op=view&blogid=" + blogid);
		record.put("subject", subject);
		record.put("message", subject + "的内容");
		record.put("friend", friend);
		record.put("blogtype", "text");
		record.put("dateline", dateline);
		synchronized (server.store) {
			server.store.records.add(record);
		}
		return blogid;
	}

	/** The records tab of a new main screen, settled. */
	private static MainTabActivity recordTab() throws Exception {
		// Clicks the tab at index 2 and settles so its fragments are attached before callers look
		// for them.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		MainTabActivityTest.settle();
		return main;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
		for (Fragment fragment : manager.getFragments()) {
			if (fragment == null || !fragment.isAdded()) {
				continue;
			}
			if (cls.isInstance(fragment) && fragment.getView() != null) {
				return (T) fragment;
			}
			T inner = find(fragment.getChildFragmentManager(), cls);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	public static XListView list(MainTabActivity main, Class<? extends RecordFragment> cls) {
		return (XListView) find(main.getSupportFragmentManager(), cls).getView().findViewById(R.id.mlistview);
	}

	/** The subjects of the records the list shows, in order. */
	private static List<String> subjects(XListView list) {
		// Only Record items count, so any other item in the adapter is skipped; a missing adapter
		// gives an empty list.
		List<String> subjects = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Record) {
				subjects.add(((Record) adapter.getItem(i)).getSubject());
			}
		}
		return subjects;
	}

	public static void awaitSubject(final XListView list, final String subject) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return subjects(list).contains(subject);
			}
		});
	}

	private static void awaitRows(final XListView list, final int rows) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return subjects(list).size() == rows;
			}
		});
	}

	@Test
	public void myPublicRecordsLoadMoreRefreshAndShowTheDraftsOnTheDevice() throws Exception {
		// Mounted storage lets the drafts file below be written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Server server = TestServer.start();
		String name = name("rec_public");
		String uid = signIn(name);
		long now = System.currentTimeMillis();
		// Eleven public records, with i = 1 the newest, one minute apart.
		for (int i = 1; i <= 11; i++) {
			addRecord(server, uid, "公开" + i, 0, now - i * 60000L);
		}
		// friend 3 marks it private, so it must not show in the public list.
		addRecord(server, uid, "私密", 3, now);
		Record draft = new Record();
		draft.setSubject("草稿");
		draft.setMessage("今天还没写完[img]3");
		draft.setLocalRecord(true);
		draft.setLocalid(1);
		List<Record> drafts = new ArrayList<Record>();
		drafts.add(draft);
		// The drafts are kept in a per-user file under dataCache named after the user.
		FileUtils.WriteObjectFile(FileUtils.GetFolderPath(RuntimeEnvironment.getApplication()) + "parent_client/dataCache/" + name + ".local_records", drafts);

		MainTabActivity main = recordTab();
		XListView list = list(main, PublicRecordFragment.class);
		// Eleven rows are ten server records from the first page plus the draft; the eleventh
		// public record needs a second page.
		awaitRows(list, 11);
		assertEquals("公开1", subjects(list).get(0));
		// Adapter positions include header views, so the header count is added to the subject
		// index.
		int row = subjects(list).indexOf("草稿") + list.getHeaderViewsCount();
		View draftRow = list.getAdapter().getView(row, null, list);
		assertEquals("今天还没写完", ((TextView) draftRow.findViewById(R.id.record_item_text)).getText().toString());
		assertFalse(subjects(list).contains("私密"));

		// The last adapter row is the load-more footer; clicking it fetches the next page, giving
		// 12 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		awaitRows(list, 12);
		assertTrue(subjects(list).contains("公开11"));

		addRecord(server, uid, "新的一天", 0, now + 1000);
		long t = SystemClock.uptimeMillis();
		// Pulls three header heights down, so the release is past the point that triggers a
		// refresh.
		int pull = 3 * RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
		awaitSubject(list, "新的一天");
		// Still 11 rows after refresh: the new record plus the nine newest old ones make ten, plus
		// the draft, so refresh replaces the pages instead of appending.
		assertEquals(11, subjects(list).size());
	}

	@Test
	public void myPrivateRecordsOpenOnlyWithTheRightPassword() throws Exception {
		Server server = TestServer.start();
		String uid = signIn(name("rec_private"));
		addRecord(server, uid, "只给自己看", 3, System.currentTimeMillis());
		// Turns the password lock on and resets the static readable flag, which would otherwise
		// carry over from earlier tests.
		PreferencesUtils.setBooleanValue("switchPwd", true);
		PreferencesUtils.setStringValue("pwd", "1234");
		PrivateRecordFragment.setIsReadable(false);

		MainTabActivity main = recordTab();
		((ViewGroup) main.findViewById(R.id.layout_tabs)).getChildAt(2).performClick();
		MainTabActivityTest.settle();
		PrivateRecordFragment fragment = find(main.getSupportFragmentManager(), PrivateRecordFragment.class);
		View lock = fragment.getView().findViewById(R.id.layout_dialog);
		XListView list = (XListView) fragment.getView().findViewById(R.id.mlistview);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertTrue(subjects(list).isEmpty());

		fragment.getView().findViewById(R.id.dialog_positive_btn).performClick();
		// An empty password is refused before it is compared.
		awaitToast("密码不能为空");
		((TextView) fragment.getView().findViewById(R.id.edt_password)).setText("4321");
		fragment.getView().findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("密码输入不正确");
		assertEquals(View.VISIBLE, lock.getVisibility());

		((TextView) fragment.getView().findViewById(R.id.edt_password)).setText("1234");
		fragment.getView().findViewById(R.id.dialog_positive_btn).performClick();
		awaitRows(list, 1);
		assertEquals("只给自己看", subjects(list).get(0));
		assertEquals(View.GONE, lock.getVisibility());
		// Turns the lock off again so later tests are not locked; this is skipped if an earlier
		// assertion fails.
		PreferencesUtils.setBooleanValue("switchPwd", false);
	}

	@Test
	public void theSquareShowsEveryonesPublicRecordsWithoutLogin() throws Exception {
		Server server = TestServer.start();
		String uid = signIn(name("rec_square"));
		// Datelines in the future put these rows at the top of the square, ahead of records left
		// by other tests.
		addRecord(server, uid, "大家都能看", 0, System.currentTimeMillis() + 5000);
		addRecord(server, uid, "不给别人看", 3, System.currentTimeMillis() + 6000);
		// Logs out before the screen is built, so the square loads without a session.
		UserHelper.logout();

		MainTabActivity main = recordTab();
		XListView list = list(main, HotRecordFragment.class);
		awaitSubject(list, "大家都能看");
		assertFalse(subjects(list).contains("不给别人看"));
	}

	@Test
	public void theSquareRestoredKeepsItsRowsWhenItLoadsMore() throws Exception {
		Server server = TestServer.start();
		String uid = signIn(name("rec_restore"));
		// Thirty days ahead keeps these eleven rows in front of everything else in the square.
		long later = System.currentTimeMillis() + 30 * 86400000L;
		for (int i = 1; i <= 11; i++) {
			addRecord(server, uid, "广场" + i, 0, later - i * 60000L);
		}
		UserHelper.logout();
		try {
			ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
			((TabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
			MainTabActivityTest.settle();
			// Waiting for the tenth row means the whole first page has arrived.
			awaitSubject(list(controller.get(), HotRecordFragment.class), "广场10");

			// Recreating the activity restores the fragment; it must still show its first page and
			// keep it when the next page is loaded.
			controller.recreate();
			MainTabActivityTest.settle();
			XListView list = list(controller.get(), HotRecordFragment.class);
			assertTrue(subjects(list).contains("广场1"));
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			awaitSubject(list, "广场11");
			assertTrue(subjects(list).contains("广场1"));
		} finally {
			// The future-dated rows are removed even on failure, or they would lead the square in
			// every later test.
			synchronized (server.store) {
				server.store.records.removeIf(record -> uid.equals(String.valueOf(record.get("uid"))));
			}
		}
	}
}
