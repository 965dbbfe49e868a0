/*
 * Shows one collection, chosen by the "ctid" intent extra, as a header (name, description, counts,
 * subscribe button) above a list of its threads. onCreate reads ctid, then initUI binds the views,
 * attaches an adapter over adapterData and sends the GetCollectionList request. The response
 * handler stores the collection info and thread list, then fills the header and rebuilds the list
 * rows. The isFavorite string is shared by fillCollectionInfo and the subscribe button: "1" means
 * subscribed, and it picks which request a tap sends. Tapping a row opens BBSDetailActivity for a
 * result, and a RESULT_OK result reloads the whole collection.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.BoardIndexAdapter;
import com.soldebex.phoneclient.activity.fragment.bbs.BBSIndexListFragment;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.CollectionIndex;
import com.soldebex.phoneclient.model.CollectionIndexInfo;
import com.soldebex.phoneclient.model.CollectionIndexList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;

public class CollectionIndexActivity extends BaseActivity {
	
	private CollectionIndexInfo collectionIndexInfo;						//版块对象
	private List<CollectionIndexList> collectionIndexData;					//后台api请求对象
	private List<Map<String,String>> adapterData;							//适配器数组对象，用于数据填充
	private final String NO_ICON = "DefaultPicUrl";							//默认icon地址
	private BoardIndexAdapter blAdapter;									//ListView适配器
	private ListView lv;													//ListView
	private TextView tvBoardTitle, tvBoardDesc, tvTopicNum, tvReplyNum;		//专题标题，描述，话题数，回复数
	private Button btnBoardEdit;											//订阅按钮
	private CtrlHeader ctrlHeader;
	private String ctid;
	/**
	 * Starts as "1" until the server value arrives; only the exact string "1" counts as
	 * subscribed.
	 */
	private String isFavorite = "1";										//是否订阅
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_index);
		
		// Used both for loading the collection and as the subscription target, so it must be set
		// before initUI sends any request.
		ctid = getIntent().getStringExtra("ctid");
		
		// 初始化UI
		initUI();
	}

	public void initUI(){
		
		lv = (ListView)findViewById(R.id.boardList);
		tvBoardTitle = (TextView)findViewById(R.id.boardTitle);
		tvBoardDesc = (TextView)findViewById(R.id.boardDesc);
		tvTopicNum = (TextView)findViewById(R.id.topicNum);
		tvReplyNum = (TextView)findViewById(R.id.replyNum);
		btnBoardEdit = (Button)findViewById(R.id.boardBtn);
		
		// 设置listView适配器
		setAdapterList();
		// 发送请求，获取数据
		getBoardListData();
		
		// 自定义标题栏
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		
		// 设置标题栏显示模式
		ctrlHeader.setCollectionIndexMode();
		
		// 添监听事件
		ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
		btnBoardEdit.setOnClickListener(onBoardEditClick);
		lv.setOnItemClickListener(onListViewItemClick);
	}

	// 设置ListView适配器
	public void setAdapterList(){
		adapterData = new ArrayList<Map<String,String>>();
		blAdapter = new BoardIndexAdapter(CollectionIndexActivity.this, adapterData);
		lv.setAdapter(blAdapter);
	}
	
	// 发送请求，获取数据
	public void getBoardListData(){
		APIManager apiManager = getAPIManager("get_collection_index_complete",
				new ICallBack<APIManagerEvent<APIResult<CollectionIndex>>>() {

					@Override
					public void CallBackFunction(APIManagerEvent<APIResult<CollectionIndex>> e) {
						// Both values come from the same response payload and are kept in fields
						// so the fill methods below can read them.
						collectionIndexData = e.data.getData().getCollectiontids();
						collectionIndexInfo = e.data.getData().getCollection();
		
						// 填充专题信息
						fillCollectionInfo();
						// 填充专题帖子信息
						fillListViewData();
					}
				});
		apiManager.GetCollectionList(ctid);
	}
	
	// 填充专题信息
	protected void fillCollectionInfo(){
		
		ctrlHeader.setTitle(collectionIndexInfo.getName());
		tvBoardTitle.setText(collectionIndexInfo.getName());
		tvBoardDesc.setText(collectionIndexInfo.getDesc());
		// The follower count goes into the reply-number view and the thread count into the
		// topic-number view.
		tvReplyNum.setText(collectionIndexInfo.getFollownum());
		tvTopicNum.setText(collectionIndexInfo.getThreadnum());
		// The server value replaces the local state, so a later button tap acts on what the server
		// reported.
		isFavorite = collectionIndexInfo.getIsfavorite();
		if(isFavorite.equals("1")){
			btnBoardEdit.setBackgroundResource(R.drawable.button_already_add);
		}else{
			btnBoardEdit.setBackgroundResource(R.drawable.button_add);
		}
	}
	
	// 填充专题帖子列表
	protected void fillListViewData(){
		
		// Clearing first means a reload from onActivityResult replaces the rows instead of
		// appending a second copy.
		adapterData.clear();
		
		for(int i = 0; i < collectionIndexData.size(); i ++){
			
			Map<String,String> mapdata = new HashMap<String,String>();
			mapdata.put("tid", collectionIndexData.get(i).getTid());
			mapdata.put("attachment", collectionIndexData.get(i).getAttachment());
			mapdata.put("subject", collectionIndexData.get(i).getSubject());
			mapdata.put("message", collectionIndexData.get(i).getMessage());
			// The adapter map holds only strings, so dateline and sharetimes are turned into text
			// with toString, while the other fields go in as they are.
			mapdata.put("dateline", collectionIndexData.get(i).getDateline().toString());
			mapdata.put("replies", collectionIndexData.get(i).getReplies());
			mapdata.put("sharetimes", collectionIndexData.get(i).getSharetimes().toString());
			mapdata.put("isfavorite", collectionIndexData.get(i).getIsfavorite());
			
			adapterData.add(mapdata);
		}

		
		// Tells the adapter its backing data changed so the ListView redraws with the new rows.
		blAdapter.notifyDataSetChanged();
	}

	// 监听需求：订阅专题，取消订阅功能
	protected View.OnClickListener onBoardEditClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Chooses the request from the current state: for example, with "1" a tap sends
			// DeleteSubscribe, and on success the button becomes button_add and the state becomes
			// "0", so the next tap subscribes.
			if(isFavorite.equals("1")){
				
				APIManager apiManager = getAPIManager("delete_subscribe_complete",
						new ICallBack<APIManagerEvent<APIResult<String>>>() {
		
							@Override
							public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
								btnBoardEdit.setBackgroundResource(R.drawable.button_add);
								showToast("已取消订阅", Toast.LENGTH_SHORT);
								// The state flips only inside the success handler, so the button
								// image and isFavorite change together once the server has
								// answered.
								isFavorite = "0";
							}
						});
				apiManager.DeleteSubscribe(ctid, "ctid");
				
			}else{
				// 发送请求，订阅该专题，有订阅后不能按订阅按钮，只能按取消订阅按钮
				APIManager apiManager = getAPIManager("add_subscribe_complete",
						new ICallBack<APIManagerEvent<APIResult<String>>>() {
		
							@Override
							public void CallBackFunction(APIManagerEvent<APIResult<String>> e) {
								btnBoardEdit.setBackgroundResource(R.drawable.button_already_add);
								showToast("订阅成功", Toast.LENGTH_SHORT);
								isFavorite = "1";
							}
						});
				apiManager.AddSubscribe(ctid, "ctid");
			}
		}
	};
	
	// 监听需求：单击ListView每项item响应
	protected AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row positions map one-to-one to adapterData entries, because fillListViewData adds
			// them in list order.
			Map<String, String> itemData = adapterData.get(position);
			Intent intent = new Intent(CollectionIndexActivity.this, BBSDetailActivity.class);
			
			intent.putExtra("title", itemData.get("subject"));
			intent.putExtra("tid", itemData.get("tid"));

			// REQUEST_THREAD matches the case in onActivityResult, so a RESULT_OK from the detail
			// screen reloads this collection.
			startActivityForResult(intent, REQUEST_THREAD);
		}
		
	};
	
	// 监听函数：标题栏单击返回事件
	protected ICallBack onHeaderBackClick = new ICallBack(){

		@Override
		public void CallBackFunction(Object e) {
			// Reports RESULT_OK so the calling screen can treat the return as a change, then
			// clears a static flag on BBSIndexListFragment before closing.
			setResult(RESULT_OK);
			
			BBSIndexListFragment.setIsFromInstance(false);
			finish();
		}
	};
	
	// 监听需求：选项是否更改，如果更改，即重新加载列表数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// REQUEST_NEW_THREAD falls through to the same reload as REQUEST_THREAD; other request
		// codes, and results other than RESULT_OK, are ignored.
		switch (requestCode) {
			case REQUEST_NEW_THREAD:
			case REQUEST_THREAD:
				if(resultCode == RESULT_OK){
					getBoardListData();
				}
		}
	}
}
