/*
 * Base for a screen with two tabs, left and right, that puts one of two list fragments into a
 * shared container. The left or right list fragment is built by a subclass. onViewCreated binds
 * the two selector areas, and the first onStart picks the tab from the activity's "tab" intent
 * extra. A tap on a selector swaps the container's content and shows the matching indicator image.
 */
package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import org.obvazo.utils.DebugUtils;

public abstract class BaseFriendTypeFragment extends BaseFragment implements
		View.OnClickListener {

	public static final int LEFT_TAB = 0;
	public static final int RIGHT_TAB = 1;

	protected BaseListFragment rightFragment;
	protected BaseListFragment leftFragment;

	protected RelativeLayout layout_friend_selector_left;
	protected TextView text_friend_type_left;
	protected ImageView image_friend_selector_left;
	protected RelativeLayout layout_friend_selector_right;
	protected TextView text_friend_type_right;
	protected ImageView image_friend_selector_right;

	/**
	 * Holds the "tab" intent extra: 0 is the left tab, 1 is the right tab.
	 */
	protected int tag;

	protected FragmentManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_type, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be set before onStart calls show, which commits through it.
		manager = getChildFragmentManager();
		initViews(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs when returning to the foreground; the lists are built on the first one
		// only, so the tab and list the user left stay.
		if (leftFragment == null) {
			// Read from the "tab" extra, with 0 (left) as the default. Values other than 0 and 1
			// show no list.
			tag = getActivity().getIntent().getIntExtra("tab", 0);
			show();
		}
	}

	protected void show() {
		// Both lists are built even though only one is shown. leftFragment being non-null is also
		// what stops later onStart calls from rebuilding them.
		rightFragment = initRightTabs();
		leftFragment = initLeftTabs();

		DebugUtils.d("tag>>" + tag);

		switch (tag) {
		case LEFT_TAB:
			// Each indicator image marks the tab in use, so exactly one is shown at a time.
			image_friend_selector_left.setVisibility(View.VISIBLE);
			image_friend_selector_right.setVisibility(View.GONE);
			manager.beginTransaction()
					.replace(R.id.layout_fragment_friend_list, leftFragment)
					.commit();
			break;
		case RIGHT_TAB:
			image_friend_selector_right.setVisibility(View.VISIBLE);
			image_friend_selector_left.setVisibility(View.GONE);
			manager.beginTransaction()
					.replace(R.id.layout_fragment_friend_list, rightFragment)
					.commit();
			break;

		}
	}

	protected void initViews(View root) {
		layout_friend_selector_left = (RelativeLayout) root
				.findViewById(R.id.layout_friend_selector_left);
		text_friend_type_left = (TextView) root
				.findViewById(R.id.text_friend_type_left);
		image_friend_selector_left = (ImageView) root
				.findViewById(R.id.image_friend_selector_left);
		layout_friend_selector_right = (RelativeLayout) root
				.findViewById(R.id.layout_friend_selector_right);
		text_friend_type_right = (TextView) root
				.findViewById(R.id.text_friend_type_right);
		image_friend_selector_right = (ImageView) root
				.findViewById(R.id.image_friend_selector_right);
		layout_friend_selector_left.setOnClickListener(this);
		layout_friend_selector_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_friend_selector_left:
			image_friend_selector_left.setVisibility(View.VISIBLE);
			image_friend_selector_right.setVisibility(View.GONE);
			// This calls initLeftTabs again, so each tap shows a new list fragment rather than the
			// stored leftFragment, and the list's state is lost.
			manager.beginTransaction()
					.replace(R.id.layout_fragment_friend_list, initLeftTabs())
					.commit();
			break;
		case R.id.layout_friend_selector_right:
			image_friend_selector_left.setVisibility(View.GONE);
			image_friend_selector_right.setVisibility(View.VISIBLE);
			manager.beginTransaction()
					.replace(R.id.layout_fragment_friend_list, initRightTabs())
					.commit();
			break;
		}
	}

	/**
	 * 初始化左边tab
	 * 
	 */
	public abstract BaseListFragment initLeftTabs();

	/**
	 * 初始化右边tab
	 * 
	 */
	public abstract BaseListFragment initRightTabs();

}
