/*
 * Shows two tabs, the accounts a user follows and that user's followers, in the base tab pager.
 * The tab titles depend on whether the uid held by the host ExistFriendActivity equals the
 * logged-in user's uid, so the host must be that activity. The starting tab comes from the
 * intent's "tab" extra, and activity results are passed on to the child fragments.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.activity.fragment.friend.MyFollowFragment;
import com.soldebex.phoneclient.activity.fragment.friend.MyFollowerFragment;
import com.soldebex.phoneclient.activity.friend.ExistFriendActivity;
import com.soldebex.phoneclient.base.BaseTabPaperFragment;
import com.soldebex.phoneclient.helper.UserHelper;

public class FollowAndFollowerFragment extends BaseTabPaperFragment {
    
    /**
     * <br/>功能简述:初始化界面
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        
        // 初始化Tab
        initTabs();

    }

    /**
     * Titles chosen in initTabs; they differ only in wording, not in the fragments used.
     */
    protected String tabFollow, tabFollower;
    
    /**
     * <br/>功能简述:初始化界面Tab
     */
    protected void initTabs() {

        isStartedTab = false;
        // Equal uids give the first-person titles; any other uid, including another user's, gives
        // the third-person ones. The two fragment classes are the same in both cases.
        if (UserHelper.getProfile().getUid().equals(
                ((ExistFriendActivity) getActivity()).getUid()))
        {
            tabFollow = "我的关注";
            tabFollower = "我的粉丝";
        }
        else
        {
            tabFollow = "ta的关注";
            tabFollower = "ta的粉丝";
        }
        addTabAndFragment(tabFollow, MyFollowFragment.class, new Bundle());
        addTabAndFragment(tabFollower, MyFollowerFragment.class, new Bundle());

        // Notified after both tabs are added so the pager sees them together.
        adapter.notifyDataSetChanged();

        // 0, the default when the extra is missing, selects the follows tab and 1 selects
        // followers.
        setShowPosition(getActivity().getIntent().getIntExtra("tab", 0));
    }
    
    /**
     * <br/>功能简述: 收到内部fragment回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the child lists so they can react to screens they started.
        dispatchFragmentResult(requestCode, resultCode, data);
    }
}
