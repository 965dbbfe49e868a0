/*
 * Shows a "metal" tab fragment below a header bar whose back button closes the screen. initUI()
 * sets the header mode, wires the back callback and puts a new MyMetalTabFragment into the
 * fragment container.
 */
package com.soldebex.phoneclient.activity.mine;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.mine.MyMetalTabFragment;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class MyMetalActivity extends BaseActivity {
    protected CtrlHeader ctrlHeader;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_metal);
        this.initUI();
    }
    protected void initUI() {
        this.ctrlHeader = new CtrlHeader((RelativeLayout) this.findViewById(R.id.headerContainer));
        this.ctrlHeader.setMetalMode();
        this.ctrlHeader.AddEventListener("header_btn_back_click", this.onHeaderBackClick);

        // replace() removes whatever fragment is already in layout_fragment, including one
        // restored after recreation, and puts in a new one.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment,new MyMetalTabFragment()).commit();
    }

    /**
     * Field initializers run during construction, before onCreate, so this callback is non-null
     * when initUI() registers it.
     */
    protected ICallBack onHeaderBackClick = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            MyMetalActivity.this.finish();
        }
    };


}
