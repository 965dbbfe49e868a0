/*
 * A ViewPager that also keeps a row of tab views and, in parallel lists, the pages' fragments and
 * the tabs' selector images. getTabView builds a tab with a selector and a click handler. addTab
 * then adds it to layout_tabs and records its index, so the two must be used together and in that
 * order. A tap on a tab shows its selector and moves to its page. After setOnPageChangeListener()
 * is called, a swipe clicks the matching tab with a flag set, so only the selector changes.
 */
package com.soldebex.phoneclient.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.utils.DebugUtils;

public class BasePagerWithTabHost extends ViewPager {

	/**
	 * Index i here matches tab i in views and page i of the pager.
	 */
	protected List<Fragment> fragments;
	protected List<View> views = new ArrayList<View>();
	protected List<View> selectors = new ArrayList<View>();
	protected LinearLayout layout_tabs;

	public BasePagerWithTabHost(Context context) {
		super(context);
		fragments = new ArrayList<Fragment>();
		// A placeholder row. initLayoutTabs swaps in the on-screen row, and that call must come
		// before addTab for the tabs to appear.
		layout_tabs = new LinearLayout(context);
	}

	public BasePagerWithTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		fragments = new ArrayList<Fragment>();
		layout_tabs = new LinearLayout(context);
	}

	public List<View> getSelectors() {
		return selectors;
	}

	public List<View> getViews() {
		return views;
	}

	public void initLayoutTabs(LinearLayout layout_tabs) {
		this.layout_tabs = layout_tabs;
	}
	public void settabsUp(){}

	public List<Fragment> getFragments() {
		return fragments;
	}

	/**
	 * 添加一个tabhost页
	 * 
	 * @param viewtab
	 * @param viewdivider
	 * @param fragment
	 */
	public void addTab(View viewtab, View viewdivider, Fragment fragment) {
		// A width of 0 with weight 1 gives every tab an equal share of the row's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		if (layout_tabs.getChildCount() == 0) {
			layout_tabs.addView(viewtab, lp);
		} else {
			layout_tabs.addView(viewdivider);
			layout_tabs.addView(viewtab, lp);
		}
		fragments.add(fragment);

		// Stores the page index the tab's click handler reads. For example, the third tab added
		// gets 2. A tab view not passed through addTab has no index, and a tap on it fails.
		viewtab.setTag(R.string.tag_position, fragments.size() - 1);
		views.add(viewtab);

	}

	/**
	 * 移除所有tab页与其对应的fragment
	 */
	public void clear() {
		fragments.clear();
		views.clear();
		selectors.clear();
		// removeAllViews also drops the dividers added between tabs.
		if (layout_tabs.getChildCount() > 0) {
			layout_tabs.removeAllViews();
		}
	}

	public void replaceItem(int position, Fragment fragment) {
		// Removing and then inserting keeps the list size and every other index the same.
		fragments.remove(position);
		fragments.add(position, fragment);
	}

	/**
	 * 加载tab页的共用写法
	 * 
	 * @param tabName
	 * @return
	 */
	public View getTabView(String tabName) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.simple_inner_tab, null);
		((TextView) view.findViewById(R.id.text_tab)).setText(tabName);
		ImageView image_selector = (ImageView) view
				.findViewById(R.id.image_selector);
		// The order in selectors follows getTabView calls, not addTab calls. Keep the two in step.
		selectors.add(image_selector);
		view.setTag(R.string.tag_selector, image_selector);
		// False means a real tap. onPageSelected sets it to true before clicking the tab for a
		// swipe.
		view.setTag(R.string.tag_istranslated, false);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Also saved in the field so the last selected index outlives the click.
				position = (Integer) v.getTag(R.string.tag_position);
				DebugUtils.d("position" + position);
				DebugUtils.d("istran"
						+ ((Boolean) v.getTag(R.string.tag_istranslated))
								.toString());
				for (View selector : selectors) {
					selector.setVisibility(View.GONE);
				}
				((View) v.getTag(R.string.tag_selector))
						.setVisibility(View.VISIBLE);

				// 由翻页触发的点击只更新选中状态，不再切换页面
				if ((Boolean) v.getTag(R.string.tag_istranslated)) {
					v.setTag(R.string.tag_istranslated, false);
				} else {
					setCurrentItem(position);
				}

			}
		});
		return view;
	}

	// 加载默认选择项
	public void setDefaultTab(int deftabpos) {
		// The tab's tag is false here, so the click both shows the selector and calls
		// setCurrentItem. The index must be less than the number of tabs added.
		views.get(deftabpos).performClick();
	}

	public View getDefaultDivider() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView divider = new ImageView(this.getContext());
		divider.setAdjustViewBounds(true);
		divider.setImageResource(R.drawable.mine_tab_divider);
		divider.setLayoutParams(lp);
		return divider;
	}

	protected int position;

	/**
	 * Must be called explicitly. Until then, swipes do not update the tab selectors.
	 */
	public void setOnPageChangeListener() {
		super.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageIndex) {
				DebugUtils.d("onPageSelected>>>>>>>>>>>>>>" + pageIndex);
				// pageIndex indexes views directly, so the tabs must be added in page order.
				views.get(pageIndex).setTag(R.string.tag_istranslated, true);
				views.get(pageIndex).performClick();
			}

			@Override
			public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
