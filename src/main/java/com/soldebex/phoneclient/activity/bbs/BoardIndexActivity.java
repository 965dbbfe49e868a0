/*
 * Shows one board's thread list under a header with the board's name, description, counts, icon
 * color and a subscribe button. getBoardListData requests a page for fid. Its callback replaces or
 * extends boardIndexData, stores the forum info, marks the board as read in a cached count file,
 * and then refills the header and the adapter maps. Pull-to-refresh loads with true and load-more
 * loads with false. The subscribe button toggles on isFavorite and deletes a per-user cached board
 * file. Returning from a thread or a new post with RESULT_OK reloads from the start, and a
 * successful login retries gotoNewThread.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.BoardIndexAdapter;
import com.soldebex.phoneclient.activity.fragment.bbs.BBSIndexListFragment;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.BoardIndex;
import com.soldebex.phoneclient.model.BoardIndexInfo;
import com.soldebex.phoneclient.model.BoardIndexList;
import com.soldebex.phoneclient.model.Count;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;

public class BoardIndexActivity extends BaseActivity {
	/**
	 * Holds every page loaded so far. fillListViewData copies it into adapterData.
	 */
	private List<BoardIndexList> boardIndexData;
	/**
	 * The same list instance is handed to the adapter, so it is only ever cleared and refilled,
	 * never reassigned after setAdapterList.
	 */
	private List<Map<String, String>> adapterData;
	private BoardIndexAdapter blAdapter;
	private BoardIndexInfo boardIndexInfo;// 论坛信息
	private CtrlListView ctrlListView;
	private CtrlHeader ctrlHeader;
	private TextView tvBoardTitle;
	private TextView tvBoardDesc;
	private TextView tvTopicNum;
	private TextView tvReplyNum;
	private Button btnBoardEdit;
	/**
	 * "1" means subscribed. It is set by fillBoardInfo and by each successful toggle.
	 */
	private String isFavorite;
	private ImageView ivBoardIcon;
	private LinearLayout board_head;

	private void gotoNewThread() {
		// The request code matches the onActivityResult case that retries gotoNewThread once login
		// returns RESULT_OK.
		if (this.checkAndLogin(REQUEST_LOGIN_FOR_EDIT_BOARD_NEWTHREAD)) {
			Intent intent = new Intent(BoardIndexActivity.this,
					NewThreadActivity.class);
			// The new thread is posted to this board. A RESULT_OK from that screen reloads the
			// list from its first page.
			intent.putExtra("fid", fid);
			startActivityForResult(intent, REQUEST_NEW_THREAD);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board_index);
		// fid has to be read before initUI, because initUI immediately requests the board list
		// with it.
		fid = this.getIntent().getStringExtra("fid");
		// 创建UI
		this.initUI();
	}

	public void initUI() {
		// 初始化listview
		XListView xListView=(XListView)findViewById(R.id.boardList);
		board_head = (LinearLayout) LayoutInflater.from(getActionContext())
				.inflate(R.layout.board_head_layout, null);
		// The false argument makes the header unselectable. List positions still count header
		// rows, which is why the click handler reads items through parent.getItemAtPosition
		// instead of indexing adapterData.
		xListView.addHeaderView(board_head,null,false);
		ctrlListView = new CtrlListView(xListView);
		// Load-more appends the next page. Refresh replaces the list.
		ctrlListView.AddEventListener("request_loading_more",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						getBoardListData(false);
					}
				});
		ctrlListView.AddEventListener("request_refresh",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						getBoardListData(true);
					}
				});

		// 论坛信息初始化
		tvBoardTitle = (TextView) board_head.findViewById(R.id.boardTitle);
		tvBoardDesc = (TextView) board_head.findViewById(R.id.boardDesc);
		tvTopicNum = (TextView) board_head.findViewById(R.id.topicNum);
		tvReplyNum = (TextView) board_head.findViewById(R.id.replyNum);
		btnBoardEdit = (Button) board_head.findViewById(R.id.boardBtn);
		ivBoardIcon = (ImageView) board_head.findViewById(R.id.boardIcon);

		// 初始化adapter
		this.setAdapterList();
		// 初始化数据
		this.getBoardListData(true);

		ctrlHeader = new CtrlHeader((RelativeLayout) this
				.findViewById(R.id.headerContainer));
		// The title stays empty until fillBoardInfo sets the board name.
		ctrlHeader.setBoardIndexModeAll("", isAll);

		ctrlHeader.AddEventListener("header_btn_right_third_click",
				onHeaderThirdClick);
		ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
		ctrlHeader.AddEventListener("header_btn_right_click",
				onHeaderRightClick);

		btnBoardEdit.setOnClickListener(onBoardEditClick);

		ctrlListView.setOnItemClickListener(onListViewItemClick);

	}

	public void setAdapterList() {
		adapterData = new ArrayList<Map<String, String>>();
		blAdapter = new BoardIndexAdapter(this, adapterData);
		ctrlListView.setAdapter(blAdapter);
	}

	public void getBoardListData(final boolean start) {
		ctrlListView.setState();
		// The start state is set before the request, whose page number comes from getPage().
		setStartState(start);
		
		APIManager apiManager = getAPIManager("get_board_index_complete",
				new ICallBack<APIManagerEvent<APIResult<BoardIndex>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<BoardIndex>> e) {
						ctrlListView.stopRefreshAndLoad();
						// true replaces the list and false appends a page. A page loaded after a
						// failed start load starts the list.
						if (start || boardIndexData == null)
							boardIndexData = e.data.getData().getList();
						else
							boardIndexData.addAll(e.data.getData().getList());
						boardIndexInfo = e.data.getData().getForum();
						// 这里负责删除最新板块首页右侧的红点
						changeBoardInfoState();
						fillBoardInfo();
						fillListViewData();

					}
				}, false);
		// The callback runs only once the board-index request completes. Until then boardIndexInfo
		// stays null.
		apiManager.GetBoardList(fid, getPage());
	}

	/**
	 * @Description:改变状态使最新消息首页右侧的红点消失
	 */
	private void changeBoardInfoState() {
		// If the count file is missing or unreadable, the method returns early and sets no result.
		String countStatePath = getDataCacheDir() + " boardCountinfo";
		List<Count> countStates = (List<Count>) FileUtils
				.ReadObjectFile(countStatePath);
		if (countStates == null) return;

		int size = countStates.size();
		// Only the first entry whose board id equals fid is changed. Its read count is set to its
		// count, so a count of 12 becomes 12 read. The file is written back even when no entry
		// matched.
		for (int i = 0; i < size; i++) {
			Count count = countStates.get(i);
			if (fid.equals(count.getBoardid())) {
				count.setReadCount(count.getCount());
				break;
			}
		}
		FileUtils.WriteObjectFile(countStatePath, countStates);
		setResult(RESULT_OK);
	}

	protected void fillBoardInfo() {
		ctrlHeader.setTitle(boardIndexInfo.getName());
		tvBoardTitle.setText(boardIndexInfo.getName());
		tvBoardDesc.setText(boardIndexInfo.getDescription());
		tvReplyNum.setText(boardIndexInfo.getPosts());
		tvTopicNum.setText(boardIndexInfo.getThreads());
		isFavorite = boardIndexInfo.getIsfavorite();
		// Any value other than "1" shows the add image.
		if (isFavorite.equals("1")) {
			btnBoardEdit.setBackgroundResource(R.drawable.button_already_add);
		} else {
			btnBoardEdit.setBackgroundResource(R.drawable.button_add);
		}

		// A non-empty color must be in a form Color.parseColor accepts, such as "#RRGGBB".
		if (TextUtils.isEmpty(boardIndexInfo.getColor())) {
			ivBoardIcon.setBackgroundColor(getResources().getColor(
					R.color.parent_icon_default_color));
		} else {
			ivBoardIcon
					.setBackgroundColor(Color.parseColor(boardIndexInfo.getColor()));
		}
	}

	/**
	 * 填充listview的数据
	 */
	protected void fillListViewData() {
		// Every load rebuilds the whole list, so after an append all pages are copied again.
		adapterData.clear();
		for (int i = 0; i < boardIndexData.size(); i++) {
			Map<String, String> mapdata = new HashMap<String, String>();
			mapdata.put("tid", boardIndexData.get(i).getTid());
			mapdata.put("attachment", boardIndexData.get(i).getAttachment());
			mapdata.put("subject", boardIndexData.get(i).getSubject());
			mapdata.put("message", boardIndexData.get(i).getMessage());
			mapdata.put("dateline", boardIndexData.get(i).getDateline()
					.toString());
			mapdata.put("replies", boardIndexData.get(i).getReplies());
			mapdata.put("sharetimes", boardIndexData.get(i).getSharetimes());
			mapdata.put("isfavorite", boardIndexData.get(i).getIsfavorite());
			// Concatenating with "" turns these values into strings, because the adapter maps hold
			// only strings.
			mapdata.put("isHot", ""+boardIndexData.get(i).getHot());
			mapdata.put("digest", ""+boardIndexData.get(i).getDigest());
			mapdata.put("fmstick", ""+boardIndexData.get(i).getFmstick());
			adapterData.add(mapdata);
		}
		blAdapter.notifyDataSetChanged();
	}

	protected AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 添加对于listview点击
			boolean isRFClick = intreRefreshClick(position);
			// Clicks for which intreRefreshClick returns true open nothing.
			if (!isRFClick) {
				Map<String, String> itemData = (Map<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(BoardIndexActivity.this,
						BBSDetailActivity.class);
				intent.putExtra("title", itemData.get("subject"));
				intent.putExtra("tid", itemData.get("tid"));
				// REQUEST_THREAD refreshes the list on RESULT_OK, and BBSDetailActivity sets that
				// result whenever a page starts loading.
				startActivityForResult(intent, REQUEST_THREAD);
			}
		}
	};

	protected View.OnClickListener onBoardEditClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Without a login nothing is sent.
			if (!BoardIndexActivity.this.checkAndLogin()) return;
			
			// This toggles on the state from the last board load or the last successful toggle;
			// before a board load has succeeded it subscribes, as the button's default image shows.
			if ("1".equals(isFavorite)) {
				// 取消订阅请求
				APIManager apiManager = getAPIManager(
						"delete_subscribe_complete",
						new ICallBack<APIManagerEvent<APIResult<String>>>() {

							@Override
							public void CallBackFunction(
									APIManagerEvent<APIResult<String>> e) {
								btnBoardEdit
										.setBackgroundResource(R.drawable.button_add);
								showToast("已取消订阅", Toast.LENGTH_SHORT);
								isFavorite = "0";
								setResult(RESULT_OK);
								// Removes the current user's cached board file so that it has to
								// be fetched again after the change.
								deleteBoardListData();
							}
						});
				// The "fid" argument names the kind of id passed with it.
				apiManager.DeleteSubscribe(fid, "fid");

			} else {
				// 添加订阅请求
				APIManager apiManager = getAPIManager(
						"add_subscribe_complete",
						new ICallBack<APIManagerEvent<APIResult<String>>>() {

							@Override
							public void CallBackFunction(
									APIManagerEvent<APIResult<String>> e) {
								btnBoardEdit
										.setBackgroundResource(R.drawable.button_already_add);
								showToast("订阅成功", Toast.LENGTH_SHORT);
								isFavorite = "1";
								deleteBoardListData();
								setResult(RESULT_OK);
							}
						});
				apiManager.AddSubscribe(fid, "fid");
			}

		}
	};

	protected ICallBack onHeaderRightClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			gotoNewThread();
		}
	};

	protected ICallBack onHeaderBackClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			// Clears a static flag on the fragment class before leaving.
			BBSIndexListFragment.setIsFromInstance(false);
			finish();
		}
	};

	protected ICallBack onHeaderThirdClick = new ICallBack() {

		@Override
		public void CallBackFunction(Object e) {
			// Only the header's mode changes here. The list is not reloaded.
			isAll = !isAll;
			// Before the first load completes the title stays empty, as initUI set it.
			ctrlHeader.setBoardIndexModeAll(boardIndexInfo == null ? "" : boardIndexInfo.getName(), isAll);
			// 触发按钮切换所有订阅
		}

	};
	private String fid;
	private boolean isAll = true;  // 是否全部

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Both cases fall through to a reload from the first page, and only when the result is
		// RESULT_OK.
		case REQUEST_THREAD:
		case REQUEST_NEW_THREAD:
			if (resultCode == RESULT_OK) {
				this.getBoardListData(true);
			}
			break;
		case REQUEST_LOGIN_FOR_EDIT_BOARD_NEWTHREAD:
			if (resultCode == RESULT_OK) {
				gotoNewThread();
			}
			break;
		}

	}

	/**
	 * @Description:更新订阅过程中发生改变，需要将原数据删除
	 */
	private void deleteBoardListData() {
		if (UserHelper.isLogin()) {
			// The path is built from the cache directory, the user's name and ".boardinfo", so it
			// exists only for a logged-in profile.
			String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
			FileUtils.DeleteFile(path);
		}

	}
}
