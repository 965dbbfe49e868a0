/*
 * Shows one month as a grid of whole weeks and marks the days that hold records of the chosen
 * kind. showMonth clears the per-day records, draws the grid at once, then asks the server for
 * that month; the answer is grouped by day of month into dayRecords and the grid is redrawn. month
 * stays on the first of its month, which fillCells needs to find its starting Sunday. Tapping a
 * day of the shown month opens that day's records or a create screen, and a successful create
 * result reloads the month.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.app.Activity;
import android.content.Intent;
import android.icu.util.ChineseCalendar;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.CalendarAdapter;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.activity.record.RecordListActivity;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

/**
 * A month of the user's public (friend 0) or private (friend 3) records, day by day. A day with
 * records opens them in RecordListActivity; an empty day opens CreateRecordActivity for that date
 * under request 6004.
 */
public class CalendarRecordFragment extends BaseFragment {
	/**
	 * Indexed by lunar day minus one; 30 entries cover lunar days 1 to 30.
	 */
	private static final String[] LUNAR_DAYS = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
			"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六",
			"廿七", "廿八", "廿九", "三十" };

	/**
	 * Sent as-is in the month request and to both launched screens; set it with setFriend before
	 * the fragment is shown.
	 */
	private int friend;
	/**
	 * Set to day 1 in onCreate and kept there by month steps; fillCells starts from this day's
	 * weekday.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Shared by reference with CalendarAdapter, which reads it directly; fillCells refills it in
	 * place and notifies.
	 */
	private final List<Map<String, String>> cells = new ArrayList<Map<String, String>>();
	/**
	 * Day of month to that day's records as string maps; only records of the displayed month are
	 * stored.
	 */
	private final Map<Integer, ArrayList<Map<String, String>>> dayRecords = new HashMap<Integer, ArrayList<Map<String, String>>>();
	private CalendarAdapter adapter;
	private TextView txtMonth;

	public CalendarRecordFragment setFriend(int friend) {
		this.friend = friend;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
		// Moves to the first of the current month; later month steps keep day 1.
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_calendar_record, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtMonth = (TextView) view.findViewById(R.id.txt_month);
		GridView grid = (GridView) view.findViewById(R.id.grid_calendar);
		adapter = new CalendarAdapter(getActivity(), cells);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onDayClick);
		view.findViewById(R.id.btn_prev_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		view.findViewById(R.id.btn_next_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showMonth();
	}

	protected void showMonth() {
		// Cleared before drawing, so the previous month's marks disappear while the new request
		// runs.
		dayRecords.clear();
		fillCells();
		// Calendar months start at 0, so the request sends MONTH + 1, for example MONTH 4 as month
		// 5.
		getAPIManager("get_month_record_complete", new ICallBack<APIManagerEvent<APIResult<List<Record>>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<Record>>> e) {
				// A null record list leaves the grid unmarked.
				if (e.data.getData() == null) {
					return;
				}
				Calendar day = Calendar.getInstance();
				for (Record record : e.data.getData()) {
					day.setTimeInMillis(record.getDateline());
					// Records outside the shown month are skipped, including answers that arrive
					// after the user has moved to another month.
					if (day.get(Calendar.YEAR) != month.get(Calendar.YEAR)
							|| day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
						continue;
					}
					int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
					if (!dayRecords.containsKey(dayOfMonth)) {
						dayRecords.put(dayOfMonth, new ArrayList<Map<String, String>>());
					}
					// Several records on one day share one list, in answer order.
					dayRecords.get(dayOfMonth).add(toMap(record));
				}
				fillCells();
			}
		}, false).GetMonthRecode(friend, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
	}

	private Map<String, String> toMap(Record record) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("subject", record.getSubject());
		// Every value becomes a string because the map travels in an Intent extra to the list
		// screen.
		map.put("blogid", "" + record.getBlogid());
		map.put("uid", "" + record.getUid());
		map.put("shareurl", record.getShareurl());
		// The dateline is formatted as a date string here, so the list screen receives display
		// text rather than millis.
		map.put("dateline", TimeUtils.getFormatMSTime(record.getDateline(), "yyyy/MM/dd"));
		map.put("blogtype", record.getBlogtype());
		map.put("message", record.getMessage());
		map.put("imageurl", record.getImageurl());
		return map;
	}

	/** Whole weeks from Sunday: the month's days ("now", "today") between the neighbours' days. */
	private void fillCells() {
		txtMonth.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		cells.clear();
		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before day 1: DAY_OF_WEEK runs from 1 for Sunday to 7, so
		// a month starting on Wednesday (4) moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		// Whole weeks are added until a week ends past the month: a 28-day February starting on
		// Sunday gives 4 rows, and a 30-day month starting on Saturday gives 6 rows, 42 cells.
		do {
			for (int i = 0; i < 7; i++) {
				Map<String, String> cell = new HashMap<String, String>();
				int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
				// Month difference across years: a December cell against a shown January gives
				// (-1) * 12 + 11 - 0 = -1, which means prev.
				int diff = (day.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH)
						- month.get(Calendar.MONTH);
				// Year and day of year are both compared, so the same date in another year is not
				// today.
				boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
				cell.put("solar", "" + dayOfMonth);
				cell.put("lunar", lunarDay(day));
				// Neighbour-month cells are prev or next whatever their date; today can only be
				// marked inside the shown month.
				cell.put("belong", diff < 0 ? "prev" : diff > 0 ? "next" : isToday ? "today" : "now");
				// dayRecords is keyed by day number alone, so without the diff check a neighbour's
				// 3rd would take this month's mark for the 3rd.
				cell.put("sign", "" + (diff == 0 && dayRecords.containsKey(dayOfMonth)));
				cells.add(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
		adapter.notifyDataSetChanged();
	}

	private String lunarDay(Calendar day) {
		// android.icu ChineseCalendar exists from API 24 only, so older devices get an empty lunar
		// label.
		if (Build.VERSION.SDK_INT < 24) {
			return "";
		}
		ChineseCalendar lunar = new ChineseCalendar(day.getTime());
		// Lunar day numbers 1 to 30 map to array indexes 0 to 29.
		return LUNAR_DAYS[lunar.get(ChineseCalendar.DAY_OF_MONTH) - 1];
	}

	private AdapterView.OnItemClickListener onDayClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, String> cell = cells.get(position);
			// Neighbour-month cells ignore taps.
			if ("prev".equals(cell.get("belong")) || "next".equals(cell.get("belong"))) {
				return;
			}
			// The solar label holds the plain day number, which is the key used in dayRecords.
			int dayOfMonth = Integer.parseInt(cell.get("solar"));
			String title = (month.get(Calendar.MONTH) + 1) + "月" + dayOfMonth + "日";
			if (dayRecords.containsKey(dayOfMonth)) {
				Intent intent = new Intent(getActivity(), RecordListActivity.class);
				// The day's ArrayList of HashMaps goes as a serializable extra.
				intent.putExtra("data", dayRecords.get(dayOfMonth));
				intent.putExtra("friend", friend);
				intent.putExtra("title", title);
				startActivity(intent);
			} else {
				// A clone of month keeps its time of day; only the day field changes.
				Calendar date = (Calendar) month.clone();
				date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Intent intent = new Intent(getActivity(), CreateRecordActivity.class);
				intent.putExtra("friend", friend);
				intent.putExtra("dateline", date.getTimeInMillis());
				// Started through the activity, so the result goes to the activity;
				// onActivityResult here sees it only if the activity passes it on.
				getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CREATE_CALENDAR_RECODE);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only after a successful create and while the fragment still has its view.
		if (requestCode == BaseActivity.REQUEST_CREATE_CALENDAR_RECODE && resultCode == Activity.RESULT_OK && getView() != null) {
			showMonth();
		}
	}
}
