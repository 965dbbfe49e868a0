/*
 * Lists the users that the uid from the host ExistFriendActivity follows; tapping a row opens the
 * followed user's home page. The host must be an ExistFriendActivity, because both the adapter
 * setup and each request cast getActivity() to it. The header offers an invite screen on the right
 * button and closes the activity on the back button. A refresh happens on view creation and again
 * when the static isStatueChanged flag is set and the page becomes visible.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.MyFollowAdapter;
import com.soldebex.phoneclient.activity.friend.ExistFriendActivity;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.activity.friend.InviteFriendsActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.List;

import org.obvazo.event.ICallBack;

public class MyFollowFragment extends BaseFriendFragment {
	/**
	 * Static and shared by all instances; it is cleared only when an answer carries data.
	 */
	protected static boolean isStatueChanged;

	public static void setIsStatueChanged(boolean isStatueChanged) {
		MyFollowFragment.isStatueChanged = isStatueChanged;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new MyFollowAdapter(getActivity(), this, list);
		((MyFollowAdapter) adapter).setUid(((ExistFriendActivity) getActivity())
				.getUid());
		setListAdapter(adapter);
		getRemoteData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (position != 0) {
			FollowData data = (FollowData) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					FriendHomePageActivity.class);
			// Rows here describe the followed user, so followuid and fusername are passed, not uid
			// and username.
			intent.putExtra("uid", String.valueOf(data.getFollowuid()));
			intent.putExtra("username", data.getFusername());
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
	protected void onHeaderBtnBackClick() {
		super.onHeaderBtnBackClick();
		getActivity().finish();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			setHeader();
			ctrlHeader.setFollowMode();
			if (isStatueChanged) {
				try {
					// A NullPointerException from the refresh is caught and ends the call, so the
					// flag stays set.
					getRemoteData(true);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}

	@Override
	public void getRemoteData(final boolean start) {
		ctrlListView.setState();
		setStartState(start);
		APIManager apiManager = getAPIManager("follow_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FollowData>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<FollowData>>> e) {
						// Returns before touching the list or the adapter if the list view is no
						// longer there when the answer arrives.
						if (ctrlListView == null) {
							return;
						}
						list = e.data.getData();
						// On null data the indicator is stopped, but the rows and the flag are
						// left unchanged.
						if (list == null) {
							ctrlListView.stopRefreshAndLoad();
							return;
						}
						// The adapter receives start, captured as final, to choose between
						// replacing and appending.
						adapter.refreshListData(list, start);
						adapter.notifyDataSetChanged();
						ctrlListView.stopRefreshAndLoad();
						isStatueChanged = false;
					}

				}, false);
		apiManager.Follow(((ExistFriendActivity) getActivity()).getUid(),
				getPage());
	}
}
