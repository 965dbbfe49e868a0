/*
 * Shows a paged list of hot forum threads and opens a thread's detail screen when a row is tapped.
 * Each server page goes through getRemoteData's callback into hotThreadList, and fillData turns
 * that list into the row maps the adapter shows. The header's right button opens a dialog built
 * from the user's subscribed boards. That board list is read from a per-user cache file first, and
 * is fetched from the server only when the file is missing or empty. isShowDialog carries a
 * pending dialog request across that asynchronous fetch.
 */
package com.soldebex.phoneclient.activity.fragment.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.BBSIndexListAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.dialog.NewBBSByBoardDailog;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.HotThread;
import com.soldebex.phoneclient.model.MySubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.TimeUtils;

public class HotThreadFragment extends BaseFragment {
	/**
	 * Holds every fetched page in order and is null until the first answer arrives or a saved list
	 * is restored; fillData needs it to be non-null.
	 */
	protected List<HotThread> hotThreadList;
	/**
	 * Set when the header button finds no boards yet, so that the server answer opens the dialog;
	 * cleared once that dialog is shown.
	 */
	private boolean isShowDialog;
	/**
	 * The subscribed boards, from the cache file or the server; the dialog is only opened when
	 * this list is non-empty.
	 */
	private List<MySubscribe> subscribeData;
	private NewBBSByBoardDailog newBBSByBoardDailog;
	
	protected CtrlListView ctrlListView;
	/**
	 * Handed to the adapter in initUI; fillData clears and refills this same object instead of
	 * assigning a new list.
	 */
	protected List<Map<String, String>> listData;
	protected BBSIndexListAdapter listAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot_threads_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		// On recreation the saved rows are shown again instead of being refetched, unless none
		// were fetched yet. The key must match the one in onSaveInstanceState.
		if (savedInstanceState == null || savedInstanceState.getSerializable("hotthreadlist") == null) {
			getRemoteData(true);
		} else {
			hotThreadList = (List<HotThread>) savedInstanceState
					.getSerializable("hotthreadlist");
			fillData();
		}
		// Runs on every view creation, so the board list is usually in memory before the header
		// button is pressed.
		getBoardListDataLocalFirst();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast throws if the list from the API is not a Serializable implementation. It holds
		// every fetched page, so every row shown is saved.
		outState.putSerializable("hotthreadlist", (Serializable) hotThreadList);
	}

	/**
	 * 先从本地获取数据
	 */
	private void getBoardListDataLocalFirst() {
		// When logged out nothing is read or fetched, and subscribeData keeps whatever it held
		// before.
		if (UserHelper.isLogin()) {
			// The path is the data cache directory plus the user name plus ".boardinfo", so user u
			// reads "<cacheDir>u.boardinfo"; it must match the path written in getBoardListData.
			String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
			subscribeData = (List<MySubscribe>) FileUtils.ReadObjectFile(path);
				// Only a missing or empty cache triggers a server request; a non-empty cache is
				// never refreshed here.
				if (subscribeData == null || subscribeData.isEmpty()) {
					getBoardListData();
				}
		}
    }
	
	/**
	 * 获取订阅版块的信息
	 */
	private void getBoardListData() {
		APIManager apiManager = getAPIManager("get_my_subscribe_complete",
				new ICallBack<APIManagerEvent<APIResult<List<MySubscribe>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<MySubscribe>>> e) {
						// The answer can arrive after the fragment has left its activity;
						// returning here avoids touching the UI or the cache with no activity.
						if (getActivity() == null) {
							return;
						}
						((BaseActivity) getActivity()).hideProgressDialog();
						subscribeData = e.data.getData();
						// An empty answer is neither cached nor shown, and isShowDialog keeps its
						// value.
						if (subscribeData == null || subscribeData.isEmpty()) {
							showToast("您还没有订阅任何版块,请添加订阅");
							return;
						}
						//缓存到本地
						String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
						// Written before the dialog is opened, so the next
						// getBoardListDataLocalFirst finds the boards in the file and makes no
						// request.
						FileUtils.WriteObjectFile(path, subscribeData);
						
						// The dialog opens only if a header click asked for it, and the flag is
						// reset so a later answer does not open it again.
						if (isShowDialog) {
							showDialog();
							isShowDialog = false;
						}
					}

				}, true, getUserVisibleHint());
		apiManager.GetMySubscribe();
	}
	
	protected void initUI(View v) {
		ctrlListView = new CtrlListView((XListView) v.findViewById(R.id.lstBBS));
		listData = new ArrayList<Map<String, String>>();
		listAdapter = new BBSIndexListAdapter(getActivity(), listData);
		listAdapter.setSetHot(true);
		ctrlListView.setAdapter(listAdapter);
		// Pull-to-refresh reloads from the first page, while load-more (below) appends the next
		// page.
		ctrlListView.AddEventListener("request_refresh",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						getRemoteData(true);
					}
				});
		
		ctrlListView.AddEventListener("request_loading_more",
				new ICallBack() {
					@Override
					public void CallBackFunction(Object e) {
						getRemoteData(false);
					}
				});
		ctrlListView.setOnItemClickListener(onItemClickListener);
	}

	protected void getRemoteData(boolean start) {
		ctrlListView.setState();
		// Sets isStart, which the callback reads to choose between replacing and appending.
		setStartState(start);
		APIManager apiManager = getAPIManager("get_hot_thread_list_complete",
				new ICallBack<APIManagerEvent<APIResult<List<HotThread>>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<HotThread>>> e) {
						// Pages are kept together, so that onSaveInstanceState saves every row shown.
						if (isStart || hotThreadList == null) {
							// A refresh after three loaded pages leaves only the new first page in
							// the list.
							hotThreadList = e.data.getData();
						} else {
							// With 40 rows loaded, a 20-row page gives 60 rows, all of which
							// fillData then rebuilds.
							hotThreadList.addAll(e.data.getData());
						}
						fillData();
						// Called after fillData, so the refresh or load indicator stops only once
						// the new rows are in the adapter.
						ctrlListView.stopRefreshAndLoad();
					}

				}, false);
		apiManager.GetHotThreadList(getPage());
	}

	protected void fillData() {
		// The rows are rebuilt from every page in hotThreadList.
		listData.clear();
		for (int i = 0; i < hotThreadList.size(); i++) {
			HotThread hotThread = hotThreadList.get(i);
			Map<String, String> mapData = new HashMap<String, String>();
			mapData.put("imgUrl", hotThread.getImageurl());
			mapData.put("from", hotThread.getForumname());
			mapData.put("title", hotThread.getSubject());
			// Only month and day are shown, as in "03-07".
			mapData.put("date",
					TimeUtils.getFormatMSTime(hotThread.getDateline(), "MM-dd"));
			mapData.put("des", hotThread.getDescription());
			mapData.put("comment", String.valueOf(hotThread.getReplies()));
			mapData.put("share", String.valueOf(hotThread.getSharetimes()));
			mapData.put("isFav", String.valueOf(hotThread.getIsfavorite()));
			mapData.put("isRecommend",
					String.valueOf(hotThread.getRecommend()));
			mapData.put("isHot", "-1");
			mapData.put("color", hotThread.getColor());
			mapData.put("tid", hotThread.getTid());
			// Concatenating with an empty string turns the number into text, as String.valueOf
			// does above.
			mapData.put("digest", "" + hotThread.getDigest());
			mapData.put("fmstick", "" + hotThread.getFmstick());
			listData.add(mapData);
		}
		listAdapter.notifyDataSetChanged();
	}

	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A tap at position 0 opens nothing.
			if (position != 0) {
				@SuppressWarnings("unchecked")
				Map<String, String> hotThread = (Map<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), BBSDetailActivity.class);
				intent.putExtra("title", hotThread.get("title"));
				// Both values come from the row map that fillData filled for this position.
				intent.putExtra("tid", hotThread.get("tid"));
				// The activity starts the detail screen, so the host must pass REQUEST_THREAD back
				// to this fragment's onActivityResult.
				getActivity().startActivityForResult(intent, BaseActivity.REQUEST_THREAD);
			}
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The header is configured only when this page becomes visible; listeners are removed
		// first, so repeated visibility changes leave exactly one right-button listener.
		if (isVisibleToUser) {
			setHeader();
			ctrlHeader.setHotThreadMode();
			ctrlHeader.RemoveAllEventListener();
			ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
				
				@Override
				public void CallBackFunction(Object e) {
					onHeaderBtnRightClick();
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BaseActivity.REQUEST_THREAD:
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK from the detail screen reloads from the first page; any other
				// result keeps the current rows.
				getRemoteData(true);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onHeaderBtnRightClick() {
		super.onHeaderBtnRightClick();
		// If checkAndLogin returns false, nothing happens.
		if (baseActivity.checkAndLogin()) {
			if (subscribeData != null && !subscribeData.isEmpty()) {
				showDialog();
			} else {
				// The flag is set before loading, so that a server answer arriving later opens the
				// dialog.
				isShowDialog = true;
				getBoardListDataLocalFirst();
				// The cache file fills the list at once, with no server answer to open the dialog.
				if (subscribeData != null && !subscribeData.isEmpty()) {
					isShowDialog = false;
					showDialog();
				}
			}
		}
	}
	
	private void showDialog(){
		// A new dialog is built on each call from the current subscribeData.
		newBBSByBoardDailog = new NewBBSByBoardDailog(getActivity(), subscribeData);
		newBBSByBoardDailog.ShowDialog();
	}
}
