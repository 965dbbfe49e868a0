/*
 * Sets up a three-page tab pager, building each tab header from a layout and pairing it with a
 * fragment class in the base class's lists. addTabAndFragment appends the header to layout_tabs,
 * with a divider before all but the first, and records a TabInfo and tab view in matching order,
 * so tab position and page position line up. After the tabs are added the adapter is refreshed and
 * the start page is chosen from the host activity's requested child index.
 */
package com.soldebex.phoneclient.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.MainTabActivity;
import com.soldebex.phoneclient.activity.adapter.TabPagerAdapter;
import com.soldebex.phoneclient.activity.fragment.bbs.BBSIndexListFragment;
import com.soldebex.phoneclient.activity.fragment.bbs.BoardFragment;
import com.soldebex.phoneclient.activity.fragment.bbs.HotThreadFragment;
import com.soldebex.phoneclient.base.BaseTabPaperFragment;

public class BBSFragment extends BaseTabPaperFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs(view);
    }

    protected void initTabs(final View v) {
        getActivity().getIntent();

        addTabAndFragment("订阅", BBSIndexListFragment.class, new Bundle());
        addTabAndFragment("热帖", HotThreadFragment.class, new Bundle());
        addTabAndFragment("版块", BoardFragment.class, new Bundle());
        adapter.notifyDataSetChanged();
        // -1 means no specific child tab was requested by the activity
        if (((MainTabActivity) getActivity()).getChildIndex() == -1) {
            // Posting to the view's queue defers the page change until after the current layout
            // pass; the cast requires the host to be a MainTabActivity.
            v.post(new Runnable() {
                public void run() {
                    setCurrentPage(0);
                }
            });

        } else {
            v.post(new Runnable() {
                public void run() {
                    // The requested index is used once and then reset to -1, so the next time the
                    // tabs are built they open on the first page unless a new index is set.
                    setCurrentPage(((MainTabActivity) getActivity()).getChildIndex());
                    ((MainTabActivity) getActivity()).setChildIndex(-1);
                }

            });

        }

    }

    @Override
    protected View getTabView(String tabName) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view =inflater.inflate(R.layout.simple_inner_tab, null);
        TextView textView = ((TextView) view.findViewById(R.id.text_tab));
        textView.setText(tabName);
        ImageView image_selector = (ImageView) view.findViewById(R.id.image_selector);
        // Selector images are collected in tab order, one per header, so index i in selectors
        // matches tab i.
        selectors.add(image_selector);
        return view;
    }

    @Override
    protected void addTabAndFragment(String tabName, Class fragmentCls, Bundle bundle) {
        View viewtab = getTabView(tabName);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Only the first header skips the divider and is marked selected at once.
        if (layout_tabs.getChildCount() == 0) {
            layout_tabs.addView(viewtab, lp);
            setTabSelect(0);
        } else {
            layout_tabs.addView(getDefaultDivider());
            layout_tabs.addView(viewtab, lp);
        }
        viewtab.setOnClickListener(onTabViewClick);

        // The tag is the child count after adding, which includes dividers, so the three tabs get
        // tags 1, 3 and 5.
        String tabViewTag = layout_tabs.getChildCount() + "";
        TabPagerAdapter.TabInfo tabInfo = new TabPagerAdapter.TabInfo(tabViewTag, fragmentCls, bundle);
        tabInfos.add(tabInfo);
        tabViews.add(viewtab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result through dispatchFragmentResult after the default handling.
        dispatchFragmentResult(requestCode, resultCode, data);
    }
}
