/*
 * Shows the user's subscribed boards and collections as a grid, followed by one extra cell that
 * opens the subscription screen. The data comes from the saved instance state or from a
 * GetMySubscribe request. That request's callback caches the list per user and then calls
 * fillData. fillData first runs the per-day count bookkeeping, which rewrites todayposts in
 * subscribeData, then copies each entry into string maps in listData and appends the button cell.
 * Taps and the header's right button start other activities for a result, and a RESULT_OK return
 * triggers a fresh request.
 */
package com.soldebex.phoneclient.activity.fragment.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.adapter.MyBoardListAdapter;
import com.soldebex.phoneclient.activity.bbs.BoardIndexActivity;
import com.soldebex.phoneclient.activity.bbs.CollectionIndexActivity;
import com.soldebex.phoneclient.activity.bbs.SubscribeBoardActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.Count;
import com.soldebex.phoneclient.model.MySubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;

public class BoardFragment extends BaseFragment {
    private GridView gv;
    /**
     * Backing list handed to the adapter in setListAdapter; fillData clears and refills it in
     * place, so it must not be reassigned afterwards or the grid would stop seeing changes.
     */
    private List<Map<String, String>> listData;
    /**
     * Subscriptions in grid order: grid position i maps to index i here, and the add cell sits at
     * position size().
     */
    private List<MySubscribe> subscribeData;
    private MyBoardListAdapter myBoardListAdapter;
    private final String FID = "fid";
    private final String CTID = "ctid";
    /**
     * Set when a fetch starts or a state is restored; it is stored in every count record and
     * compared by dealRecord to decide whether the record belongs to an earlier day.
     */
    private long curTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is set up in setUserVisibleHint once the fragment becomes visible.
        isSetHeader = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        // A restored list is reused only if it has entries; onSaveInstanceState writes the key
        // only for a non-empty list, so a missing key also leads to a fetch.
        if (savedInstanceState != null) {
            subscribeData = (List<MySubscribe>) savedInstanceState.getSerializable("subscribedata");
            if (subscribeData == null || subscribeData.isEmpty()) {
                getBoardListData();
            } else {
                // The count records written in fillData carry today's time, as after a fetch.
                curTime = System.currentTimeMillis();
                fillData();
            }
        } else {
            getBoardListData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (subscribeData != null && !subscribeData.isEmpty()) {
            outState.putSerializable("subscribedata", (Serializable) subscribeData);
        }
    }

    public void initUI(View v) {
        gv = (GridView) v.findViewById(R.id.gridBoard);
        setListAdapter();
    }

    public void setListAdapter() {
        listData = new ArrayList<Map<String, String>>();
        myBoardListAdapter = new MyBoardListAdapter(getActivity(), listData);
        gv.setOnItemClickListener(onGridViewItemClick);
        gv.setAdapter(myBoardListAdapter);
    }

    private void getBoardListDataLocalFirst() {
        if (UserHelper.isLogin()) {
            // Same per-user path the fetch callback writes; when not logged in nothing is read and
            // subscribeData keeps whatever it held before.
            String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
            subscribeData = (List<MySubscribe>) FileUtils.ReadObjectFile(path);
        }
        if (subscribeData == null || subscribeData.isEmpty()) {
            getBoardListData();
        } else {
            fillData();
        }
    }

    private void getBoardListData() {
        // Taken before the request, so the count records written later by fillData carry the time
        // of this fetch.
        curTime = System.currentTimeMillis();
        APIManager apiManager = getAPIManager("get_my_subscribe_complete", new ICallBack<APIManagerEvent<APIResult<List<MySubscribe>>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<List<MySubscribe>>> e) {
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                    subscribeData = e.data.getData();
                    // An empty or missing result (nothing subscribed) leaves the add cell alone.
                    if (subscribeData == null) {
                        subscribeData = new ArrayList<MySubscribe>();
                    }

                    // The cache is only written for a logged-in user, in a file named after the
                    // username.
                    if (UserHelper.isLogin()) {
                        String path = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
                        FileUtils.WriteObjectFile(path, subscribeData);
                    }
                    fillData();
                }
            }
        }, true, getUserVisibleHint());
        apiManager.GetMySubscribe();
    }

    // Keeps a per-day record of read counts and subtracts them from today's post counts
    private void checkAncResetBoardCount() {
        String countStatePath = getDataCacheDir() + " boardCountinfo";
        // Order matters: dealRecord first deletes a file from an earlier day, so
        // updateCountRecordState then starts a fresh file with zero read counts. Only after that
        // does resetBoardCountValue subtract the kept read counts from subscribeData.
        dealRecord(countStatePath);
        updateCountRecordState(countStatePath);
        resetBoardCountValue(countStatePath);
    }

    private void setCountRecord(String countStatePath) {
        List<Count> countStates = new ArrayList<Count>();
        for (MySubscribe item : subscribeData) {
            // Each board starts with a read count of 0 and the current post count.
            countStates.add(new Count(item.getId(), item.getTodayposts(), 0, curTime));
        }
        FileUtils.WriteObjectFile(countStatePath, countStates);
    }

    private void resetBoardCountValue(String countStatePath) {
        // updateCountRecordState has just written this file, so it holds one record per subscribed
        // board.
        List<Count> countStates = (List<Count>) FileUtils.ReadObjectFile(countStatePath);
        for (int i = 0, sizeI = subscribeData.size(); i < sizeI; i++) {
            MySubscribe item = subscribeData.get(i);
            for (int j = 0, sizeJ = countStates.size(); j < sizeJ; j++) {
                if (item.getId().equals(countStates.get(j).getBoardid())) {
                    Count preCount = countStates.get(j);
                    // Example: todayposts 12 from the server and a stored read count of 5 leave 7
                    // to display; the value inside subscribeData itself is changed, not a copy.
                    item.setTodayposts(item.getTodayposts() - preCount.getReadCount());
                    break;
                }
            }
        }
    }

    private void updateCountRecordState(String countStatePath) {
        List<Count> storedCountStates = (List<Count>) FileUtils.ReadObjectFile(countStatePath);
        if (storedCountStates == null || storedCountStates.isEmpty()) {
            setCountRecord(countStatePath);
            return;
        }

        // Rebuilt from subscribeData, so records for boards no longer subscribed are dropped and
        // newly subscribed boards get read count 0.
        List<Count> countStates = new ArrayList<Count>();

        for (int i = 0, sizeI = subscribeData.size(); i < sizeI; i++) {
            MySubscribe item = subscribeData.get(i);
            Count count = new Count(item.getId(), item.getTodayposts(), 0, curTime);

            for (int j = 0, sizeJ = storedCountStates.size(); j < sizeJ; j++) {
                if (item.getId().equals(storedCountStates.get(j).getBoardid())) {
                    // Each matching board takes the new post count and curTime but keeps its
                    // stored read count.
                    count.setCount(item.getTodayposts());
                    count.setReadCount(storedCountStates.get(j).getReadCount());
                    break;
                }
            }

            countStates.add(count);
        }

        FileUtils.WriteObjectFile(countStatePath, countStates);
    }

    // Drops the count record once it belongs to a previous day
    private void dealRecord(String countStatePath) {
        List<Count> countStates = (List<Count>) FileUtils.ReadObjectFile(countStatePath);
        if (countStates == null || countStates.isEmpty()) {
            return;
        }
        // Only the first record's time is checked, since every record in the file is written with
        // the same curTime.
        Count preCount = countStates.get(0);
        final long preTime = preCount.getCountTime();
        final long millisPerDay = 24 * 3600 * 1000;
        // Integer division by a day's length gives the day number since the epoch, so the day
        // turns at UTC midnight. Example: curTime 90,000,000 is day 1 and preTime 80,000,000 is
        // day 0, so the file is deleted.
        if (curTime / millisPerDay != preTime / millisPerDay) {
            FileUtils.DeleteFile(countStatePath);
        }
    }

    protected void fillData() {
        listData.clear();

        // Runs before the copy below because it changes todayposts in subscribeData.
        checkAncResetBoardCount();

        for (int i = 0; i < subscribeData.size(); i++) {
            Map<String, String> mapData = new HashMap<String, String>();
            mapData.put("name", subscribeData.get(i).getName());
            mapData.put("id", subscribeData.get(i).getId());
            mapData.put("idtype", subscribeData.get(i).getIdtype());
            mapData.put("todayposts", String.valueOf(subscribeData.get(i).getTodayposts()));
            mapData.put("color", subscribeData.get(i).getColor());
            listData.add(mapData);
        }
        // The button cell goes last, so its position equals subscribeData.size(), which
        // onItemClick relies on.
        fillBtnData();
        myBoardListAdapter.notifyDataSetChanged();
    }

    protected void fillBtnData() {
        Map<String, String> btnData = new HashMap<String, String>();
        // Placeholder cell with empty strings and a count of "0", and no color key.
        btnData.put("name", "");
        btnData.put("id", "");
        btnData.put("idtype", "");
        btnData.put("todayposts", "0");
        listData.add(btnData);
    }

    protected AdapterView.OnItemClickListener onGridViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last cell is the add button
            if (position == subscribeData.size()) {
                gotoSubscribeBoard();
                return;
            }
            // Entries whose idtype is neither fid nor ctid do nothing when tapped.
            if (subscribeData.get(position).getIdtype().equals(FID)) {
                gotoBoardIndex(position);
            } else if (subscribeData.get(position).getIdtype().equals(CTID)) {
                gotoCollectionIndex(position);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // REQUEST_LOGIN_FOR_EDIT is the login request from checkAndLogin; after a successful
            // login the subscription screen is opened again.
            case BaseActivity.REQUEST_LOGIN_FOR_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    gotoSubscribeBoard();
                }
                break;
            // REQUEST_ADD_BOARD is the subscription screen and REQUEST_OPEN_BOARD a board or
            // collection; either may change subscriptions, so the list is refetched.
            case REQUEST_ADD_BOARD:
            case REQUEST_OPEN_BOARD:
                if (resultCode == Activity.RESULT_OK) {
                    getBoardListData();
                }
                break;
            default:
                break;
        }
    }

    private void gotoSubscribeBoard() {
        // If not logged in, checkAndLogin handles it, and the flow resumes through request
        // REQUEST_LOGIN_FOR_EDIT.
        if (checkAndLogin(BaseActivity.REQUEST_LOGIN_FOR_EDIT)) {
            Intent intent = new Intent(getActivity(), SubscribeBoardActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_ADD_BOARD);
        }
    }

    private void gotoBoardIndex(int position) {
        Intent intent = new Intent(getActivity(), BoardIndexActivity.class);
        // The board id is passed under the extra key fid, the same string as the idtype value.
        intent.putExtra(FID, subscribeData.get(position).getId());
        getActivity().startActivityForResult(intent, REQUEST_OPEN_BOARD);
    }

    private void gotoCollectionIndex(int position) {
        Intent intent = new Intent(getActivity(), CollectionIndexActivity.class);
        intent.putExtra(CTID, subscribeData.get(position).getId());
        getActivity().startActivityForResult(intent, REQUEST_OPEN_BOARD);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setHeader();
            ctrlHeader.setBoardMode();
            // Earlier listeners are cleared, so a click runs only this handler even after repeated
            // visibility changes.
            ctrlHeader.RemoveAllEventListener();
            ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
                @Override
                public void CallBackFunction(Object e) {
                    onHeaderBtnRightClick();
                }
            });
        }
    }

    @Override
    protected void onHeaderBtnRightClick() {
        super.onHeaderBtnRightClick();
        // The login check happens inside gotoSubscribeBoard.
        gotoSubscribeBoard();
    }
}
