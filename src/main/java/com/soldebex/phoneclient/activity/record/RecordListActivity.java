/*
 * Shows a list of records handed over in the launching Intent and opens a tapped record in
 * WebRecordActivity. onCreate reads the "data", "friend" and "title" extras first, then initUI
 * builds the header and list, and setAdapterList binds data to it; the list view must be looked up
 * before the adapter is set. Each item's map supplies the detail screen's extras, and friend is
 * forwarded unchanged.
 */
package com.soldebex.phoneclient.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.RecordListAdapter;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import java.util.ArrayList;
import java.util.Map;

import org.obvazo.event.ICallBack;

public class RecordListActivity extends BaseActivity {

    private ListView lv;
    /**
     * Each map must hold "subject", "blogid", "uid" and "shareurl"; blogid and uid must parse as
     * integers, or Integer.valueOf throws NumberFormatException on tap.
     */
    private ArrayList<Map<String,String>> data;
    /**
     * Record type code from the caller, 0 when absent; only passed on to WebRecordActivity.
     */
    private int friend;
    private RecordListAdapter adapterData;
    private String strTitle = "当天记录";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        Intent intent = getIntent();
        data = (ArrayList<Map<String, String>>) intent.getSerializableExtra("data");
        friend = intent.getIntExtra("friend", 0);
        strTitle = intent.getStringExtra("title");
        initUI();
        setAdapterList();

    }

    private void initUI(){
        CtrlHeader ctrlHead = new CtrlHeader((RelativeLayout)findViewById(R.id.headerContainer));
        ctrlHead.setDayRecordMode(strTitle);
        ctrlHead.AddEventListener("header_btn_back_click", onHeaderBackBtnClick);
        lv = (ListView)findViewById(R.id.lvRecordList);
        lv.setOnItemClickListener(onViewItemClick);
    }

    private void setAdapterList(){
        adapterData = new RecordListAdapter(this, data);
        lv.setAdapter(adapterData);
    }

    private AdapterView.OnItemClickListener onViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes data directly; this holds because the adapter is built over this
            // same list.
            Map<String, String> dataItem = data.get(position);
            Intent intent = new Intent(RecordListActivity.this, WebRecordActivity.class);
            intent.putExtra("subject", dataItem.get("subject"));
            // Integer.valueOf is unboxed into an int extra, so the receiver reads it with
            // getIntExtra.
            intent.putExtra("blogid", Integer.valueOf(dataItem.get("blogid")));
            intent.putExtra("uid", Integer.valueOf(dataItem.get("uid")));
            intent.putExtra("shareurl", dataItem.get("shareurl"));
            intent.putExtra("friend", friend);
            startActivity(intent);

        }
    };

    private ICallBack onHeaderBackBtnClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            finish();
        }
    };
}
