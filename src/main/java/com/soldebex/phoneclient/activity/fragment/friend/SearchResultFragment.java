/*
 * Lists users matching a keyword and opens a tapped user's home page. The keyword, and optionally
 * a starting list, are set from outside through setSearchKeyword and setListData; both must be set
 * before onActivityCreated, which builds the adapter around the list and runs the first search.
 * The adapter can ask for a reload through fragmentCallBack, and pull-to-refresh and load-more map
 * to start true and false.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soldebex.phoneclient.activity.adapter.SearchFriendAdapter;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;

public class SearchResultFragment extends BaseListFragment {
	private APIManager apiManager;
	private SearchFriendAdapter adapter;
	private String searchKeyword;
	private List<FollowData> list = new ArrayList<FollowData>();

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}
	
	/**
	 * Only changes what the adapter is given if called before onActivityCreated, because that is
	 * when the reference is handed over.
	 */
	public void setListData(List<FollowData> list) {
		this.list = list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isSetHeader = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		// Position 0 does not open a page; only rows from 1 upward do.
		if (position != 0) {
			// 这里显示每个跟着点击的跳转到相应详情页面中
			FollowData model = (FollowData) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), FriendHomePageActivity.class);
			intent.putExtra("uid", String.valueOf(model.getUid()));
			intent.putExtra("username", model.getUsername());
			getActivity().startActivityForResult(intent, BaseActivity.REQUEST_FRIEND_HOME_PAGE);
		}
		
	}

	/**
	 * Lets the adapter ask for a reload. The Boolean is passed through as start.
	 */
	private ICallBack<Boolean> fragmentCallBack = new ICallBack<Boolean>() {
		@Override
		public void CallBackFunction(Boolean e) {
			// The Boolean is unboxed when passed, so a null value throws a NullPointerException.
			getRomateData(e);
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SearchFriendAdapter(getActivity(), fragmentCallBack, list);
		this.setListAdapter(adapter);
		getRomateData(true);
	}
	
	private void getRomateData(final boolean start) {
		ctrlListView.setState();
		setStartState(start);
		apiManager = this.getAPIManager("search_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FollowData>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<FollowData>>> e) {
						// A null page only stops the indicators; the rows already shown stay as
						// they are.
						if (e.data.getData() == null) {
							ctrlListView.stopRefreshAndLoad();
						} else {
							// On a fresh search the fragment's own list is emptied first, then the
							// page goes to the adapter with the start flag.
							if (start) {
								list.clear();
							}
							adapter.refreshListData(e.data.getData(), start);
							adapter.notifyDataSetChanged();
							ctrlListView.stopRefreshAndLoad();
						}
					}

				}, false);
		// The keyword is sent as it stands, even when setSearchKeyword was never called and it is
		// null.
		apiManager.Search(searchKeyword, getPage());
	}

	@Override
	protected void setListAdapter(BaseAdapter adapter) {
		super.setListAdapter(adapter);
	}
	
	@Override
	public void onRefresh() {
		getRomateData(true);
	}

	@Override
	public void onLoadMore() {
		getRomateData(false);
		
	}

}
