/*
 * Lists notifications fetched from the server and opens each one according to its type. onCreate
 * builds the list with the adapter created first, then the header and the item click handler,
 * turns pull-to-load off and makes the first request. Each getRomateData call updates the
 * inherited page state, creates a new APIManager whose success callback resets the adapter's
 * items, and waits for request completion to stop the list animations. Tapping a "post" opens the
 * activity screen when its special value is 4 and the forum thread otherwise; any other type shows
 * its message in a dialog.
 */
package com.soldebex.phoneclient.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.NotificationAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.dialog.NotificationShowDialog;
import com.soldebex.phoneclient.activity.recommend.NewActivityActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseMsgListActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NotiTitle;

import java.util.List;

import org.obvazo.event.ICallBack;

public class NotificationActivity extends BaseMsgListActivity
{
	protected CtrlHeader ctrlHeader;
	private NotificationAdapter adapter;
	/**
	 * Replaced on every request, so only the latest manager is held.
	 */
	private APIManager apiManager;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions for which the inherited intreRefreshClick returns true get no action here.
			if (!intreRefreshClick(position)){
				
				NotiTitle title = (NotiTitle)parent.getItemAtPosition(position);
				
				if("post".equals(title.getType())){
					if(title.getSpecial() == 4){
						gotoNewActivity(title);
					}else{
						gotoBBSDetail(title);
					}
				}else{
					
					new NotificationShowDialog(NotificationActivity.this, title.getMessage()).ShowDialog();
				}
			}
		}
	};

	
	private void gotoBBSDetail(NotiTitle title){
		// Both targets receive the same pid, tid and title extras, with ids turned into strings;
		// only the class and request code differ.
		Intent intent = new Intent(this.getActionContext(), BBSDetailActivity.class);
		intent.putExtra("pid", "" + title.getId());
		intent.putExtra("tid", "" + title.getTid());
		intent.putExtra("title", title.getTitle());
		this.startActivityForResult(intent,REQUEST_READ_BBS);
	}
	
	private void gotoNewActivity(NotiTitle title){
		Intent intent = new Intent(this.getActionContext(), NewActivityActivity.class);
		intent.putExtra("pid", "" + title.getId());
		intent.putExtra("tid", "" + title.getTid());
		intent.putExtra("title", title.getTitle());
		this.startActivityForResult(intent,REQUEST_READ_NEW_ACTIVITY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initList(R.id.notification_list);
		setCtrlHeader();
		ctrlListView.setOnItemClickListener(onItemClickListener);
		// Pull-to-load is switched off, leaving refresh as the gesture that reloads.
		ctrlListView.setPullLoadEnable(false);
		getRomateData(true);
	}

	protected void getRomateData(final boolean start)
	{
		ctrlListView.setState();
		// The page state changes before the request is sent, so it moves even when the request
		// fails.
		setStartState(start);
		apiManager = getAPIManager("get_notification_complete", new ICallBack<APIManagerEvent<APIResult<List<Comparable>>>>(){
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<Comparable>>> e){
				if (e.data.getStatus() == 1)
				{
					// A successful answer with null data leaves the list as it was.
					if (e.data.getData() != null)
					{
						adapter.resetItems(e.data.getData(), start);
					}
				}
			}
		}, false);
		// The list stops refreshing on every answer, a refused or failed one included.
		apiManager.AddEventListener("request_complete", new ICallBack(){
			@Override
			public void CallBackFunction(Object e){
				ctrlListView.stopRefresh();
				ctrlListView.stopRefreshAndLoad();
			}
		});
		apiManager.GetNotification(getPage());
	}
	@Override
	protected void initList(int listId)
	{
		// Created before super.initList so getListAdapter, which only returns this field, has a
		// value once the inherited list setup runs.
		adapter = new NotificationAdapter(this);
		super.initList(listId);
	}

	private void setCtrlHeader()
	{

		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setNotificationMode();
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack()
		{
			@Override
			public void CallBackFunction(Object e)
			{
				NotificationActivity.this.finish();
			}
		});
	}

	@Override
	protected BaseAdapter getListAdapter()
	{
		return adapter;
	}
	
	@Override
	protected void onRefresh()
	{
		// Refresh restarts the list with start true.
		getRomateData(true);
	}

	@Override
	protected void onLoadMore()
	{
		// Load-more keeps the current items and passes start false to the adapter.
		getRomateData(false);
	}
}
