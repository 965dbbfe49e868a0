/*
 * Shows the agreement layout with a header whose back button finishes the screen. It is opened
 * from the registration form and returns no result.
 */
package com.soldebex.phoneclient.activity.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initUI();
    }

    private void initUI() {
        CtrlHeader ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        ctrlHeader.setProtocolMode();
        ctrlHeader.AddEventListener("header_btn_back_click", onHeaderBackClick);
    }

    /**
     * Registered in initUI as the header's back-button listener.
     */
    ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object o) {
            ProtocolActivity.this.finish();
        }
    };
}
