/*
 * Base fragment with a row of tab views over one fragment container. Each addTab call puts a tab
 * view, with a divider before every tab except the first, into layout_tabs. A tap on a tab
 * replaces the container's fragment with the one held in the tab's tag. The first tab's fragment
 * is added right away as the starting content. layout_tabs must be assigned, for example by an
 * override of initTabHostView, before the first addTab.
 */
package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import java.util.ArrayList;
import java.util.List;

public class BaseInnerTabFragment extends BaseFragment {

	protected LinearLayout layout_tabs;
	protected FragmentManager manager;

	protected List<View> views = new ArrayList<View>();
	protected List<ImageView> imageViews = new ArrayList<ImageView>();

	protected LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate so addTab can commit transactions as soon as the view exists.
		manager = getChildFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// With a null parent, the root layout parameters of fragment_record are not applied.
		return inflater.inflate(R.layout.fragment_record, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	protected void initTabHostView(View root) {
	}

	protected View setDefaultDivider() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView divider = new ImageView(getActivity());
		divider.setAdjustViewBounds(true);
		divider.setImageResource(R.drawable.mine_tab_divider);
		divider.setLayoutParams(lp);
		return divider;
	}

	// 加载tab页的共用写法
	public void addTab(String id, String title, BaseFragment fragment) {
		// Builds a plain centered TextView tab and uses the default divider.
		addTab(id, getTabView(title), fragment);
	}

	/**
	 * 添加一个tabhost页
	 * 
	 * @param view
	 * @param fragment
	 */
	public void addTab(String id, View view, BaseFragment fragment) {
		addTab(id, view, setDefaultDivider(), fragment);
	}

	/**
	 * 添加一个tabhost页
	 * 
	 * @param view
	 * @param fragment
	 */
	public void addTab(String id, View view, View divider, BaseFragment fragment) {
		// A width of 0 with weight 1 gives every tab an equal share of the row's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		views.add(view);

		// An empty row means this is the first tab. It gets no leading divider, and its fragment
		// is shown at once. Later fragments appear only when their tab is tapped.
		if (layout_tabs.getChildCount() == 0) {
			layout_tabs.addView(view, lp);
			manager.beginTransaction()
					.add(R.id.layout_fragment, fragment).commit();

		} else {
			layout_tabs.addView(divider);
			layout_tabs.addView(view, lp);
		}

		// The tab view carries its fragment, so one shared listener design can find the fragment
		// to show.
		view.setTag(fragment);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View tabView) {
				manager.beginTransaction()
						.replace(R.id.layout_fragment,
								(Fragment) tabView.getTag()).commit();
			}
		});
	}

	protected View getTabView(String text) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		return textView;
	}

}
