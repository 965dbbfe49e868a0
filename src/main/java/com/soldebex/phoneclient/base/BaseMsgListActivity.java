/*
 * Base activity for message lists built on CtrlListView. After the content view is set, a subclass
 * calls initList with the XListView id. initList wraps the list, creates an empty listData and
 * attaches the subclass's adapter. It then routes the list's "request_loading_more" and
 * "request_refresh" events to onLoadMore and onRefresh.
 */
package com.soldebex.phoneclient.base;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;

public abstract class BaseMsgListActivity extends BaseActivity {

	protected CtrlListView ctrlListView;
	protected List<Map<String, String>> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化信息列表
	 * 
	 * @param resId
	 */
	protected void initList(int resId) {
		// findViewById needs setContentView to have run, so initList must come after it.
		ctrlListView = new CtrlListView(((XListView) findViewById(resId)));

		// Created before getListAdapter is called, so an adapter built on listData sees a non-null
		// list.
		listData = new ArrayList<Map<String, String>>();
		ctrlListView.setAdapter(getListAdapter());

		ctrlListView.AddEventListener("request_loading_more",
				new ICallBack() {

					@Override
					public void CallBackFunction(Object data) {
						onLoadMore();
					}
				});

		ctrlListView.AddEventListener("request_refresh",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object data) {
						onRefresh();
					}
				});
	}

	protected abstract BaseAdapter getListAdapter();

	protected abstract void onLoadMore();

	protected abstract void onRefresh();

	/**
	 * Lets a MsgListView pull-to-refresh use the same onRefresh as the CtrlListView event.
	 */
	protected MsgListView.OnRefreshListener onRefreshListener = new MsgListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			BaseMsgListActivity.this.onRefresh();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
