/*
 * Hands a ViewPager the fragments of a caller-owned list by position; the list is held by
 * reference, so its current size is the page count.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of BasePagerWithTabHost: serves its live fragment list.
 */
public class PagerWithTabHostAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public PagerWithTabHostAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
