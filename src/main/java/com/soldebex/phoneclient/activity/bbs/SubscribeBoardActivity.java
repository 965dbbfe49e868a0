/*
 * Shows the user's board subscriptions in an editable list. initUI builds the header and binds the
 * adapter to an empty listData, then requests all subscriptions. The response callback rebuilds
 * listData in place and refreshes the adapter. When the adapter reports a cancel, the activity
 * marks the result OK, deletes the user's cached board file and fetches the list again. Leaving
 * through the header back button also returns RESULT_OK.
 */
package com.soldebex.phoneclient.activity.bbs;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.SubscribeBoardListAdapter;
import com.soldebex.phoneclient.activity.fragment.bbs.BBSIndexListFragment;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.AllSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;

public class SubscribeBoardActivity extends BaseActivity {
    private ListView lv;
    private List<AllSubscribe> subscribeData;

    /**
     * The same list object handed to the adapter; fillData clears and refills it rather than
     * replacing it, so the adapter sees the changes.
     */
    private List<Map<String, String>> listData;

    private SubscribeBoardListAdapter editAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_board);


        initUI();
    }

    /************************************事件监听器***************************************/
    /**
     * BACK按钮事件监听器
     */
    protected ICallBack onHeaderBackClick = new ICallBack() {
        // Returns RESULT_OK whether or not anything changed, and clears the BBSIndexListFragment
        // flag before finishing.
        @Override
        public void CallBackFunction(Object event) {
            setResult(RESULT_OK);
            BBSIndexListFragment.setIsFromInstance(false);
            finish();
        }
    };

    /************************************辅助方法***************************************/
    /**
     * 初始化UI
     *
     */
    public void initUI() {
        // 初始化HEADER
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setEditBoardMode();
        ctrlHeader.AddEventListener("header_btn_back_click", this.onHeaderBackClick);

        lv = (ListView) findViewById(R.id.edit_subscribe_list);

        // The adapter must exist before the request is sent, because the response callback fills
        // listData and notifies editAdapter.
        setListAdapter();
        getBoardListData();
    }

    /**
     * 初始化板块编辑LIST
     *
     */
    public void setListAdapter() {
        listData = new ArrayList<Map<String, String>>();
        editAdapter = new SubscribeBoardListAdapter(this, listData);
        // After a cancel, the result is marked OK so the caller reloads, the cached board file is
        // removed and the list is fetched again.
        editAdapter.setOnCancelClick(new SubscribeBoardListAdapter.OnCancelClick() {
            @Override
            public void callback() {
                setResult(RESULT_OK);
                deleteBoardListData();
                getBoardListData();
            }
        });

        lv.setAdapter(editAdapter);
    }


    /**
     * 获取论坛板块订阅信息
     *
     */
    protected void getBoardListData() {
        APIManager apiManager = getAPIManager("get_all_subscribe_complete", new ICallBack<APIManagerEvent<APIResult<List<AllSubscribe>>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<List<AllSubscribe>>> evt) {
                        subscribeData = evt.data.getData();

                        // A null or empty response returns early, leaving whatever rows were shown
                        // before.
                        if (subscribeData == null || subscribeData.isEmpty()) return;

                        fillData();
                    }
                }
        );
        apiManager.GetAllSubscribe();
    }

    /**
     * 填充数据
     *
     */

    protected void fillData() {

        // Cleared first so a reload after a cancel does not duplicate rows.
        listData.clear();
        for (int i = 0; i < subscribeData.size(); i++) {
            Map<String, String> mapData = new HashMap<String, String>();

            // Each AllSubscribe becomes one map with the string keys name, desc, id, idtype,
            // status and color.
            mapData.put("name", subscribeData.get(i).getName());
            mapData.put("desc", subscribeData.get(i).getDesc());
            mapData.put("id", subscribeData.get(i).getId());
            mapData.put("idtype", subscribeData.get(i).getIdtype());
            mapData.put("status", subscribeData.get(i).getStatus());
            mapData.put("color", subscribeData.get(i).getColor());
            listData.add(mapData);
        }

        editAdapter.notifyDataSetChanged();

    }

    /**
     * Deletes the per-user cache built as the data cache dir followed directly by the username and
     * ".boardinfo" (user "demo" gives cacheDir + "demo.boardinfo"); nothing happens when no user
     * is logged in.
     */
    private void deleteBoardListData() {
        if (UserHelper.isLogin()) {
            String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
            FileUtils.DeleteFile(path);
        }
    }
}
