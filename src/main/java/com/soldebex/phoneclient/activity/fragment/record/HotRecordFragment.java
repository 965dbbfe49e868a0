/*
 * Shows a paged list of hot records fetched from the server, sorted by GroupUtils.Order into a
 * HotRecordAdapter. The first page loads when the fragment is created fresh, while a restore
 * reloads the sorted rows saved under "listdata". Pull-to-refresh asks again with start true,
 * which drops the rows held in netRecords, and load-more asks with start false, which appends to
 * them. The header's right button opens CreateRecordActivity once checkAndLogin passes; a
 * successful login comes back through onActivityResult and tries again.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.activity.adapter.HotRecordAdapter;
import com.soldebex.phoneclient.activity.fragment.RecordTabPagerFragment;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GroupUtils;

public class HotRecordFragment extends RecordFragment {

    /**
     * The sorted rows last given to the adapter; null until the first successful response or a
     * restore.
     */
    private List<Comparable> records = null;
    private List<Record> hotRecords = new ArrayList<>();

    private HotRecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetHeader = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HotRecordAdapter(getActivity());
        setListAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the flag that the container fragments read through isIsShowLogin before calling
        // checkAndLogin.
        RecordTabPagerFragment.setIsShowLogin(true);
        if (savedInstanceState == null) {
            getRemoteData(true);
        } else {
            records = (List<Comparable>) savedInstanceState.getSerializable("listdata");
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void getRemoteData(final boolean start) {
        ctrlListView.setState();
        setStartState(start);
        APIManager apiManager = getAPIManager("get_hot_recode_complete", new ICallBack<APIManagerEvent<APIResult<List<Record>>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<List<Record>>> e) {
                hotRecords = e.data.getData();
                // A null payload keeps the current rows and only ends the refresh and load
                // indicators.
                if (hotRecords == null) {
                    ctrlListView.stopRefreshAndLoad();
                    return;
                }
                //如果是刷新，清除所有数据
                if (start) {
                    // netRecords accumulates pages; a refresh starts it over from this response.
                    netRecords.clear();
                }
                netRecords.addAll(hotRecords);
                // The whole accumulated list is sorted again on every page, not just the new rows:
                // a refresh of 10 rows followed by a load-more of 10 sorts all 20.
                records = GroupUtils.Order((List<Comparable>) (List) netRecords);
                adapter.setRecords(records);
                ctrlListView.stopRefreshAndLoad();
            }
        }, false);
        // The page number comes from getPage(), after setStartState has been given start.
        apiManager.GetHotRecode(getPage());
    }

    @Override
    protected void onHeaderBtnRightClick() {
        super.onHeaderBtnRightClick();
        gotoCreateRecord();
    }

    private void gotoCreateRecord() {
        // checkAndLogin receives REQUEST_LOGIN_FOR_CREAT_RECORD, the code onActivityResult
        // watches, which calls this method again on RESULT_OK. No friend extra is added here.
        if (checkAndLogin(BaseActivity.REQUEST_LOGIN_FOR_CREAT_RECORD)) {
            Intent intent = new Intent(getActivity(), CreateRecordActivity.class);
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CREATE_RECODE);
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // No login check is made here, unlike the container pages.
        if (isVisibleToUser) {
            setHeader();
            ctrlHeader.setRecordHotMode();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State saved before any data has arrived stores null, and a restore then gives null to
        // the adapter.
        outState.putSerializable("listdata", (Serializable) records);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login-for-create result is handled; other codes reach only the superclass.
        switch (requestCode) {
            case BaseActivity.REQUEST_LOGIN_FOR_CREAT_RECORD:
                if (resultCode == Activity.RESULT_OK) {
                    gotoCreateRecord();
                }
                break;
        }
    }
}
