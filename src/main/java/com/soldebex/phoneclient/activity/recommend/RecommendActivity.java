/*
 * Shows a paged list of recommendations from a remote API, drawn either from a recommend type
 * picked in a popup or from a keyword search, and runs a location client until its first fix.
 * onCreate sets up location, the views and the list adapter, then fetches the recommend types.
 * Their callback fills the popup rows, sets cid to the first type and loads that type's list.
 * Every list load goes through getRomateData, which records requestMode so that the list view's
 * refresh and load-more events repeat the same source. Both list callbacks merge pages into
 * rlModelData, and fillrlData hands it to the adapter as the single element of rlDataList.
 */
package com.soldebex.phoneclient.activity.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.RecommendListAdapter;
import com.soldebex.phoneclient.activity.adapter.RecommendTypeAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.ctrl.CtrlPopWindow;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NewActivityModel;
import com.soldebex.phoneclient.model.Recommend;
import com.soldebex.phoneclient.model.RecommendData;
import com.soldebex.phoneclient.model.RecommendType;
import com.soldebex.phoneclient.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.DebugUtils;

public class RecommendActivity extends BaseActivity {
	public static final int REQUEST_SETTING_GPS = 32100;
	protected LocationClient mLocationClient;
	private Button btnToggle, btnSend;
	private EditText etKeyWord;
	private RelativeLayout rlKeyboard;
	private LinearLayout llMenu;
	private Button btnRecommendType;
	private Button btnNearbyActivity;
	private CtrlHeader ctrlHeader;
	private CtrlListView ctrlListView;
	private RecommendListAdapter rlAdapter;
	private RecommendData rlModelData;
	private List<RecommendType> rtModelData;
	
	/**
	 * Values for requestMode. getRomateData acts on REQUEST_RECOMMEND, REQUEST_ACTIVITY and
	 * REQUEST_SEARCH_RESULT and loads nothing for any other value.
	 */
	public final int REQUEST_RECOMMEND = 1;
	public final int REQUEST_ACTIVITY = 2;
	public final int REQUESST_NEARBY = 3;
	public final int REQUEST_SEARCH_RESULT = 4;
	/**
	 * Holds the mode of the last getRomateData call, so onRefresh and onLoadMore keep paging the
	 * same data source.
	 */
	public int requestMode = REQUEST_RECOMMEND;
	
	/**
	 * Longitude and latitude from the last location fix. They stay 0 until the first fix
	 * arrives.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Recommend type id sent with GetRecommendList. It is 0 until the types arrive, then set to
	 * the first type, and replaced whenever a type is picked in the popup.
	 */
	private int cid;
	
	private RecommendTypeAdapter rtAdapter;
	private CtrlPopWindow rtPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered before setLocationMode calls start, and before
		// requestLocation is called at the end of onCreate.
		mLocationClient.registerLocationListener(bdLocationListener);
	
		setLocationMode();	

		// initUI must run first: setAdapterList attaches to ctrlListView, and the type callback
		// wires btnRecommendType, both of which initUI creates.
		initUI();
		setAdapterList();
		getRemoteRTData();
		
		// Asks the started client for a fix; the result is delivered to bdLocationListener.
		mLocationClient.requestLocation();

	}

	/**
	 * Keeps only the latest coordinates and stops the client after the first fix, so the 5000 ms
	 * scan span set in setLocationMode does not keep producing fixes.
	 */
	protected BDLocationListener bdLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation bdLocation) {
			DebugUtils.d(bdLocation.getProvince());
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			DebugUtils.d(bdLocation.getAddrStr());
			// Coordinates are in the bd09ll type chosen in setLocationMode.
			longitude = bdLocation.getLongitude();
			latitude = bdLocation.getLatitude();
			mLocationClient.stop();
		}

	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates whenever the screen leaves view.
		mLocationClient.stop();
	}

	/*************************** 请求数据 ***************************/

	public void onRefresh() {
		// start true is passed on to setStartState and addItems as a fresh start; onLoadMore
		// passes false for a further page.
		getRomateData(requestMode, true);
	}

	public void onLoadMore() {
		getRomateData(requestMode, false);
	}

	/*************************** 初始化控件 ***************************/

	private void initUI() {
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		ctrlHeader.setRecommendMode();
		ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);

		ctrlListView = new CtrlListView((XListView) findViewById(R.id.mlvRecommendList));
		// Both list events route through requestMode, so pulling or scrolling reloads whichever
		// source was loaded last.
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

		btnToggle = (Button) findViewById(R.id.btnToggle);
		btnSend = (Button) findViewById(R.id.btnSend);
		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		rlKeyboard = (RelativeLayout) findViewById(R.id.llKeyboard);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		btnRecommendType = (Button) findViewById(R.id.btnRecommendType);
		btnNearbyActivity = (Button) findViewById(R.id.btnNearbyActivity);

		btnToggle.setOnClickListener(onToggleClick);
		btnSend.setOnClickListener(onSearchClick);
		// Opens the activity list screen directly and leaves requestMode unchanged.
		btnNearbyActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GetNewActivityData(true);
			}
		});
	}
	
    /**
     * start is ignored. While requestMode is REQUEST_ACTIVITY, each refresh or load-more opens
     * the list screen again.
     */
    protected void GetNewActivityData(boolean start)
    {
        Intent intent = new Intent(this, ActivityListActivity.class);
        startActivity(intent);
    }
	
    /**
     * Converts new-activity models into recommend items.
     *
     * @param activityModels the activities to convert; null entries are skipped
     * @return the converted recommend items
     */
    private List<Recommend> translateList(List<NewActivityModel> activityModels) {
        List<Recommend> recommends = new ArrayList<Recommend>();
        for(NewActivityModel activityModel :activityModels) {
            if(activityModel == null) continue;
            Recommend recommend = new Recommend();
            recommend.setTitle(activityModel.getSubject());
            recommend.setDateline(activityModel.getDateline());
            recommend.setAid(activityModel.getTid());
            recommend.setCover(activityModel.getThumb());
            recommend.setFrom("new_activity");
            recommend.setStatus(activityModel.getStatus());
            recommends.add(recommend);
        }
        return recommends;
    }

	/*************************** 列表内部控件事件 ***************************/

	protected ICallBack<RecommendListAdapter.RecommendListItemEvent> onListInnerItemClick = new ICallBack<RecommendListAdapter.RecommendListItemEvent>() {
		@Override
		public void CallBackFunction(RecommendListAdapter.RecommendListItemEvent e) {
			// The detail screen reads these "url" and "title" extras; the URL is the API address
			// built from ac=activitydetail and the item's aid.
			Intent intent = new Intent(getApplicationContext(), RecommendDetailActivity.class);
			intent.putExtra("url", Util.GetAPIUrl(new BasicNameValuePair("ac", "activitydetail"), new BasicNameValuePair("aid", e.aid)));
			intent.putExtra("title", e.title);
			startActivity(intent);
		}
	};
	
	protected ICallBack<RecommendListAdapter.RecommendListItemEvent> onActivityListInnerItemClick = new ICallBack<RecommendListAdapter.RecommendListItemEvent>() {
        @Override
        public void CallBackFunction(RecommendListAdapter.RecommendListItemEvent e) {
            Intent intent = new Intent(getActionContext(), NewActivityActivity.class);
            // tid goes into the intent as a String through concatenation, so the receiving screen
            // must read it with getStringExtra.
            intent.putExtra("tid", e.tid + "");
            intent.putExtra("title", e.title);
            startActivity(intent);
        }
    };

	/*************************** 界面部分 ***************************/

	View.OnClickListener onToggleClick = new View.OnClickListener() {

		// Toggle state lives in this listener instance. It starts false, meaning the menu is
		// shown, and flips on every click.
		boolean isShowKeyboard = false;

		@Override
		public void onClick(View v) {
			if (isShowKeyboard) {
				v.setBackgroundResource(R.drawable.keyboard_show_btn);
				rlKeyboard.setVisibility(View.GONE);
				llMenu.setVisibility(View.VISIBLE);
				etKeyWord.clearFocus();
				CoreUtils.HideSoftInput(etKeyWord);
				isShowKeyboard = false;
			} else {
				v.setBackgroundResource(R.drawable.item_list_show_btn);
				llMenu.setVisibility(View.GONE);
				rlKeyboard.setVisibility(View.VISIBLE);
				etKeyWord.requestFocus();
				CoreUtils.ShowSoftInput(etKeyWord);
				isShowKeyboard = true;
			}
		}
	};

	View.OnClickListener onSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Always starts a new search with start true; requestMode becomes
			// REQUEST_SEARCH_RESULT, so later load-more events continue the search.
			etKeyWord.clearFocus();
			CoreUtils.HideSoftInput(etKeyWord);
			getRomateData(REQUEST_SEARCH_RESULT, true);
		}
	};
	/**
	 * Row maps with keys "name" and "cid", shared by fillrtData, the popup adapter and
	 * onRTItemClick.
	 */
	private List<Map<String, String>> rtData = new ArrayList<Map<String, String>>();
	private Map<String, ArrayList<Recommend>> rlData = new HashMap<String, ArrayList<Recommend>>();
	/**
	 * Holds at most one element, the merged rlModelData, because fillrlData clears the list before
	 * adding it.
	 */
	private ArrayList<RecommendData> rlDataList = new ArrayList<RecommendData>();

	/*************************** header相关监听函数 ***************************/

	private ICallBack onHeaderBackClick = new ICallBack() {
		@Override
		public void CallBackFunction(Object e) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener onRTItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// cid is read from rtData by position, so rtData's order must match the popup
			// adapter's rows.
			cid = Integer.valueOf(rtData.get(position).get("cid"));
			rtPopWindow.dismiss();
			// A newly chosen type reloads its list as a fresh start.
			getRomateData(REQUEST_RECOMMEND, true);
			String name = (String) ((Map) adapterView.getItemAtPosition(position)).get("name");
			btnRecommendType.setText(name);
			ctrlHeader.setRecommendMode(name);
		}
	};

	/*************************** 公用函数 ***************************/

	private void setAdapterList() {
		rlAdapter = new RecommendListAdapter(this, rlDataList);
		// Plain item clicks open the web detail screen; new-activity item clicks open
		// NewActivityActivity with the item's tid.
		rlAdapter.AddEventListener("item_click", onListInnerItemClick);
		rlAdapter.AddEventListener("item_click_new_activity", onActivityListInnerItemClick);
		ctrlListView.setAdapter(rlAdapter);
	}

	/**
	 * Get remote data.
	 */
	protected void getRemoteData() {
		// Restarts location updates and shows a wait dialog. It does nothing if the client was
		// never created.
		if (mLocationClient != null) {
			mLocationClient.start();
			showProgressDialog("提示", "正在玩命获取GPS信息,请稍后......");
		}
	}
	
	@Override
	protected void setLocationMode() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// A 5000 ms scan span requests a fix every five seconds for as long as the client runs.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
        option.disableCache(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		// The client is started here, before onCreate calls requestLocation.
		mLocationClient.start();
	}

	/*************************** 推荐类型 ***************************/

	private void getRemoteRTData() {
		APIManager apiManager = new APIManager("get_recommend_type_complete", new ICallBack<APIManagerEvent<APIResult<List<RecommendType>>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<List<RecommendType>>> e) {
				// Runs once the type list arrives. It fills rtData, builds the popup, and only
				// then loads the first type's list.
				rtModelData = e.data.getData();
				fillrtData();
				setRTPopWindow();
				// default cid: the first recommend type
				if (rtModelData.size() > 0) {
					cid = Integer.valueOf(rtData.get(0).get("cid"));
					getRomateData(REQUEST_RECOMMEND, true);
				}
			}
		});
		apiManager.GetRecommendType();
	}

	private void fillrtData() {
		// Appends to rtData without clearing it. Each type adds one map whose int cid is stored as
		// a string, which onRTItemClick and the type callback parse back with Integer.valueOf.
		for (int i = 0; i < rtModelData.size(); i++) {
			Map<String, String> mapData = new HashMap<String, String>();
			mapData.put("name", rtModelData.get(i).getCname());
			mapData.put("cid", String.valueOf(rtModelData.get(i).getCid()));
			rtData.add(mapData);
		}
	}

	private void setRTPopWindow() {
		rtAdapter = new RecommendTypeAdapter(this, rtData);
		rtPopWindow = new CtrlPopWindow(this);
		rtPopWindow.setAdapter(rtAdapter);
		rtPopWindow.setListener(onRTItemClick);

		btnRecommendType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int reslayout = R.layout.popup_window_recommand;
				// view is the button's fourth ancestor and viewWid its second, both reached
				// through getParent, so the nesting depth of activity_recommend must stay the
				// same.
				View view = (View) v.getParent().getParent().getParent().getParent();
				View viewWid = (View) v.getParent().getParent();
				// These locals are pixel offsets.
				// Example: a 400 px wide container gives 400 / 2 + 100 = 300 as the fourth
				// argument.
				int x = 100;
				int y = (int) getResources().getDimension(R.dimen.create_record_navigate_hight);
				
				int[] locaction = new int[2]; 
				// getLocationOnScreen fills viewWid's screen x and y. With viewWid at screen x =
				// 120, the x offset passed below is 120 - 50 = 70.
				viewWid.getLocationOnScreen(locaction);
				
				rtPopWindow.changePopState(reslayout, view, true, viewWid.getWidth() / 2 + x, Gravity.BOTTOM | Gravity.LEFT, locaction[0] - 50, y);
			}
		});
	}

	/*************************** 更换数据源部分 ***************************/

	private void getSearchRemoteData(final boolean start){
		ctrlListView.setState();
		setStartState(start);
		
		APIManager apiManager = getAPIManager("get_recommend_search_complete", new ICallBack<APIManagerEvent<APIResult<RecommendData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<RecommendData>> e) {
				ctrlListView.stopRefreshAndLoad();
				// An empty further page leaves what is already shown; a new search that finds
				// nothing says so and empties the list.
				if (e.data.getData().getList().size() == 0) {
					if(start || rlModelData == null || rlModelData.getList() == null || rlModelData.getList().size() == 0){
						showToast("未找到与关键字相关的推荐");
					}
				}
				// With start true, an empty page still enters this branch, so addItems receives
				// the empty list with start set. An empty load-more skips it and leaves
				// rlModelData untouched.
				if (e.data.getData().getList().size() != 0 || start) {
					// The first non-empty result becomes the model. Later ones are merged by
					// addItems using start.
					if (rlModelData == null) {
						rlModelData = e.data.getData();
					} else {
						rlModelData.addItems(e.data.getData().getList(), start);
					}
					fillrlData();
				}
			}
		}, false);
		// The keyword is read when the request is sent, so paging a search uses whatever text the
		// box holds at that moment.
		apiManager.GetRecommendSearch(etKeyWord.getText().toString(), getPage());
	}

	private void getRemoteRLData(String gid, final boolean start) {
		ctrlListView.setState();
		setStartState(start);

		APIManager apiManager = getAPIManager("get_recommend_list_complete", new ICallBack<APIManagerEvent<APIResult<RecommendData>>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<RecommendData>> e) {
				ctrlListView.stopRefreshAndLoad();
				if (e.data.getData().getList().size() == 0) {
					// Unlike the search path, an empty fresh load shows the toast only when
					// nothing is shown yet.
					if(rlModelData == null || rlModelData.getList() == null || rlModelData.getList().size() == 0){
						showToast("未找到与关键字相关的推荐");
					}
				}
				if (e.data.getData().getList().size() != 0 || start) {
					if (rlModelData == null) {
						rlModelData = e.data.getData();
						
					} else {
						rlModelData.addItems(e.data.getData().getList(), start);
					}
					fillrlData();
				}
			}
		}, false);

		// Sends the current cid, which is 0 until the type callback or a popup choice sets it; gid
		// is always "0" when called from getRomateData.
		apiManager.GetRecommendList(cid, gid, "" + page);
	}

	private void fillrlData() {
		// Clearing and then adding keeps exactly one element, so the adapter always receives the
		// whole merged model.
		rlDataList.clear();
		rlDataList.add(rlModelData);
		rlAdapter.notifyDataSetChanged();
	}

	private void getRomateData(int mode, boolean start) {
		// The mode is stored before dispatching, so a mode with no matching case is remembered by
		// later refresh and load-more events but loads nothing.
		requestMode = mode;
		switch (requestMode) {
		case REQUEST_RECOMMEND:
			getRemoteRLData("0", start);
			break;
		case REQUEST_ACTIVITY:
			GetNewActivityData(start);
			break;
		case REQUEST_SEARCH_RESULT:
		    getSearchRemoteData(start);
			break;
		default:
			break;
		}
	}
}
