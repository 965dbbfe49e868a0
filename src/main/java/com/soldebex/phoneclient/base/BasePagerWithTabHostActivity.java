package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.PagerWithTabHostAdapter;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import java.util.ArrayList;
import java.util.List;

public class BasePagerWithTabHostActivity extends BaseActivity {
	
	protected BasePagerWithTabHost pagerWithTabHost;
	/**
	 * Tab index shown first. It is read only once, in initUI, so a subclass must set it before
	 * super.onCreate runs; initUI applies it only when that tab exists by then.
	 */
	protected int position;  //选择哪个Tab
	
	protected List<Fragment> fragments;
	protected List<View> selectors;
	protected FragmentPagerAdapter adapter;
	
	protected CtrlHeader ctrlHeader;
	
	
	public BasePagerWithTabHostActivity(){
		fragments = new ArrayList<Fragment>();
		selectors = new ArrayList<View>();
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_base_pager_with_tabhost);
		// Runs after setContentView, because every view it looks up comes from that layout.
		initUI();
	}


	private void initUI(){
         
		
		pagerWithTabHost = (BasePagerWithTabHost)findViewById(R.id.pager_tabHost);
		pagerWithTabHost.initLayoutTabs((LinearLayout)findViewById(R.id.layout_tabs));
		adapter = new PagerWithTabHostAdapter(getSupportFragmentManager(),pagerWithTabHost.getFragments());
		
		pagerWithTabHost.setAdapter(adapter);
		pagerWithTabHost.setOnPageChangeListener();
		// Applied after the adapter and page listener are attached, and only when the default tab
		// exists: a new pager has no tabs yet.
		if (position < pagerWithTabHost.getViews().size()) {
			pagerWithTabHost.setDefaultTab(position);
		}
		
	}
	
}
