/*
 * Hosts a container fragment for the user's posts and replies under a header bar. The starting tab
 * comes from the launching intent's "tab" extra and is given to the fragment before it is added.
 * On recreation the restored fragment is kept and no new one is added. Activity results go on to
 * the fragments, and getCtrlHeader() exposes the header for IHeaderActivity.
 */
package com.soldebex.phoneclient.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.mine.ContainerMyPostReplyNoteFragment;
import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class MyPostReplyNoteActivity extends BaseActivity implements IHeaderActivity {
    /**
     * Index of the tab to open first; 0 when the launching intent has no "tab" extra.
     */
    protected int tabIndex = 0;
    protected CtrlHeader ctrlHeader;
    protected FragmentManager fragmentManager;
    /**
     * Set only on a fresh start, so it stays null when the activity is recreated.
     */
    protected ContainerMyPostReplyNoteFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_post_reply_note);
        this.tabIndex = this.getIntent().getIntExtra("tab", 0);
        // The header is built before the fragment transaction, so it exists by the time the
        // fragment attaches and asks for it.
        this.initUI();
        // Assigned before the early return so the manager is available on both paths.
        this.fragmentManager = this.getSupportFragmentManager();
        // A recreated activity gets its container fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        this.fragment = new ContainerMyPostReplyNoteFragment();
        // The initial index must be set before the commit so the fragment has it when its views
        // are created.
        this.fragment.setInitIndex(this.tabIndex);
        transaction.add(R.id.container, this.fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the container fragment and its children receive results from activities
        // they started.
        this.dispatchFragmentResult(requestCode, resultCode, data);
    }

    protected void initUI() {
        this.ctrlHeader = new CtrlHeader((RelativeLayout) this.findViewById(R.id.headerContainer));
        this.ctrlHeader.setPostReplyNoteMode();
        this.ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                MyPostReplyNoteActivity.this.finish();
            }
        });
    }

    @Override
    public CtrlHeader getCtrlHeader() {
        return this.ctrlHeader;
    }

}
