/*
 * Shows the user's public records: each server page is merged with the public entries of a local
 * record file and sorted by GroupUtils.Order into a PublicRecordAdapter. A fresh fragment loads
 * the first page and a restore reuses the "listdata" rows. Refresh restarts the paged list and
 * load-more appends to it, and both fetch only for a logged-in user.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.activity.adapter.PublicRecordAdapter;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.Record;

import java.io.Serializable;
import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GroupUtils;

public class PublicRecordFragment extends RecordFragment {
	
	/**
	 * Response list of the latest page, then refilled as the merge buffer.
	 */
	private List<Record> publicRecords = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new PublicRecordAdapter(getActivity());
		setListAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			getRemoteData(true);
		} else {
			records = (List) savedInstanceState.getSerializable("listdata");
			adapter.setRecords(records);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// When this is not the visible page, nothing is written, so a restore reads a null
		// "listdata".
		if (getUserVisibleHint()) {
			super.onSaveInstanceState(outState);
			outState.putSerializable("listdata", (Serializable) records);
		}
	}
	
	/**
	 * 获取远程或者本地API数据
	 * 
	 * @param start
	 */
	@Override
	protected void getRemoteData(final boolean start) {
		// A logged-out user gets no request and no change to the indicators.
		if (UserHelper.isLogin()) {
			setStartState(start);
			APIManager apiManager = getAPIManager("get_public_recode_complete",
					new ICallBack<APIManagerEvent<APIResult<List<Record>>>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void CallBackFunction(APIManagerEvent<APIResult<List<Record>>> e) {
							publicRecords = e.data.getData();
							if (publicRecords == null) {
								ctrlListView.stopRefreshAndLoad();
								return;
							}
							// 获取本地的文件
							if (FileUtils.IsFileExist(path)) {
								// Read before netRecords changes; if the file is missing, the
								// earlier localRecords value stays.
								localRecords = (List) FileUtils.ReadObjectFile(path);
							}
							// 如果是刷新，清除所有数据
							if (start) {
								netRecords.clear();
							}
							// 网络数据
							netRecords.addAll(publicRecords);
							// Cleared only after its rows were copied into netRecords, since it is
							// the response list itself.
							publicRecords.clear();
							publicRecords.addAll(netRecords);

							// 加入本地的公开记录
							if (localRecords != null && !localRecords.isEmpty()) {
								for (Record record : localRecords) {
									// Only public entries are added; rebuilding the buffer on
									// every call keeps local rows from repeating across pages.
									if (record.getFriend() == CreateRecordActivity.TYPE_PUBLIC_RECORD) {
										publicRecords.add(record);
									}
								}
							}
							
							records = GroupUtils.Order(publicRecords);
							adapter.setRecords(records);
							// Unlike the private list, only stopRefreshAndLoad is called here.
							ctrlListView.stopRefreshAndLoad();
						}
					}, false);
			apiManager.GetPublicRecode(getPage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result, whatever its request code, reloads the first page.
		if (resultCode == Activity.RESULT_OK) {
			getRemoteData(true);
		}
	}
	
	@Override
	public void onRefresh() {
		getRemoteData(true);
	}
	
	@Override
	public void onLoadMore() {
		getRemoteData(false);
	}
	
}
