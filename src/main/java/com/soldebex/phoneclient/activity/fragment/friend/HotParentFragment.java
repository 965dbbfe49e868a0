/*
 * Lists hot users; tapping a row opens that user's home page. The first page is requested whenever
 * the view is created and again when the static isStatueChanged flag is set and the page becomes
 * visible. Each answer replaces list and is passed to the adapter along with the start flag.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.HotParentAdapter;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.List;

import org.obvazo.event.ICallBack;

public class HotParentFragment extends BaseFriendFragment {
	/**
	 * Static, so it is shared by all instances. It is set through setIsStatueChanged and cleared
	 * after every answer in getRemoteData.
	 */
	protected static boolean isStatueChanged;

	public static void setIsStatueChanged(boolean isStatueChanged) {
		HotParentFragment.isStatueChanged = isStatueChanged;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new HotParentAdapter(getActivity(), this, list);
		setListAdapter(adapter);
		// A first-page request is made each time the view is created, even when a saved list was
		// restored.
		getRemoteData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// A tap at position 0 opens nothing; other rows pass that user's uid and username.
		if (position != 0) {
			FollowData data = (FollowData) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					FriendHomePageActivity.class);
			intent.putExtra("uid", String.valueOf(data.getUid()));
			intent.putExtra("username", data.getUsername());
			getActivity().startActivityForResult(intent,
					BaseActivity.REQUEST_FRIEND_HOME_PAGE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isStatueChanged) {
				try {
					// A NullPointerException from the refresh is caught and ends the call, so the
					// flag stays set until an answer clears it.
					getRemoteData(true);
				} catch (NullPointerException e) {
					return;
				}
			}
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

	@Override
	protected void getRemoteData(final boolean start) {
		ctrlListView.setState();
		setStartState(start);
		APIManager apiManager = getAPIManager("get_hot_parent_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FollowData>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<FollowData>>> e) {
						// list holds only this answer, while the adapter decides from start
						// whether to replace or add rows.
						list = e.data.getData();
						if (list != null) {
							adapter.refreshListData(list, start);
							adapter.notifyDataSetChanged();
							// An empty page is taken to mean that everything has been loaded.
							if (list.isEmpty()) {
								showToast("加载完毕");
							}
						} else {
							showToast("数据有误");
						}
						ctrlListView.stopRefreshAndLoad();
						// Cleared even when the data was null, so a failed answer does not cause a
						// refetch on the next showing.
						isStatueChanged = false;
					}
				}, false);
		apiManager.GetHotParent(getPage());
	}
}
