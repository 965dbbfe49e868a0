/*
 * Builds each page's fragment from a TabInfo's class name and arguments, and holds back marking a
 * page primary until its fragment is attached. setPrimaryItem parks an unattached fragment with
 * its position in pendingPrimary and pendingPosition. finishUpdate runs the base class's commit of
 * its pending fragment transaction first, then hands the parked fragment to the base
 * setPrimaryItem.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made from TabInfo entries: each page's fragment is created from its class and arguments.
 * A page becomes the visible one (setUserVisibleHint(true)) only once it is attached, because the
 * pages set up the activity's header from that call.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	public static class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		public TabInfo(String tag, Class clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	private final Context mContext;
	private final List<TabInfo> mTabs;
	private Object pendingPrimary;
	private int pendingPosition;

	public TabPagerAdapter(FragmentManager fm, Context context, List<TabInfo> tabs) {
		super(fm);
		mContext = context;
		mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// A fresh fragment per call; FragmentPagerAdapter calls getItem only when the manager
		// holds no fragment for that position yet.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// An unattached fragment has no activity, so marking it visible now would reach it before
		// it can use the activity.
		if (((Fragment) object).getActivity() == null) {
			pendingPrimary = object;
			pendingPosition = position;
		} else {
			// Clears any parked page so an earlier unattached one is not promoted later over this
			// attached primary.
			pendingPrimary = null;
			super.setPrimaryItem(container, position, object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// By now the base class has committed its transaction, so the parked fragment is attached.
		if (pendingPrimary != null) {
			Object primary = pendingPrimary;
			// Cleared before the call so the parked page is handed over once.
			pendingPrimary = null;
			super.setPrimaryItem(container, pendingPosition, primary);
		}
	}
}
