/*
 * Shows the user's private records, merging server pages with the private entries of a local
 * record file, behind an optional password lock. The lock is on when the "switchPwd" preference is
 * true and the static isReadable is false. While the lock is on, creation, refresh, load-more and
 * activity results all clear the list and show the inline password dialog instead of fetching. A
 * correct password in checkPwd sets isReadable and loads the first page, and getRemoteData's
 * callback rebuilds the sorted list given to the adapter.
 */
package com.soldebex.phoneclient.activity.fragment.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.PrivateRecordAdapter;
import com.soldebex.phoneclient.activity.record.CreateRecordActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.Record;

import java.io.Serializable;
import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GroupUtils;
import org.obvazo.utils.PreferencesUtils;

public class PrivateRecordFragment extends RecordFragment {

    /**
     * Holds the response list of the latest page, then is reused as the merge buffer for all
     * server rows plus the local private ones.
     */
    private List<Record> privateRecords = null;

    private int page = 0;

    protected RelativeLayout layout_dialog;
    protected EditText edt_password;
    protected TextView dialog_positive_btn;
    protected TextView dialog_negative_btn;
    /**
     * Static, so one successful unlock opens the list in every instance until setIsReadable(false)
     * is called.
     */
    private static boolean isReadable = false;

    public static boolean isIsReadable() {
        return isReadable;
    }

    public static void setIsReadable(boolean isReadable) {
        PrivateRecordFragment.isReadable = isReadable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetHeader = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layout_dialog = (RelativeLayout) view.findViewById(R.id.layout_dialog);
        edt_password = (EditText) view.findViewById(R.id.edt_password);
        dialog_positive_btn = (TextView) view.findViewById(R.id.dialog_positive_btn);
        dialog_negative_btn = (TextView) view.findViewById(R.id.dialog_negative_btn);
        //确定按钮监听器
        dialog_positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock opens only if checkPwd finds a match.
                checkPwd();
            }
        });
        //取消按钮监听器
        dialog_negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the dialog loads nothing; the list stays empty and the next refresh shows
                // the dialog again.
                layout_dialog.setVisibility(View.GONE);
            }
        });
        adapter = new PrivateRecordAdapter(getActivity());
        setListAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved rows are shown only while the lock is open; a locked list shows the dialog.
        if (savedInstanceState == null || isShowPswDialog()) {
            showFreshPrivateRecord();
        } else {
            records = (List) savedInstanceState.getSerializable("listdata");
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示数据时候开启密码锁弹出框
     * */
    protected void showFreshPrivateRecord() {
        if (isShowPswDialog()) {
            // Ends any running indicator and empties the adapter, so no private row stays on
            // screen behind the dialog.
            ctrlListView.stopRefreshAndLoad();
            layout_dialog.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            getRemoteData(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the visible page writes state; otherwise even super is skipped, and a restore then
        // finds no "listdata", so records comes back null.
        if (getUserVisibleHint()) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("listdata", (Serializable) records);
        }
    }

    /**
     *
     * 获取远程或者本地API数据
     *
     * @param start
     */
    @Override
    protected void getRemoteData(final boolean start) {
        // When logged out nothing happens, not even ending the refresh indicator.
        if (UserHelper.isLogin()) {
            setStartState(start);
            // Hides the dialog for paths that reach here after an unlock.
            layout_dialog.setVisibility(View.GONE);
            APIManager apiManager = getAPIManager("get_private_recode_complete", new ICallBack<APIManagerEvent<APIResult<List<Record>>>>() {
                @Override
                public void CallBackFunction(APIManagerEvent<APIResult<List<Record>>> e) {
                    privateRecords = e.data.getData();
                    if (privateRecords == null) {
                        ctrlListView.stopRefreshAndLoad();
                        return;
                    }
                    //如果是刷新，清除所有数据
                    if (start) {
                        netRecords.clear();
                    }
                    //网络数据
                    netRecords.addAll(privateRecords);

                    // Clearing must follow netRecords.addAll, because privateRecords is the
                    // response list itself; after the refill it holds every accumulated server
                    // row.
                    privateRecords.clear();
                    privateRecords.addAll(netRecords);
                    //获取本地的文件
                    if (FileUtils.IsFileExist(path)) {
                        // If the file is absent, localRecords keeps whatever it held before.
                        localRecords = (List) FileUtils.ReadObjectFile(path);
                    }
                    //遍历,查出私有记录
                    if (localRecords != null && !localRecords.isEmpty()) {
                        // With 5 server rows and a file of 3 entries, 2 of them private, the list
                        // gets 7 rows; because the buffer is rebuilt on every call, local rows are
                        // never added twice across pages.
                        for (Record record : localRecords) {
                            //如果私有
                            if (record.getFriend() == CreateRecordActivity.TYPE_PRIVATE_RECORD) {
                                privateRecords.add(record);
                            }
                        }
                    }
                    records = GroupUtils.Order(privateRecords);
                    adapter.setRecords(records);
                    ctrlListView.stopRefreshAndLoad();
                    // Both the refresh and the load-more indicators are ended here.
                    ctrlListView.stopLoadMore();
                }
            }, false);
            apiManager.GetPrivateRecode(getPage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While locked, any result only locks the view again; otherwise any RESULT_OK, whatever
        // its request code, reloads the first page.
        if (isShowPswDialog()) {
            ctrlListView.stopRefreshAndLoad();
            layout_dialog.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                getRemoteData(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more show the dialog while locked instead of fetching.
        if (isShowPswDialog()) {
            ctrlListView.stopRefreshAndLoad();
            layout_dialog.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            getRemoteData(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (isShowPswDialog()) {
            ctrlListView.stopRefreshAndLoad();
            layout_dialog.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            getRemoteData(false);
        }
    }

    /**
     * 是否需要显示密码框
     */
    protected boolean isShowPswDialog() {
        //判断是否已经验证了
        if (PreferencesUtils.getBooleanValue("switchPwd")
                && !isReadable) {
            return true;
        }
        return false;
    }

    /**
     * 密码判断
     */
    public boolean checkPwd() {
        // The input is compared as plain text with the string stored under "pwd".
        String inputPWD = edt_password.getText().toString();
        //从配置里取密码
        String pwd = PreferencesUtils.getStringValue("pwd");
        // Empty input is refused before any comparison.
        if (TextUtils.isEmpty(inputPWD)) {
            showToast("密码不能为空");
        } else if (inputPWD.equals(pwd)) {
            // Set before getRemoteData; the dialog is also hidden here because getRemoteData hides
            // it only when the user is logged in.
            isReadable = true;
            getRemoteData(true);
            layout_dialog.setVisibility(View.GONE);
        } else {
            showToast("密码输入不正确");
        }
        // The field is cleared after every attempt; the result is also true when an earlier unlock
        // had already set isReadable.
        edt_password.setText(null);
        return isReadable;
    }
}
