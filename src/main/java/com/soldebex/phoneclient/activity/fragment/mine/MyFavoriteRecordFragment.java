/*
 * Lists the user's favorite records (type "blog") page by page. getRemoteData records the start
 * state and asks APIManager for a page; the callback keeps the page in modelData, fillData turns
 * each item into a map of strings in data, and the adapter, which holds that same data list, is
 * notified. Tapping a row opens WebRecordActivity with that record's details, and a RESULT_OK for
 * REQUEST_READ_RECODE reloads from the start.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.soldebex.phoneclient.activity.adapter.MyFavoriteListAdapter;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MyFavoriteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.TimeUtils;

public class MyFavoriteRecordFragment extends BaseListFragment {
    
    /**
     * Filled in place and never replaced after setAdapterList, so the adapter always reads the
     * current rows.
     */
    private List<Map<String, String>> data;
    
    private final String SEND_TYPE = "blog";
    
    private List<MyFavoriteList> modelData;
    
    private MyFavoriteListAdapter adapter;

    /**
     * <br/>功能简述:点击事件
     * @param adapterView 
     * @param view 
     * @param position 
     * @param id 
     * @see com.soldebex.phoneclient.base.BaseListFragment#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void 
    onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Row positions are offset by one from data: position 1 maps to index 0, and position 0
        // would give index -1 and throw IndexOutOfBoundsException.
        Map<String, String> dataItem = data.get(position - 1);
        Intent intent = new Intent(getActivity(), WebRecordActivity.class);
        intent.putExtra("isfromfavorite", true);
        intent.putExtra("subject", dataItem.get("title"));
        // Converted with Integer.valueOf and sent as Integer extras, so id and spaceuid must be
        // numeric strings or a NumberFormatException is thrown.
        intent.putExtra("blogid", Integer.valueOf(dataItem.get("id")));
        intent.putExtra("uid", Integer.valueOf(dataItem.get("spaceuid")));
        intent.putExtra("shareurl", dataItem.get("shareurl"));
        // Always 1, since every row here comes from the favorites list.
        intent.putExtra("isfavorite", 1);
        // REQUEST_READ_RECODE must match the case in onActivityResult, or the reload on return
        // does not happen.
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_READ_RECODE);
    }

    /**
     * <br/>功能简述:头部设置
     * @param savedInstanceState
     * @see com.soldebex.phoneclient.base.BaseListFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it overrides any value the base onCreate may have set.
        isSetHeader = false;
    }

    /**
     * <br/>功能简述:初始化界面
     * @param view
     * @param savedInstanceState
     * @see com.soldebex.phoneclient.base.BaseListFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The adapter and data are created before the first request, so the callback always has
        // both to write to.
        setAdapterList();
        getRemoteData(true);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case BaseActivity.REQUEST_READ_RECODE:
            // Only RESULT_OK triggers a reload; a cancelled record screen leaves the list as it
            // is.
            if (resultCode == Activity.RESULT_OK) {
                getRemoteData(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        getRemoteData(true);
    }

    @Override
    public void onLoadMore() {
        getRemoteData(false);  
    }

    /**
     * <br/>功能简述:加载适配器
     */
    private void setAdapterList() {
        
        data = new ArrayList<Map<String, String>>();
        adapter = new MyFavoriteListAdapter(getActivity(), data);
        // The adapter is set on ctrlListView directly, bound to the data list that fillData later
        // changes.
        ctrlListView.setAdapter(adapter);
    }
    
    /**
     * <br/>功能简述:获取远程数据
     * @param start
     */
    private void getRemoteData(boolean start) {
        
        setStartState(start);
        // A new APIManager is created for each load, each with its own callback.
        APIManager apiManager = new APIManager("get_my_favorite_complete",
                new ICallBack<APIManagerEvent<APIResult<List<MyFavoriteList>>>>() {
                    
            @Override
            public void CallBackFunction(
                        APIManagerEvent<APIResult<List<MyFavoriteList>>> e) {

                    modelData = e.data.getData();
                    fillData();
                    ctrlListView.stopRefreshAndLoad();
            }
        });
        // SEND_TYPE limits the answer to records; the page number comes from the base class after
        // setStartState.
        apiManager.GetMyFavorite(SEND_TYPE, getPage());
    }
    
    /**
     * <br/>功能简述:填充数据
     */
    private void fillData() {
        
        // isStart is read when the answer arrives, not when the request was sent. On a reload, 10
        // rows shown plus a 10-row answer leave 10 rows; on load-more they leave 20.
        if (isStart) {
            
            data.clear();
        }
        for (int i = 0; i < modelData.size(); i++) {
            
            Map<String, String> mapData = new HashMap<String, String>();
            // The dateline string is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException; the result is shown as yyyy/MM/dd.
            mapData.put("date", TimeUtils.getFormatMSTime(
                    Long.valueOf(modelData.get(i).getDateline()), "yyyy/MM/dd"));
            mapData.put("id", modelData.get(i).getId());
            mapData.put("favid", modelData.get(i).getFavid());
            mapData.put("idType", modelData.get(i).getIdtype());
            mapData.put("spaceuid", modelData.get(i).getSpaceuid());
            mapData.put("title", modelData.get(i).getTitle());
            // onItemClick reads title, id, spaceuid and shareurl from these keys, so renaming one
            // breaks the row tap.
            mapData.put("shareurl", modelData.get(i).getShareurl());
            data.add(mapData);
        }
        // One notify after the whole page is added, rather than one per row.
        adapter.notifyDataSetChanged();
    }
}
