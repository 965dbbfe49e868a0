/*
 * Feeds a ViewPager from ready-made views, adding each view to the container when its page is
 * shown and removing it when the page is dropped.
 */
package com.soldebex.phoneclient.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the home screen; setData replaces the pages.
 */
public class IndextPagerAdapter extends PagerAdapter {
	private List<View> views = new ArrayList<View>();

	public void setData(List<View> views) {
		// The list is kept by reference and must not be null, since getCount reads its size.
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page reports as gone, so after setData the pager removes and re-creates all pages
		// from the new list.
		return POSITION_NONE;
	}
}
