/*
 * Hosts three tabs in the base tab pager: the user's posts, replies and information, each backed
 * by its own fragment class with an empty Bundle. initTabs adds the tabs, notifies the pager
 * adapter, then selects the tab named by the host intent's "tab" extra. Activity results arriving
 * here are passed on to the child fragments through dispatchFragmentResult.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseTabPaperFragment;

public class ContainerMyPostReplyNoteFragment extends BaseTabPaperFragment {

    protected int initIndex;
    
    public void setInitIndex(int index) {
        initIndex = index;
    }

    /**
     * <br/>功能简述:初始化界面
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        
        // 初始化Tab
        initTabs(view);

    }
    
    /**
     * <br/>功能简述:初始化界面Tab
     */
    protected void initTabs(View view) {

        isStartedTab = false;
        // Tabs appear in the order they are added, so the "tab" extra counts from 0 for posts, 1
        // for replies and 2 for information.
        addTabAndFragment(getActivity().getResources().getString(R.string.Header_Title_Mine_Post), MyPostFragment.class, new Bundle());
        addTabAndFragment(getActivity().getResources().getString(R.string.Header_Title_Mine_Reply), MyReplyFragment.class, new Bundle());
        addTabAndFragment(getActivity().getResources().getString(R.string.Header_Title_Mine_Information), MyNoteFragment.class, new Bundle());

        // Notified once after all three tabs are added, so the pager picks them up together.
        adapter.notifyDataSetChanged();

        // A missing extra gives 0, the posts tab; an extra of 2 opens information.
        final int tabIndex = getActivity().getIntent().getIntExtra("tab", 0);
        // Posted to the UI queue, so the selection runs after the current callback returns and the
        // adapter change has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                setCurrentPage(tabIndex);
            }
        });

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
        // Forwarded after the base handling so each child can react to results of screens it
        // started.
        dispatchFragmentResult(requestCode, resultCode, data);
    }
}
