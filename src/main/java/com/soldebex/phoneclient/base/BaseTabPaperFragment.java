/*
 * Shows a row of tabs above a ViewPager whose pages are described by the tabInfos list handed to a
 * TabPagerAdapter. initUI, run from onViewCreated, creates the lists and the adapter, so
 * addTabAndFragment may only be called after it. Each addTabAndFragment call appends to tabViews,
 * selectors and tabInfos together, which keeps a tab's index equal to its page position. A tab
 * click goes through setCurrentPage to move both the marker and the pager, while a swipe reaches
 * setTabSelect through onPageSelected. When isStartedTab is true, onActivityCreated clicks tab 0,
 * so at least one tab must exist by then.
 */
package com.soldebex.phoneclient.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseTabPaperFragment extends BaseWithoutHeaderFragment{
	
	protected LinearLayout layout_tabs;
	protected ViewPager viewPager;
	protected List<View> tabViews;
	protected List<View> selectors;
	protected List<TabPagerAdapter.TabInfo> tabInfos;
	protected TabPagerAdapter adapter;
	/**
	 * Checked once in onActivityCreated; when false, no tab is clicked and the pager stays on its
	 * current item.
	 */
	protected boolean isStartedTab = true;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_pager, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isStartedTab){
			setShowPosition(0);
		}
	}
	
	protected void initUI(View v){
		layout_tabs = (LinearLayout) v.findViewById(R.id.layout_tabs);
		selectors = new ArrayList<View>();
		tabViews = new ArrayList<View>();
		tabInfos = new ArrayList<TabPagerAdapter.TabInfo>();
		viewPager = (ViewPager) v.findViewById(R.id.content);
		adapter = new TabPagerAdapter(getChildFragmentManager(),getActivity(), tabInfos);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	protected void setShowPosition(int position){
		// Goes through the tab's click listener, so the marker and the pager move together;
		// position must be a valid tab index.
		tabViews.get(position).performClick();
	}
	
	/**
	 * 添加Tab项和与之对应的Fragment
	 * @param tabTitle
	 * @param fragment
	 * @param args
	 */
	protected void addTabAndFragment(String tabTitle, Class fragment, Bundle args) {
		View viewtab = getTabView(tabTitle);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);

		if (layout_tabs.getChildCount() == 0) {
			layout_tabs.addView(viewtab, lp);
			// getTabView has already added the new tab's selector image to selectors, so index 0
			// exists here.
			setTabSelect(0);
		} else {
			layout_tabs.addView(getDefaultDivider());
			layout_tabs.addView(viewtab, lp);
		}
		
		viewtab.setOnClickListener(onTabViewClick);

		// The child count includes dividers, so the tags run 1, 3, 5: the first tab makes one
		// child, and each later tab adds a divider and itself.
		String tag = ""+layout_tabs.getChildCount();
		TabPagerAdapter.TabInfo tabInfo = new TabPagerAdapter.TabInfo(tag, fragment, args);
		tabInfos.add(tabInfo);
		tabViews.add(viewtab);
	}
	
	/**
	 * Tab 变化时的点击接口
	 */
	protected View.OnClickListener onTabViewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Valid as a page index because tabViews and tabInfos grow in the same order.
			int index = tabViews.indexOf(v);
			setCurrentPage(index);
		}
	};
	
	
	
	
	protected ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setTabSelect(position);	
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
	
		}
	};
	
	
	public void setCurrentPage(int index){
		setTabSelect(index);
		// If the item changes, the pager also calls onPageSelected, which sets the same marker
		// again.
		viewPager.setCurrentItem(index);
	}

	protected void setTabSelect(int index){
		clearSelectors();
		selectors.get(index).setVisibility(View.VISIBLE);
	}

	protected void clearSelectors(){
		// selectors stays null until initUI runs.
		if(selectors!=null){
			for(View view : selectors){
				view.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	protected  View getTabView(String title){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.simple_inner_tab, null);
		TextView textView = (TextView) view.findViewById(R.id.text_tab);
		ImageView image_selector =  (ImageView) view.findViewById(R.id.image_selector);
		selectors.add(image_selector);
		textView.setText(title);
		return view;
	}
	/**
	 * 设置默认样式的divider
	 * @return
	 */			
	 public View getDefaultDivider(){
		 // With no weight, the dividers keep their image width and the tabs share the rest of the
		 // row.
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 ImageView divider = new ImageView(getActivity());
		 divider.setAdjustViewBounds(true);
		 divider.setImageResource(R.drawable.mine_tab_divider);
		 divider.setLayoutParams(lp);
		 return divider;
	 }
	 
	 
	 /**
	  * 需要在子类中重写，否则子fragment获取不到onActivityResult数据
	  * @param requestCode
	  * @param resultCode
	  * @param data
	  */
	 protected void dispatchFragmentResult(int requestCode, int resultCode, Intent data){
	     // Each child fragment is handed every result, whatever its requestCode.
	     List<Fragment> fragments = getChildFragmentManager().getFragments();
	     if (fragments != null) {
		     for (Fragment frag : fragments) {
			     if (frag != null) {
			    	 frag.onActivityResult(requestCode, resultCode, data);
			     }
		     }
	      }
	 }
	 
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
		 
		 // the hint can arrive before the view and its tabs exist
		 if(isVisibleToUser && selectors != null && !selectors.isEmpty()){
			 // The marker follows the page the pager keeps.
			 setTabSelect(viewPager.getCurrentItem());
		 }
	 }

}
