/*
 * Base list fragment for record lists, keeping the rows loaded from the server and the current
 * page number across instance-state saves and restoring them in onActivityCreated. It builds a
 * per-user local-records cache path from the logged-in username, and rebuilds it when a login
 * started for the record list returns OK. setStartState picks between a refresh from page 1 and
 * loading the next page. Item taps open the edit screen for local records and the web detail
 * screen for server records.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.RecordAdapter;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseListFragment {

	public static final String PRIVATE_RECORD = "私密记录";
	public static final String PUBLIC_RECORD = "公开记录";
	/**
	 * Server-loaded rows, written to the saved state under "netdata" and read back on restore.
	 * Being an ArrayList is what lets onSaveInstanceState cast it to Serializable.
	 */
	protected List<Record> netRecords = new ArrayList<Record>();
	protected List<Record> localRecords = null;
	protected List<Comparable> records = null;
	protected RecordAdapter adapter;
	/**
	 * Built as cache dir + username + ".local_records" with no separator added, so a user "amy"
	 * gets the cache dir string followed directly by "amy.local_records". It is the empty string
	 * when nobody is logged in.
	 */
	protected String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (UserHelper.isLogin()) {
			path = getDataCacheDir()
					+ UserHelper.getProfile().getUsername() + ".local_records";
		} else {
			path = "";
		}
		// The server rows and page saved with a list's rows, so that loading more after a restore adds to them.
		if (savedInstanceState != null && savedInstanceState.containsKey("netdata")) {
			netRecords.addAll((List<Record>) savedInstanceState.getSerializable("netdata"));
			page = savedInstanceState.getInt("page");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page is saved next to the rows so that, after a restore, load-more continues from
		// the same page instead of restarting.
		outState.putSerializable("netdata", (Serializable) netRecords);
		outState.putInt("page", page);
	}

	/**
	 * 下拉刷新或上拉加载时调用
	 */
	@Override
	public void setStartState(boolean start) {
		isStart = start;
		// A refresh resets the page to 1 and resets the list control's state, while a load-more
		// only advances the page, so page 2 becomes 3.
		if (isStart == true) {
			this.page = 1;
			ctrlListView.setState();
		} else {
			page++;
		}
	}

	/**
	 * list中item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Positions for which the base refresh-click check returns true are not treated as
		// records.
		if (!intreRefreshClick(position)) {
			Record record = (Record) parent.getItemAtPosition(position);
			// 如果该记录是本地记录则跳转的编辑界面，否则跳转到记录详情界面
			if (record.isLocalRecord()) {
				Intent intent = new Intent(getActivity(),
						CreateRecordActivity.class);
				intent.putExtra("statue", BaseActivity.REQUEST_EDIT_RECODE);
				intent.putExtra("friend", record.getFriend());
				intent.putExtra("localid", record.getLocalid());
				// Started through the host activity, so the result is delivered to the activity's
				// onActivityResult with this request code.
				getActivity().startActivityForResult(intent,
						BaseActivity.REQUEST_EDIT_RECODE);
			} else {
				Intent intent = new Intent(getActivity(),
						WebRecordActivity.class);
				intent.putExtra("blogid", record.getBlogid());
				intent.putExtra("uid", record.getUid());
				intent.putExtra("subject", record.getSubject());
				intent.putExtra("isfavorite", record.getIsfavorite());
				intent.putExtra("friend", record.getFriend());
				intent.putExtra("shareurl", record.getShareurl());
				getActivity().startActivityForResult(intent,
						BaseActivity.REQUEST_READ_RECODE);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	protected void getRemoteData(boolean start) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BaseActivity.REQUEST_LOGIN_FOR_RECORD_LIST_SHOW:
			if (resultCode == Activity.RESULT_OK) {
				// After a login made for showing the list, the path switches to the newly
				// logged-in user's file; a cancelled login leaves it unchanged.
				path = getDataCacheDir()+ UserHelper.getProfile().getUsername() + ".local_records";
			}
			break;
		}
	}
}
