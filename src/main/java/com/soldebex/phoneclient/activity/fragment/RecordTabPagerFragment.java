/*
 * Sets up a three-tab pager of record lists (public, private and square) on top of the base tab
 * fragment. It opens on the square tab when no user is logged in and on the public tab otherwise.
 * When a record create, edit, read or calendar-create screen returns, it switches to the tab that
 * matches the returned "friend" value. A static flag, reset in onCreate and reached through static
 * accessors, is shared by every instance.
 */
package com.soldebex.phoneclient.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.activity.fragment.record.ContainerPrivateFragment;
import com.soldebex.phoneclient.activity.fragment.record.ContainerPublicFragment;
import com.soldebex.phoneclient.activity.fragment.record.HotRecordFragment;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseTabPaperFragment;
import com.soldebex.phoneclient.helper.UserHelper;

/**
 * <p>
 * 类名:RecordTabPagerFragment <br>
 * 描述: 日志专栏<br>
 */
public class RecordTabPagerFragment extends BaseTabPaperFragment
{
    /**
     * Static, so one value is shared by all instances; only the accessors below and onCreate touch
     * it here.
     */
    private static boolean isShowLogin = false;
    private View view;
    private int friend=0;

    public static boolean isIsShowLogin() {
        return RecordTabPagerFragment.isShowLogin;
    }

    public static void setIsShowLogin(boolean isShowLogin) {
        RecordTabPagerFragment.isShowLogin = isShowLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts with the shared flag false.
        setIsShowLogin(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        isStartedTab=false;
        // Kept so onActivityResult can tell whether a view exists before it changes the page.
        this.view = view;
        initTabs(view);
    }

    protected void initTabs(View v) {
        addTabAndFragment("公开日志", ContainerPublicFragment.class, new Bundle());
        addTabAndFragment("私密日志", ContainerPrivateFragment.class, new Bundle());
        addTabAndFragment("日志广场", HotRecordFragment.class, new Bundle());
        adapter.notifyDataSetChanged();
        // Tab indexes follow the order of the addTabAndFragment calls above: 0 is public, 1 is
        // private and 2 is the square.
        if(!UserHelper.isLogin()){
            // Posting runs the page change on a later pass of the UI message loop, after the
            // current view setup and the adapter notification.
            v.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentPage(2);
                }
            });
        }else {
            v.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentPage(0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child pages get the result first, then the tab logic below runs.
        dispatchFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseActivity.REQUEST_CREATE_RECODE:
            case BaseActivity.REQUEST_EDIT_RECODE:
            case BaseActivity.REQUEST_READ_RECODE:
            case BaseActivity.REQUEST_CREATE_CALENDAR_RECODE:
                if (resultCode == Activity.RESULT_OK) {
                    if(data!=null){
                        friend=data.getIntExtra("friend",0);
                        // 0 selects the public tab and 3 selects the private tab; any other value,
                        // or a missing extra (read as 0), is handled as shown and other values
                        // leave the tab unchanged.
                        switch (friend){
                            case 0:
                                tabViews.get(0).performClick();
                                break;
                            case 3:
                                tabViews.get(1).performClick();
                                break;
                        }
                    }
                }
                break;
            case BaseActivity.REQUEST_LOGIN_FOR_RECORD_LIST_SHOW:
                // When the login started for the record list does not return OK, the pager falls
                // back to tab 2, the same tab that logged-out users open on.
                if(resultCode != Activity.RESULT_OK && view != null){
                    setCurrentPage(2);
                }
                break;
        }
    }
}
