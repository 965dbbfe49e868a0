/*
 * Checks the calendar view of the records tab. A stored record on the first of the current month
 * is listed through RecordListActivity and opens WebRecordActivity, the empty day after it starts
 * CreateRecordActivity for that date, and the toggle brings the list view back. The test logs in
 * through the mine tab, seeds the record straight into the server store, then switches to tab 2
 * and toggles to the calendar with btnRight.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.RealTabHost;
import com.soldebex.phoneclient.ScreenTest;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.MainTabActivityTest;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.activity.record.RecordListActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.api.TestServer;
import com.soldebex.phoneclient.helper.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = ParentApplication.class, shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class CalendarRecordFragmentTest extends ScreenTest {

	@Test
	public void aDayWithRecordsListsThemAndAnEmptyDayWritesOneForThatDateAndTheListComesBack() throws Exception {
		Server server = TestServer.start();
		// Logging out first makes the mine tab click start the login screen for a result, which
		// logIn then completes.
		UserHelper.logout();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(3).performClick();
		MainTabActivityTest.logIn(main, shadowOf(main).getNextStartedActivityForResult(), "mother_calendar");

		Calendar day = Calendar.getInstance();
		// The first of the month is in the month the calendar shows by default, and day 2 always
		// follows in that same month.
		day.set(Calendar.DAY_OF_MONTH, 1);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("blogid", 901);
		record.put("uid", Integer.parseInt(UserHelper.getProfile().getUid()));
		record.put("subject", "宝宝第一次笑");
		record.put("friend", 0);
		record.put("blogtype", "text");
		// The [img] tag is stripped before the record reaches the day list, leaving only the text
		// before it.
		record.put("message", "咯咯笑[img]1[/img]");
		record.put("dateline", day.getTimeInMillis());
		server.store.records.add(record);

		tabs.getTabWidget().getChildAt(2).performClick();
		MainTabActivityTest.settle();
		main.findViewById(R.id.btnRight).performClick();
		MainTabActivityTest.settle();

		GridView grid = (GridView) main.findViewById(R.id.grid_calendar);
		// Scans cells in order until one has solar "1", skipping any cells before the month's
		// first day.
		int first = 0;
		while (!"1".equals(((Map<String, String>) grid.getItemAtPosition(first)).get("solar"))) {
			first++;
		}
		grid.performItemClick(null, first, 0);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordListActivity.class.getName(), list.getComponent().getClassName());
		List<Map<String, String>> data = (List<Map<String, String>>) list.getSerializableExtra("data");
		assertEquals("宝宝第一次笑", data.get(0).get("subject"));
		assertEquals("咯咯笑", data.get(0).get("message"));
		assertEquals("901", data.get(0).get("blogid"));
		// The list receives the dateline already formatted as yyyy/MM/dd, not as milliseconds.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()), data.get(0).get("dateline"));
		RecordListActivity dayList = Robolectric.buildActivity(RecordListActivity.class, list).setup().get();
		ListView rows = (ListView) dayList.findViewById(R.id.lvRecordList);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent read = shadowOf(dayList).getNextStartedActivity();
		assertEquals(WebRecordActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(901, read.getIntExtra("blogid", 0));

		// The cell after day 1 is day 2, which has no record, so it opens the write screen for a
		// result instead of a list.
		grid.performItemClick(null, first + 1, 0);
		IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CreateRecordActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(6004, write.requestCode);
		day.add(Calendar.DAY_OF_MONTH, 1);
		Calendar written = Calendar.getInstance();
		written.setTimeInMillis(write.intent.getLongExtra("dateline", 0));
		// Only the day of year is compared, because the time of day put in the extra need not
		// match the one in the test.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), written.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, write.intent.getIntExtra("friend", -1));

		// A second btnRight toggles back, removing the grid and showing the list view again.
		main.findViewById(R.id.btnRight).performClick();
		MainTabActivityTest.settle();
		assertNull(main.findViewById(R.id.grid_calendar));
		assertNotNull(main.findViewById(R.id.mlistview));
	}
}
