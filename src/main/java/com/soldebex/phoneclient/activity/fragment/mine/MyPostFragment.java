/*
 * Lists the user's own threads. Each MyPost from the server becomes a map of display strings that
 * MyPostAdapter shows, and tapping a row opens the thread detail screen. onViewCreated builds the
 * adapter over listData, then refills from saved posts or fetches page one. onRefresh fetches page
 * one and onLoadMore a later page, and fillData turns myPostList into rows, clearing the old ones
 * when isStart is set.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.MyPostAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyPost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

public class MyPostFragment extends BaseListFragment {
    // 展示列表
    protected MyPostAdapter listAdapter;
    /**
     * One map per row. The adapter holds this same list, so after initUI it is only cleared or
     * appended to, never replaced.
     */
    protected List<Map<String, String>> listData;
    /**
     * Only the page last received or restored, not every row shown.
     */
    protected List<MyPost> myPostList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetHeader = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before fillData or the callback call notifyDataSetChanged on it.
        initUI(view);
        // A state saved before any answer came holds no posts, so they load again.
        if (savedInstanceState != null && savedInstanceState.getSerializable("listdata") != null) {
            myPostList = (List<MyPost>) savedInstanceState.getSerializable("listdata");
            fillData();
        } else {
            getRemoteData(true);
        }

    }

    /**
     * 初始化元素
     */
    protected void initUI(View v) {
        listData = new ArrayList<Map<String, String>>();
        listAdapter = new MyPostAdapter(getActivity(), listData);
        ctrlListView.setAdapter(listAdapter);
    }

    /**
     * 获取远程资料
     */
    protected void getRemoteData(final boolean start) {
        ctrlListView.setState();
        this.setStartState(start);

        APIManager apiManager = this.getAPIManager("get_my_thread_complete",
            new ICallBack<APIManagerEvent<APIResult<List<MyPost>>>>() {

                @Override
                public void CallBackFunction(final APIManagerEvent<APIResult<List<MyPost>>> event) {
                    // An answer that arrives after the fragment has left its activity is dropped,
                    // so no rows are built.
                    if (MyPostFragment.this.getActivity() != null) {
                        myPostList = event.data.getData();
                        fillData();
                        ctrlListView.stopRefreshAndLoad();
                    }
                }
            }, false);
        apiManager.GetMyThread(this.getPage());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the last page is saved, so after load-more a restored list shows just that page.
        outState.putSerializable("listdata", (Serializable) myPostList);
    }

    /**
     * 获取远程资料以后进行填装
     */
    protected void fillData() {
        // A first-page load drops the old rows and a later page is appended. For example, 20 rows
        // plus a load-more page of 10 give 30, while a refresh that returns 10 leaves 10.
        if (isStart) {
            listData.clear();
        }
        for (int i = 0; i < myPostList.size(); i++) {
            MyPost myPost = myPostList.get(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("tid", myPost.getTid());
            // The timestamp is formatted as year/month/day only, without the time of day.
            map.put("groupTime", TimeUtils.getFormatMSTime(myPost.getDateline(), "yyyy/MM/dd"));// 时间
            map.put("imgUrl", myPost.getImageurl());// 预览图
            map.put("title", myPost.getSubject());// 标题
            map.put("board", myPost.getForumname());// 版块名称
            // Every post row gets the same board type, "1".
            map.put("boardType", "1");
            map.put("comment", String.valueOf(myPost.getReplies()));// 回帖数量
            map.put("money", myPost.getCredits());// 所得澎湖豆
            listData.add(map);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 opens nothing. Any other position is read back from the adapter view as one
        // of the row maps built in fillData.
        if (position != 0) {
            @SuppressWarnings("unchecked")
            Map<String, String> item = (Map<String, String>) adapterView.getItemAtPosition(position);

            Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
            intent.putExtra("tid", item.get("tid"));
            intent.putExtra("title", item.get("title"));
            // Started from the activity, so the result for REQUEST_THREAD reaches the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_THREAD);
        }
    }

    @Override
    public void onRefresh() {
        // The base class handler runs first, then page one is fetched and replaces the rows.
        super.onRefresh();
        getRemoteData(true);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        getRemoteData(false);
    }
}
