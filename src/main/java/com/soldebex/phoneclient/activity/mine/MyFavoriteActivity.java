/*
 * Hosts a favorites fragment below a header bar whose back button closes the screen. On a fresh
 * start onCreate adds the fragment and then builds the header in initView(). getCtrlHeader() hands
 * that header out under the IHeaderActivity contract. Activity results are passed on to
 * BaseActivity's dispatchFragmentResult.
 */
package com.soldebex.phoneclient.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.mine.MyFavoriteFragment;
import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class MyFavoriteActivity extends BaseActivity implements IHeaderActivity {
    /**
     * Stays null until initView() runs, so getCtrlHeader() returns null before that point.
     */
    public CtrlHeader ctrlHeader;
    /**
     * Both fragment fields are set only by setFragment(), so they stay null in a recreated
     * activity.
     */
    private FragmentManager manager;
    private MyFavoriteFragment myFavoriteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exist_friend);
        // The fragment is added before initView() runs. This works because commit() only schedules
        // the transaction, so ctrlHeader is set by the time the fragment attaches. A recreated
        // activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            setFragment();
        }
        initView();

    }

    @Override
    public CtrlHeader getCtrlHeader() {
        return this.ctrlHeader;
    }

    private void initView() {
        ctrlHeader=new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
        // setMyFavoriteMode() must run on the header before the back listener is attached and
        // before any fragment reads the header.
        ctrlHeader.setMyFavoriteMode();
        ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                finish();
            }
        });
    }
    private void setFragment(){
        manager=getSupportFragmentManager();
        myFavoriteFragment=new MyFavoriteFragment();
        manager.beginTransaction().add(R.id.layout_fragment,myFavoriteFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started by the hosted fragment come back here first; without
        // this forwarding the fragment would not get them.
        dispatchFragmentResult(requestCode,resultCode,data);
    }
}
