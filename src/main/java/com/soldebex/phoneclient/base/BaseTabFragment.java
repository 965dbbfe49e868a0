/*
 * Builds a row of equal-width tabs, each of which shows its own fragment in R.id.layout_fragment.
 * The tab-name and bare-view addTab overloads both end in the four-argument one. That method adds
 * the first tab without a divider and shows its fragment at once, and adds each later tab after a
 * divider. Clicking a tab hides the selector images collected by getTabView, shows the clicked
 * tab's image and replaces the displayed fragment with the one stored in the tab's tag.
 */
package com.soldebex.phoneclient.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.ArrayList;
import java.util.List;

public class BaseTabFragment extends BaseInnerTabFragment{

	private List<View> selectors;
	
	
	
	public BaseTabFragment() {
		selectors = new ArrayList<View>();
	}

	@Override
	public void addTab(String tag, String tabName, BaseFragment fragment) {
		addTab(tag, getTabView(tabName), fragment);
		
	}

	@Override
	public void addTab(String tag, View view, BaseFragment fragment) {
		addTab(tag, view, super.setDefaultDivider(), fragment);
	}

	@Override
	public void addTab(String tag, View view, View divider,
			BaseFragment fragment) {
		// Zero width with weight 1 splits the row equally among the tabs; dividers are added
		// without these params and keep their own size.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		views.add(view);	
		if(layout_tabs.getChildCount() == 0){
			layout_tabs.addView(view, lp);
			view.findViewById(R.id.image_selector).setVisibility(View.VISIBLE);
			//默认展示第一个
			this.manager.beginTransaction().replace(R.id.layout_fragment, fragment).commit(); 
			
		}else{
			layout_tabs.addView(divider);
			layout_tabs.addView(view, lp);
		
		}
		
		view.setTag(fragment);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismissSelector();
				view.findViewById(R.id.image_selector).setVisibility(View.VISIBLE);
				manager.beginTransaction().replace(R.id.layout_fragment, (Fragment) view.getTag()).commit();
			}
		});
	}
    
    @Override
    protected  View getTabView(String tabName){
    	View view = mInflater.inflate(R.layout.simple_inner_tab, null);
    	TextView textView = (TextView) view.findViewById(R.id.text_tab);
    	View imageView = view.findViewById(R.id.image_selector);
        selectors.add(imageView);
    	textView.setText(tabName);		
		return view;
	}

    private void dismissSelector(){
    	
    	for(View view : selectors){
    		view.setVisibility(View.GONE);
    	}
    	
    }
}
