/*
 * Base for the friend list pages. It holds the FollowData list and its adapter and keeps the list
 * across recreation through the saved state. Refresh and load-more map to getRemoteData(true) and
 * getRemoteData(false), and subclasses supply the actual request. Any event passed to
 * CallBackFunction reloads this page and marks the four friend pages as stale, so each one
 * refetches the next time it becomes visible.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.base.BaseButtonItemAdapter;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.FollowData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseFriendFragment extends BaseListFragment {
	protected BaseButtonItemAdapter adapter;
	protected List<FollowData> list = new ArrayList<FollowData>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subclasses create the adapter in onViewCreated, which runs before onActivityCreated, so
		// the adapter exists here. Without saved state this call requests the first page.
		if (savedInstanceState == null) {
			getRemoteData(true);
		} else {
			list = (List<FollowData>) savedInstanceState.getSerializable("listdata");
			adapter.setListData(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saves only what list holds at the moment, which is the last answer when a subclass
		// replaces list in its callback.
		outState.putSerializable("listdata", (Serializable) list);
	}
	
	@Override
	public void CallBackFunction(Object e) {
		super.CallBackFunction(e);
		getRemoteData(true);
		// The flags are static, so every instance of each of these classes refetches when it is
		// next shown.
		HotParentFragment.setIsStatueChanged(true);
		MyFollowerFragment.setIsStatueChanged(true);
		MyFollowFragment.setIsStatueChanged(true);
		SameCityFriendFragment.setIsStatueChanged(true);
	}
	
	@Override
	public void onRefresh() {
		getRemoteData(true);
	}
	
	@Override
	public void onLoadMore() {
		getRemoteData(false);
	}
	
	
	/**
	 * Does nothing here; each subclass overrides it with its own request.
	 */
	protected void getRemoteData(boolean start) {
	}
}
