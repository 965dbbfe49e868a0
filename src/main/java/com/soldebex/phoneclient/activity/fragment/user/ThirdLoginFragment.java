/*
 * Tab container for third-party login, adding the create-new-account tab first and the
 * bind-existing-account tab second. Each tab takes its title from its fragment's TAB_TITLE. The
 * tabs are built once the view exists, because initTabHostView looks up the tab strip inside that
 * view.
 */
package com.soldebex.phoneclient.activity.fragment.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseTabFragment;

public class ThirdLoginFragment extends BaseTabFragment {
	public static final String TAG_CREATE_NEW = "tag_create_new";
	public static final String TAG_BIND_EXIST = "tag_bind_exist";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTabHostView(view);
	}

	@Override
	protected void initTabHostView(View view) {
		// layout_tabs must be set before addTab, since the tabs are placed into it.
		layout_tabs = (LinearLayout) view.findViewById(R.id.layout_tabs);
		addTab(TAG_CREATE_NEW, ThirdCreateNewFragment.TAB_TITLE,
				new ThirdCreateNewFragment());
		addTab(TAG_BIND_EXIST, ThirdBindExistFragment.TAB_TITLE,
				new ThirdBindExistFragment());
	}

}
