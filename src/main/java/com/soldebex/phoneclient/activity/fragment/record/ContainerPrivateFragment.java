/*
 * Hosts the private-record page and swaps its one child area, R.id.layout_switch_fragment, between
 * a PrivateRecordFragment list and a CalendarRecordFragment set to private records. The boolean
 * flag decides which child the next setRecordMode call shows, and each call flips it.
 * onActivityCreated calls it once to show the first child, and the header's right button calls it
 * again to switch. The second header button opens CreateRecordActivity for a private record.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.RecordTabPagerFragment;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.helper.UserHelper;

public class ContainerPrivateFragment extends BaseFragment {

    protected FragmentManager manager;
    protected FragmentTransaction transaction;
    /**
     * When true, the next setRecordMode shows the list; after each call it is true while the
     * calendar is shown and false while the list is shown.
     */
    protected boolean flag;
    protected PrivateRecordFragment privateRecordFragment;
    protected CalendarRecordFragment calendarRecordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here; this fragment calls setHeader itself in setUserVisibleHint.
        isSetHeader = false;
        privateRecordFragment = new PrivateRecordFragment();
        calendarRecordFragment = new CalendarRecordFragment().setFriend(CreateRecordActivity.TYPE_PRIVATE_RECORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_cantianer, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        manager = getChildFragmentManager();
        //恢复状态
        if (savedInstanceState != null) {
            // A missing key defaults to true, which shows the list.
            flag = savedInstanceState.getBoolean("flag",true);
        } else {//Fragment初始化
            // flag starts as false, so a fresh fragment gets true and its first child is the list.
            flag = !flag;
        }
        setRecordMode();
    }

    @Override
    protected void onHeaderBtnRightClick() {
        super.onHeaderBtnRightClick();
        transaction = manager.beginTransaction();
        // Each press shows the other child: list to calendar, or calendar to list.
        setRecordMode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The negation is stored so a restore shows the same child: while the list is shown flag
        // is false, true is saved, and the restored true shows the list again.
        outState.putBoolean("flag", !flag);
    }

    @Override
    protected void onHeaderBtnRightSecondlyClick() {
        super.onHeaderBtnRightSecondlyClick();
        gotoCreateRecord();
    }


    /**
     * 去写记录；
     */
    private void gotoCreateRecord() {
        Intent intent = new Intent(getActivity(), CreateRecordActivity.class);
        intent.putExtra("friend", CreateRecordActivity.TYPE_PRIVATE_RECORD);
        // Started on the activity, so the result with REQUEST_CREATE_RECODE is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CREATE_RECODE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见并登陆
        if (isVisibleToUser && (UserHelper.isLogin() || (RecordTabPagerFragment.isIsShowLogin() && checkAndLogin(BaseActivity.REQUEST_LOGIN_FOR_RECORD_LIST_SHOW)))) {
            setHeader();
            ctrlHeader.setRecordCalendarMode(R.string.Header_Title_Private_Record);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to dispatchFragmentResult.
        dispatchFragmentResult(requestCode, resultCode, data);
    }

    private void setRecordMode() {
        transaction = manager.beginTransaction();
        if (flag) {//日历模式
            flag = false;
            // replace removes whichever child is in the container, and commit schedules the change
            // rather than running it at once.
            transaction.replace(R.id.layout_switch_fragment, new PrivateRecordFragment()).commit();
        } else {//正常模式
            flag = true;
            transaction.replace(R.id.layout_switch_fragment, new CalendarRecordFragment().setFriend(CreateRecordActivity.TYPE_PRIVATE_RECORD)).commit();
        }
    }
}
