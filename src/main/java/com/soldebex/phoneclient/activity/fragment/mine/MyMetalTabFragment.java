/*
 * Builds a pager with two tabs. On view creation it reads the "isFriend" and "uid" extras from the
 * host activity's intent into static fields. It then adds a MyMetalFragment tab, whose label
 * depends on the flag, and an AllMetalFragment tab.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseTabPaperFragment;

public class MyMetalTabFragment extends BaseTabPaperFragment{
	protected View v;
	/**
	 * Static, so every instance shares it and the latest onViewCreated overwrites it; false when
	 * the intent has no "isFriend" extra.
	 */
	protected static boolean isFriend;
	/**
	 * Null when the intent carries no "uid" extra.
	 */
	protected static String uid;
	protected String tab_my_metal;
	protected String tab_all_metal;
	/**
	 * 是否是好友（勋章集合）
	 */
	public static boolean isIsFriend() {
		return isFriend;
	}
	
	/**
	 * 好友id
	 */
	public static String getUid() {
		return uid;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		v  = view;
		isFriend = getActivity().getIntent().getBooleanExtra("isFriend",false);
		uid = getActivity().getIntent().getStringExtra("uid");
		// Runs after the flag is read, because initTabs picks the first label from it.
		initTabs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void initTabs(){
		if(isFriend){
			tab_my_metal = getActivity().getApplicationContext().getResources().getString(R.string.Tab_His_Metal);
		}else {
			tab_my_metal = getActivity().getApplicationContext().getResources().getString(R.string.Tab_My_Metal); 
		}
		tab_all_metal = getActivity().getApplicationContext().getResources().getString(R.string.Tab_All_Metal);

		addTabAndFragment(tab_my_metal, MyMetalFragment.class, new Bundle());
		addTabAndFragment(tab_all_metal, AllMetalFragment.class, new Bundle());
		adapter.notifyDataSetChanged();
	}
	
}
