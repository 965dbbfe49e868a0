/*
 * Shows a pull-to-refresh list of new activities from the API and opens the detail page for a
 * tapped row. onCreate builds the header and list, then requests data once. The list's refresh and
 * load-more events both go through GetNewActivityData, and only the start flag passed to
 * setStartState differs. The response callback stops the list's spinners. It then gives the
 * returned list, with the inherited isStart flag, to the adapter.
 */
package com.soldebex.phoneclient.activity.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.ActivitiesAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NewActivityModel;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;

/**
 * 最新活动列表
 * 
 */
public class ActivityListActivity extends BaseActivity {

	private CtrlHeader ctrlHeader;
	private CtrlListView ctrlListView;
	private ActivitiesAdapter mAdapter;
	/**
	 * Holds only the last response's list; each non-null response replaces it rather than adding
	 * to it.
	 */
	private List<NewActivityModel> mData = new ArrayList<NewActivityModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		initUI();
		GetNewActivityData(true);
	}

	private void initUI() {
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setActivitySpace();
		ctrlHeader.AddEventListener("header_btn_back_click",
				onHeaderBackClick);
		ctrlListView = new CtrlListView((XListView) findViewById(R.id.mlvRecommendList));
		ctrlListView.AddEventListener("request_refresh",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						onRefresh();
					}
				});
		ctrlListView.AddEventListener("request_loading_more",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						onLoadMore();
					}
				});

		mAdapter = new ActivitiesAdapter(this);
		ctrlListView.setAdapter(mAdapter);
		ctrlListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * start is true for the first load and for refresh, and false for load-more. It is stored
	 * through setStartState before getPage() is read for the request.
	 */
	protected void GetNewActivityData(boolean start) {
		ctrlListView.setState();
		setStartState(start);
		APIManager api = getAPIManager("get_new_activity_complete",
				new ICallBack<APIManagerEvent<APIResult<List<NewActivityModel>>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<NewActivityModel>>> e) {
						ctrlListView.stopRefreshAndLoad();
						// A null payload leaves mData and the adapter untouched, but the spinners
						// were already stopped above.
						if (e.data.getData() != null) {
							mData = e.data.getData();
							fillData();
						}
					}
				},false);
		api.GetNewActivity(getPage());
	}

	/**
	 * 绑定数据
	 */
	private void fillData() {
		// isStart is the flag stored by the latest GetNewActivityData call, so the adapter is told
		// whether this list came from a start or refresh (true) or from load-more (false).
		mAdapter.setData(mData, isStart);
		mAdapter.notifyDataSetChanged();
	}
	
	
	private ICallBack onHeaderBackClick=new ICallBack() {
		public void CallBackFunction(Object e) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps on position 0 do nothing; only positions from 1 are cast to NewActivityModel
			// and opened.
			if (position !=0) {
				NewActivityModel model = (NewActivityModel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(ActivityListActivity.this,
						NewActivityActivity.class);
				// tid is sent as a String by concatenating with an empty string, because
				// NewActivityActivity reads it with getStringExtra.
				intent.putExtra("tid", model.getTid() + "");
				intent.putExtra("title", model.getSubject());
				startActivity(intent);
			}
		}
	};

	/**
	 * Fired by the list's request_refresh event; onLoadMore below passes false instead.
	 */
	public void onRefresh() {
		GetNewActivityData(true);
	}

	public void onLoadMore() {
		GetNewActivityData(false);
	}
}
