/*
 * Lists the followers of the uid from the host ExistFriendActivity; tapping a row opens that
 * follower's home page. Unlike its sibling pages, onViewCreated makes no request, so the first
 * page comes from BaseFriendFragment.onActivityCreated when there is no saved state, and later
 * refreshes come when the static flag is set and the page becomes visible. The header offers
 * invite on the right button, friend search on the second right button, and closes the activity on
 * back.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.MyFollowerAdapter;
import com.soldebex.phoneclient.activity.friend.ExistFriendActivity;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.activity.friend.InviteFriendsActivity;
import com.soldebex.phoneclient.activity.friend.SearchFriendActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.List;

import org.obvazo.event.ICallBack;

public class MyFollowerFragment extends BaseFriendFragment {
	/**
	 * Static and shared by all instances; it is cleared only by an answer that carries data.
	 */
	protected static boolean isStatueChanged;

	public static void setIsStatueChanged(boolean isStatueChanged) {
		MyFollowerFragment.isStatueChanged = isStatueChanged;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new MyFollowerAdapter(getActivity(), this, list);
		((MyFollowerAdapter) adapter)
				.setUid(((ExistFriendActivity) getActivity()).getUid());
		// No request is made here; the first load comes from onActivityCreated or from becoming
		// visible with the flag set.
		setListAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (position != 0) {
			FollowData data = (FollowData) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					FriendHomePageActivity.class);
			// Follower rows carry the follower's own uid and username.
			intent.putExtra("uid", String.valueOf(data.getUid()));
			intent.putExtra("username", data.getUsername());
			getActivity().startActivityForResult(intent,
					BaseActivity.REQUEST_FRIEND_HOME_PAGE);
		}
	}

	@Override
	protected void onHeaderBtnRightClick() {
		super.onHeaderBtnRightClick();
		Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onHeaderBtnRightSecondlyClick() {
		super.onHeaderBtnRightSecondlyClick();
		Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onHeaderBtnBackClick() {
		super.onHeaderBtnBackClick();
		getActivity().finish();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			setHeader();
			ctrlHeader.setFollowerMode();
			if (isStatueChanged) {
				try {
					// A NullPointerException from the refresh is caught and ends the call, leaving
					// the flag set for the next showing.
					getRemoteData(true);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}

	@Override
	protected void getRemoteData(final boolean start) {
		ctrlListView.setState();
		setStartState(start);
		APIManager apiManager = getAPIManager("follower_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FollowData>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<FollowData>>> e) {
						list = e.data.getData();
						// A null answer leaves the rows and the flag unchanged, so the page will
						// try again when it is next shown.
						if (list != null) {
							adapter.refreshListData(list, start);
							adapter.notifyDataSetChanged();
							isStatueChanged = false;
						}
						// The indicator is stopped whether or not data came back.
						ctrlListView.stopRefreshAndLoad();
					}

				}, false);
		apiManager.Follower(((ExistFriendActivity) getActivity()).getUid(),
				getPage());
	}
}
