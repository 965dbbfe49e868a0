/*
 * Lists the user's replies. Each MyReply from the server becomes a map of display strings for
 * MyReplyAdapter, and tapping a row opens the thread detail screen with the row's ids.
 * onViewCreated builds the adapter, then refills from saved replies or fetches the first page.
 * onRefresh fetches page one and onLoadMore a later page. replyData holds the last page received,
 * while listData collects every row shown.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.MyReplyAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

public class MyReplyFragment extends BaseListFragment {
    // 展示列表
    private MyReplyAdapter listAdapter;
    private List<Map<String, String>> listData;
    /**
     * Holds only the last received or restored page; this page is what onSaveInstanceState keeps.
     */
    private List<MyReply> replyData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetHeader = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        // A state saved before any answer came holds no replies, so they load again.
        if (savedInstanceState != null && savedInstanceState.getSerializable("listdata") != null) {
            replyData = (List<MyReply>) savedInstanceState.getSerializable("listdata");
            fillData();
        } else {
            getMyReplyData(true);
            // setState is called here, after the first request is sent. getMyReplyData does not
            // call it, so refresh and load-more requests run without it.
            ctrlListView.setState();
        }
    }

    /**
     * 初始化元素
     */
    public void initUI(View v) {
        listData = new ArrayList<Map<String, String>>();
        listAdapter = new MyReplyAdapter(getActivity(), listData);
        ctrlListView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps at position 0 are ignored; other positions give back the row maps built in
        // fillData.
        if (position != 0) {
            @SuppressWarnings("unchecked")
            Map<String, String> item = (Map<String, String>) adapterView.getItemAtPosition(position);

            Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
            intent.putExtra("tid", item.get("tid"));
            intent.putExtra("title", item.get("title"));
            // Unlike the post list, the reply's pid goes along with tid and title, and the screen
            // is started without asking for a result.
            intent.putExtra("pid", item.get("pid"));
            startActivity(intent);
        }
    }

    /**
     * 获取远程资料
     */
    protected void getMyReplyData(final boolean start) {
        setStartState(start);

        APIManager apiManager = getAPIManager("get_my_reply_complete",
            new ICallBack<APIManagerEvent<APIResult<List<MyReply>>>>() {

                @Override
                public void CallBackFunction(final APIManagerEvent<APIResult<List<MyReply>>> evt) {
                    // The answer replaces replyData, and fillData turns it into rows.
                    replyData = evt.data.getData();
                    fillData();
                    ctrlListView.stopRefreshAndLoad();
                }
            }, false);
        apiManager.GetMyReply(getPage());
    }

    /**
     * 数据集合填装
     */
    protected void fillData() {
        // A first-page load clears the old rows and a later page is appended, so 15 rows plus a
        // page of 10 give 25.
        if (isStart) {
            listData.clear();
        }
        for (int i = 0; i < replyData.size(); i++) {
            Map<String, String> dataMap = new HashMap<String, String>();
            // Formatted as year/month/day only, without the time of day.
            dataMap.put("dateline", TimeUtils.getFormatMSTime(replyData.get(i).getDateline(),
                "yyyy/MM/dd"));
            dataMap.put("title", replyData.get(i).getSubject());
            dataMap.put("board", replyData.get(i).getForumname());
            dataMap.put("someone", replyData.get(i).getToposition());
            dataMap.put("replyTxt", replyData.get(i).getDescription());
            dataMap.put("up", replyData.get(i).getRecommend_add());
            dataMap.put("down", replyData.get(i).getRecommend_sub());
            dataMap.put("tid", replyData.get(i).getTid());
            dataMap.put("pid", replyData.get(i).getPid());
            listData.add(dataMap);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        getMyReplyData(true);
    }

    @Override
    public void onLoadMore() {
        getMyReplyData(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After load-more this saves only the last page, so a restored list shows those replies
        // alone.
        outState.putSerializable("listdata", (Serializable) replyData);
    }
}
