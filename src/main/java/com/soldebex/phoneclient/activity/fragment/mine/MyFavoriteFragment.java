/*
 * Hosts two tabs of the user's favorites, threads and records, each a separate list fragment added
 * to the base tab pager with an empty Bundle. Activity results are passed on to the child
 * fragments, which reload their lists when a detail screen returns RESULT_OK.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.base.BaseTabPaperFragment;

public class MyFavoriteFragment extends BaseTabPaperFragment {
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化Tab
        initTabs();

    }

    protected void initTabs() {

        addTabAndFragment("收藏的帖子", MyFavoriteThreadFragment.class, new Bundle());
        addTabAndFragment("收藏的记录", MyFavoriteRecordFragment.class, new Bundle());
        // Notified once after both tabs are added so the pager shows them together.
        adapter.notifyDataSetChanged();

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
        dispatchFragmentResult(requestCode, resultCode, data);
    }
}
