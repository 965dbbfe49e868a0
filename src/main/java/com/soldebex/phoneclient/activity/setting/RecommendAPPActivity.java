/*
 * Shows a list of recommended apps fetched from the server and opens an app's URL when its row is
 * tapped. getRemoteData sends the request through APIManager. Its callback stores the answer in
 * listAppInfo and calls fillData, which turns each APPInfo into a map row with keys imgUrl, title
 * and des. Those rows go into the shared listData shown by RecommendAppAdapter. Item clicks read
 * listAppInfo by position, so its order must match the rows in listData.
 */
package com.soldebex.phoneclient.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.RecommendAppAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseMsgListActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.APPInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;

public class RecommendAPPActivity extends BaseMsgListActivity
{
	protected RecommendAppAdapter listAdapter;
	protected List<APPInfo> listAppInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_app);
		initUI();
	}

	@Override
	protected BaseAdapter getListAdapter()
	{
		// The adapter wraps the same listData that fillData fills. fillData calls
		// notifyDataSetChanged on this field, so this method must have run before the first answer
		// arrives.
		listAdapter = new RecommendAppAdapter(this, listData);
		return listAdapter;
	}

	@Override
	protected void onRefresh()
	{
		getRemoteData(true);
	}

	@Override
	protected void onLoadMore()
	{
		// Passing false keeps the existing rows, so the fetched list is appended after them.
		getRemoteData(false);
	}

	protected void initUI()
	{
		CtrlHeader headerCtrl = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		headerCtrl.setRecommendAppMode();
		headerCtrl.AddEventListener("header_btn_back_click", onHeaderBackClick);
		initList(R.id.lstReommendApp);
		ctrlListView.setOnItemClickListener(onItemClickListener);
		// The apps come in one answer (no page), so there is nothing more to load.
		ctrlListView.setPullLoadEnable(false);
		getRemoteData(true);
	}

	protected void getRemoteData(boolean start)
	{
		ctrlListView.setState();
		setStartState(start);
		APIManager apiManager = getAPIManager("get_recommend_app_complete", new ICallBack<APIManagerEvent<APIResult<List<APPInfo>>>>()
		{
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<APPInfo>>> e)
			{
				// The previous list is replaced by the latest answer, which the click handler
				// indexes into.
				listAppInfo = e.data.getData();
				fillData();
				// The refresh and load spinners stop only after the rows are in place.
				ctrlListView.stopRefreshAndLoad();
			}
		}, false);
		apiManager.GetRecommendApp();
	}

	protected void fillData()
	{
		int iLength = listAppInfo.size();
		// When isStart is true the rows are replaced; otherwise the new rows are added after the
		// old ones.
		if (isStart)
			listData.clear();
		for (int i = 0; i < iLength; i++)
		{
			Map<String, String> mapData = new HashMap<String, String>();
			APPInfo app = listAppInfo.get(i);
			mapData.put("imgUrl", app.getApplogo());
			mapData.put("title", app.getAppname());
			mapData.put("des", app.getAppinfo());
			listData.add(mapData);
		}
		// The adapter is notified once, after the whole batch is added.
		listAdapter.notifyDataSetChanged();
	}

	protected ICallBack onHeaderBackClick = new ICallBack()
	{
		@Override
		public void CallBackFunction(Object e)
		{
			finish();
		}
	};
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Clicks that intreRefreshClick reports as handled open nothing.
			boolean isRefresh = intreRefreshClick(position);
			if (isRefresh)
				return;
			// the list has a header row, so data starts one position later
			int iIndex = position - 1;

			// Example: a tap on position 3 reads listAppInfo.get(2), the third app.
			APPInfo appInfo = listAppInfo.get(iIndex);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// ACTION_VIEW with the app's URL lets the system choose a handler; if none exists,
			// startActivity throws ActivityNotFoundException.
			Uri content_url = Uri.parse(appInfo.getAppurl());
			intent.setData(content_url);
			startActivity(intent);

		}
	};
}
