/*
 * Hosts the public-record page and swaps its child area between a PublicRecordFragment list and a
 * CalendarRecordFragment set to public records. Each setRecordMode call shows the child chosen by
 * flag and then flips flag, so the header's right button toggles the view. onSaveInstanceState
 * stores the negated flag so a restore shows the same child. The second header button opens
 * CreateRecordActivity for a public record.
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

public class ContainerPublicFragment extends BaseFragment {

    protected FragmentManager manager;
    protected FragmentTransaction transaction;
    /**
     * True means the next setRecordMode shows the list; it ends up true while the calendar is
     * shown.
     */
    protected boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here; the header is set in setUserVisibleHint.
        isSetHeader = false;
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
            // The default true shows the list when the key is missing.
            flag = savedInstanceState.getBoolean("flag",true);
        } else {//Fragment初始化
            // The field starts false, so a fresh fragment shows the list first.
            flag = !flag;
        }
        setRecordMode();
    }

    @Override
    protected void onHeaderBtnRightClick() {
        super.onHeaderBtnRightClick();
        transaction = manager.beginTransaction();
        // Switches to the other child on every press.
        setRecordMode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the negation makes the restored flag pick the child that was on screen.
        outState.putBoolean("flag", !flag);
    }

    @Override
    protected void onHeaderBtnRightSecondlyClick() {
        super.onHeaderBtnRightSecondlyClick();
        Intent intent = new Intent(getActivity(), CreateRecordActivity.class);
        // The friend extra marks the new record as public.
        intent.putExtra("friend", CreateRecordActivity.TYPE_PUBLIC_RECORD);
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CREATE_RECODE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见并登陆
        if (isVisibleToUser && (UserHelper.isLogin() || (RecordTabPagerFragment.isIsShowLogin() && checkAndLogin(BaseActivity.REQUEST_LOGIN_FOR_RECORD_LIST_SHOW)))) {
            setHeader();
            View view = getActivity().getWindow().getDecorView();
            // Posted to the decor view, so setRecordCalendarMode runs on a later pass of the main
            // thread's queue rather than right after setHeader.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ctrlHeader.setRecordCalendarMode(R.string.Header_Title_Public_Record);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results go to dispatchFragmentResult regardless of request code.
        dispatchFragmentResult(requestCode, resultCode, data);
    }

    private void setRecordMode() {
        transaction = manager.beginTransaction();
        if (flag) {//日历模式
            flag = false;
            transaction.replace(R.id.layout_switch_fragment, new PublicRecordFragment()).commit();
        } else {//正常模式
            flag = true;
            // Each switch builds a new child instance for the container.
            transaction.replace(R.id.layout_switch_fragment, new CalendarRecordFragment().setFriend(CreateRecordActivity.TYPE_PUBLIC_RECORD)).commit();
        }
    }
}
