/*
 * Configures the two-tab friend screen of BaseFriendTypeFragment: it labels both tabs and supplies
 * HotParentFragment and SameCityFriendFragment as their contents.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.base.BaseFriendTypeFragment;
import com.soldebex.phoneclient.base.BaseListFragment;

/**
 * Friend search's start page: popular parents on the left tab, parents of the same city on the
 * right.
 */
public class HotAndSameCityFragment extends BaseFriendTypeFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so it overrides whatever the base class puts there.
		isSetHeader = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		text_friend_type_left.setText("热门家长");
		text_friend_type_right.setText("同城家长");
	}

	@Override
	public BaseListFragment initLeftTabs() {
		// A new fragment on each call; the base class decides when to call it.
		return new HotParentFragment();
	}

	@Override
	public BaseListFragment initRightTabs() {
		return new SameCityFriendFragment();
	}
}
