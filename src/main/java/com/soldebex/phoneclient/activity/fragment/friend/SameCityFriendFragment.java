/*
 * Shows a paged list of same-city friends fetched through APIManager, opens a friend's home page
 * when a row is tapped, and opens friend search from the header. getRemoteData records the start
 * state, registers a callback and then requests the page given by getPage(). The callback replaces
 * list with the returned page, hands it to the adapter along with the same start flag, and stops
 * the list's refresh and load indicators. The static isStatueChanged flag is shared by every
 * instance and can be set from anywhere through setIsStatueChanged; while it is set, the tab
 * reloads from the start the next time it becomes visible.
 */
package com.soldebex.phoneclient.activity.fragment.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.SamecityFriendAdapter;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.activity.friend.SearchFriendActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.FollowData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;

/**
 * <br/>功能简述:同城朋友界面
 */
public class SameCityFriendFragment extends BaseFriendFragment {
    //状态发生改变
	protected static boolean isStatueChanged = false;

	/**
     * <br/>功能简述: 是否设置状态的改变
     * @param changed
     */
	public static void setIsStatueChanged(boolean changed) {
		// Static, so any caller can mark the data stale without holding this fragment;
		// setUserVisibleHint reads it and the API callback clears it.
		isStatueChanged = changed;
	}

	/**
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so this value overrides whatever the base onCreate may
		// have set.
		isSetHeader = false;
	}

	/**
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Built here, once the view exists, and bound to this fragment and to the list field
        // inherited from the base fragment.
        adapter = new SamecityFriendAdapter(getActivity(), this, list);
        setListAdapter(adapter);
	}

	/**
     * <br/>功能简述: 列表点击事件 点击右边的箭头 
     * @param parent
     * @param view
     * @param position
     * @param id
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Position 0 is excluded, so only rows from 1 upward open a home page; the item is
		// whatever the adapter reports at that position.
		if (position != 0) {
            FollowData item = (FollowData) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					FriendHomePageActivity.class);
            // The uid is passed as a String even though getUid() is converted with String.valueOf.
            intent.putExtra("uid", String.valueOf(item.getUid()));
            intent.putExtra("username", item.getUsername());
			// Started from the host activity, so the result for REQUEST_FRIEND_HOME_PAGE is
			// delivered to that activity's onActivityResult.
			getActivity().startActivityForResult(intent, BaseActivity.REQUEST_FRIEND_HOME_PAGE);
		} 
	}

	/**
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onSaveInstanceState(android.os.Bundle)
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast succeeds only when the current list implementation is Serializable; the
		// ArrayList created in the callback is.
		outState.putSerializable("listdata", (Serializable) list);
	}

	/**
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onHeaderBtnRightSecondlyClick()
     */
	@Override
	protected void onHeaderBtnRightSecondlyClick() {
		super.onHeaderBtnRightSecondlyClick();

		Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
		startActivity(intent);
	}

	/**
     * <br/>功能简述: 头部左边按钮
     * @see com.soldebex.phoneclient.activity.fragment.friend.BaseFriendFragment#onHeaderBtnBackClick()
     */
	@Override
	protected void onHeaderBtnBackClick() {
		super.onHeaderBtnBackClick();

		// The back button closes the whole host activity, not just this fragment.
		getActivity().finish();
	}

	/**
     * <br/>功能简述: 页面可见时候刷新数据
     * @param isVisibleToUser
     * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
     */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
       
        // Reloads only when the tab becomes visible and the flag is set. The hint can arrive
        // before the views and adapter exist; if getRemoteData then hits a null field, the
        // NullPointerException is swallowed, the request is skipped, and the flag stays set for
        // the next time.
        if(isVisibleToUser && isStatueChanged)
        {
            try {
            	getRemoteData(true);
			}
            catch (NullPointerException e) {
			}
          
        }
	}
	
	/**
     * <br/>功能简述: 获取远程数据
     * @param start
     */
	@Override
	protected void getRemoteData(final boolean start) {
		// When start is true, this reloads from the start and replaces the rows. When it is
		// false, it loads the next page, and the adapter receives the same flag.
		ctrlListView.setState();
		// Called before the request is built, so the base-class state for this call is in place
		// when getPage() is read.
		setStartState(start);
		APIManager apiManager = getAPIManager("get_samecity_friend_complete",
				new ICallBack<APIManagerEvent<APIResult<List<FollowData>>>>() {

					@Override
                    public void CallBackFunction(
                            APIManagerEvent<APIResult<List<FollowData>>> e) {
                        // While list is null the answer is ignored entirely: the indicators keep
                        // running and the flag stays set.
                        if (list != null) {
                            // The field is replaced, not appended to; the adapter decides from
                            // start whether to merge. For example, a load-more answer of 20 rows
                            // makes list those 20 rows and calls refreshListData(list, false).
                            list = e.data.getData();

                            if (list != null) {
                                adapter.refreshListData(list, start);
                                adapter.notifyDataSetChanged();

                            } else {
                                // A null page of data empties the adapter instead of keeping the
                                // old rows, and the list, so that later answers are still read.
                                adapter.dataClear();
                                list = new ArrayList<FollowData>();
                            }

                            ctrlListView.stopRefreshAndLoad();
                            // The flag is cleared only after an answer has been handled, so a
                            // visible-time reload repeats until one succeeds.
                            isStatueChanged = false;
                        }
                    }

				}, false);
		// The request goes out after the callback is registered, so the answer cannot arrive
		// before it has a handler.
		apiManager.GetSameCityFriend(getPage());
	}
	
	@Override
    public void onRefresh() {
		// Pull-to-refresh reloads from the start.
		getRemoteData(true);
	}

	@Override
    public void onLoadMore() {
	    // Load-more asks for the next page and leaves the existing rows to the adapter.
	    getRemoteData(false);	
	}
}
