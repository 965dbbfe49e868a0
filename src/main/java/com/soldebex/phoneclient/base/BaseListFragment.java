/*
 * Hosts a pull-to-refresh list inflated from fragment_list. onViewCreated calls initViews, which
 * wraps the mlistview XListView in a CtrlListView and routes its request_refresh and
 * request_loading_more events to onRefresh and onLoadMore. It then makes the fragment the
 * item-click listener. Subclasses override the empty hooks and call setListAdapter once the views
 * exist.
 */
package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;

import org.obvazo.event.ICallBack;

/**
 * A fragment showing one pull-to-refresh list (the XListView "mlistview" of its layout): pulling
 * calls onRefresh, reaching the end calls onLoadMore, and item clicks come to onItemClick. Row
 * adapters call it back (CallBackFunction) after an action on a row.
 */
public class BaseListFragment extends BaseFragment implements ICallBack, AdapterView.OnItemClickListener {

	/**
	 * Null until initViews runs from onViewCreated, so calling setListAdapter before then throws a
	 * NullPointerException.
	 */
	protected CtrlListView ctrlListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// initViews must run first because it creates ctrlListView, which this line dereferences;
		// a subclass that overrides initViews must call super or assign ctrlListView itself.
		ctrlListView.setOnItemClickListener(this);
	}

	protected void initViews(View view) {
		ctrlListView = new CtrlListView((XListView) view.findViewById(R.id.mlistview));
		ctrlListView.AddEventListener("request_refresh", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				onRefresh();
			}
		});
		ctrlListView.AddEventListener("request_loading_more", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				onLoadMore();
			}
		});
	}

	protected void setListAdapter(BaseAdapter adapter) {
		ctrlListView.setAdapter(adapter);
	}

	public void onRefresh() {
	}

	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void CallBackFunction(Object e) {
	}
}
