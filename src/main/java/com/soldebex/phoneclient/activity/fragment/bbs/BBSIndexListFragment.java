/*
 * Shows a forum index list that works in two modes held in mode: ALL_DATA pages through the topic
 * feed kept in listBBSIndex, and CLASSIFY_DATA pages through the threads of one board picked from
 * a popup. Both modes turn their items into string maps in listData, which BBSIndexListAdapter
 * displays. Pull-to-refresh and load-more call getRemoteData with start true or false. The
 * header's right button opens a new-post dialog listing subscribed boards, which come from a
 * per-user cache file or, failing that, from the server. The feed is restored from saved state
 * only when the static isFromInstance flag is true.
 */
package com.soldebex.phoneclient.activity.fragment.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.BBSIndexListAdapter;
import com.soldebex.phoneclient.activity.adapter.BBSIndexPopAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.bbs.SubscribeBoardActivity;
import com.soldebex.phoneclient.activity.dialog.NewBBSByBoardDailog;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.ctrl.CtrlPopWindow;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.BBSIndex;
import com.soldebex.phoneclient.model.BoardIndex;
import com.soldebex.phoneclient.model.BoardIndexList;
import com.soldebex.phoneclient.model.MySubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.TimeUtils;

public class BBSIndexListFragment extends BaseFragment {
    /**
     * Row color used for board rows when the chosen board has no color of its own.
     */
    public final String DefaultColor = "#0cae8d";
    protected BBSIndexListAdapter listAdapter;
    protected BBSIndexPopAdapter popAdapter;
    protected CtrlListView ctrlListView;
    protected CtrlPopWindow ctrlPopWindow;
    protected List<Map<String, String>> listData;
    protected LinearLayout noSubscribeTipLayout;

    protected List<BBSIndex> listBBSIndex;

    /**
     * Set true by onSaveInstanceState; being static, it is shared by every instance rather than
     * tied to one saved bundle.
     */
    private static boolean isFromInstance;
    public static void setIsFromInstance(boolean isFromInstance) {
        BBSIndexListFragment.isFromInstance = isFromInstance;
    }

    /**
     * Values for mode, dispatched in getRemoteData; any other value loads nothing.
     */
    private final int ALL_DATA = 1;
    private final int CLASSIFY_DATA = 2;

    private String fid;
    private String name;

    protected String message = "正在加载...";

    protected String selectedColor = DefaultColor;

    private List<MySubscribe> subscribeData;
    private NewBBSByBoardDailog newBBSByBoardDailog;
    /**
     * Set when the header button asks for the dialog but the boards must still come from the
     * server; the server callback then opens the dialog and clears the flag.
     */
    private boolean isShowDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is set up in setUserVisibleHint instead, each time this page becomes visible.
        isSetHeader = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout params from the
        // container.
        return inflater.inflate(R.layout.fragment_bbs_index_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // The saved feed is used only when a bundle exists and the static flag is set; a missing
        // or empty list falls back to a fresh first-page load. The board mode is not saved, so a
        // restore always shows the feed.
        if (savedInstanceState != null && isFromInstance) {
            listBBSIndex = (List<BBSIndex>) savedInstanceState.getSerializable("listdata");
            if (listBBSIndex == null || listBBSIndex.isEmpty()) {
                mode = ALL_DATA;
                getRemoteData(true);
            } else {
                fillData();
            }
        } else {
            mode = ALL_DATA;
            getRemoteData(true);
        }
        // Runs on every view creation, whichever branch above was taken.
        getBoardListDataLocalFirst();
    }

    private void getBoardListDataLocalFirst() {
        if (UserHelper.isLogin()) {
            // The path is the data cache dir followed by the username and ".boardinfo"; for user
            // "u1" this gives <cacheDir>u1.boardinfo.
            String filePath = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
            subscribeData = (List<MySubscribe>) FileUtils.ReadObjectFile(filePath);
            // The server is asked only when the cache is missing or empty; when nobody is logged
            // in, subscribeData keeps its current value.
            if (subscribeData == null || subscribeData.isEmpty()) {
                getBoardListData();
            }
        }
    }

    private void getBoardListData() {
        APIManager apiManager = getAPIManager("get_my_subscribe_complete", new ICallBack<APIManagerEvent<APIResult<List<MySubscribe>>>>() {

            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<List<MySubscribe>>> e) {
                // Results that arrive after the fragment has detached are dropped.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                    subscribeData = e.data.getData();
                    if (subscribeData != null && !subscribeData.isEmpty()) {
                        String filePath = getDataCacheDir() + UserHelper.getProfile().getUsername() + ".boardinfo";
                        // Only a non-empty list is cached, so the next call to
                        // getBoardListDataLocalFirst reads it without a request.
                        FileUtils.WriteObjectFile(filePath, subscribeData);
                        if (isShowDialog) {
                            showDialog();
                            isShowDialog = false;
                        }
                    } else {
                        // An empty answer leaves isShowDialog as it was, so a later successful
                        // load still opens the dialog.
                        showToast("您还没有订阅任何版块,请添加订阅");
                    }
                }
            }
        }, true, getUserVisibleHint());
        apiManager.GetMySubscribe();
    }

    public void getBoardInnerListData(String fid, final String name, boolean start) {
        // start true means the rows are replaced; fillListViewData reads this back through
        // isStart.
        setStartState(start);
        APIManager apiManager = getAPIManager("get_board_index_complete", new ICallBack<APIManagerEvent<APIResult<BoardIndex>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<BoardIndex>> e) {
                // Holds only the latest page; earlier pages survive only as rows already added to
                // listData.
                boardIndexData = e.data.getData().getList();
                fillListViewData(name);
                ctrlListView.stopRefreshAndLoad();
            }
        }, false);

        apiManager.GetBoardList(fid, getPage());
    }

    protected void fillListViewData(String forumname) {
        // A fresh load clears the rows and load-more appends, so 20 rows plus a page of 10 gives
        // 30.
        if (isStart) {
            listData.clear();
        }
        for (int i = 0; i < boardIndexData.size(); i++) {
            Map<String, String> mapData = new HashMap<String, String>();
            mapData.put("imgUrl", boardIndexData.get(i).getAttachment());
            mapData.put("from", forumname);
            mapData.put("title", boardIndexData.get(i).getSubject());
            mapData.put("date", TimeUtils.getFormatMSTime(boardIndexData.get(i).getDateline(), "MM-dd"));
            mapData.put("des", boardIndexData.get(i).getMessage());
            mapData.put("comment", boardIndexData.get(i).getReplies());
            mapData.put("share", boardIndexData.get(i).getSharetimes());
            mapData.put("isFav", boardIndexData.get(i).getIsfavorite());
            mapData.put("tid", boardIndexData.get(i).getTid());
            mapData.put("isHot", String.valueOf(boardIndexData.get(i).getHot()));
            mapData.put("digest", "" + boardIndexData.get(i).getDigest());
            mapData.put("fmstick", "" + boardIndexData.get(i).getFmstick());
            // Every row in a board takes the board's chosen color, while feed rows carry their own
            // color.
            mapData.put("color", selectedColor);
            listData.add(mapData);
        }
        listAdapter.notifyDataSetChanged();
        // The toast fires whenever the adapter is empty after the update, so an empty first page
        // of a board triggers it.
        if (listAdapter.getCount() == 0) {
            showToast("此版块还没有内容.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Each of these results reloads the feed from its first page and switches back to
            // ALL_DATA, which leaves any board that was being shown.
            case BaseActivity.REQUEST_THREAD:
            case REQUEST_ADD_BOARD:
                if (resultCode == Activity.RESULT_OK) {
                    mode = ALL_DATA;
                    getRemoteData(true);
                }
                break;
            case REQUEST_OPEN_BOARD:
                if (resultCode == Activity.RESULT_OK) {
                    mode = ALL_DATA;
                    getRemoteData(true);
                }
                break;
            default:
                break;
        }
    }

    protected void initUI(View v) {
        ctrlPopWindow = new CtrlPopWindow(getActivity());
        ctrlPopWindow.setLayout(R.layout.popup_window_long_list);
        popAdapter = new BBSIndexPopAdapter(getActivity());
        ctrlPopWindow.setAdapter(popAdapter);
        ctrlPopWindow.setListener(onPopItemClick);

        ctrlListView = new CtrlListView((XListView) v.findViewById(R.id.lstBBS));
        listData = new ArrayList<Map<String, String>>();
        listAdapter = new BBSIndexListAdapter(getActivity(), listData);
        ctrlListView.setAdapter(listAdapter);
        // Refresh starts from the first page and load-more appends the next one, both in the
        // current mode.
        ctrlListView.AddEventListener("request_refresh", new ICallBack<Object>() {

            @Override
            public void CallBackFunction(Object e) {
                getRemoteData(true);
            }
        });
        ctrlListView.AddEventListener("request_loading_more", new ICallBack<Object>() {

            @Override
            public void CallBackFunction(Object e) {
                getRemoteData(false);
            }
        });
        ctrlListView.setOnItemClickListener(onItemClickListener);

        noSubscribeTipLayout = (LinearLayout) v.findViewById(R.id.fragment_bbs_layout_fumunosubscribe);
        v.findViewById(R.id.fragment_bbs_btn_gotosubscribe).setOnClickListener(onClickGotoSubscribeBtnListener);
    }

    protected AdapterView.OnItemClickListener onPopItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // fid and name must be set before getRemoteData, because CLASSIFY_DATA reads them to
            // request the board's threads.
            MySubscribe mSub = (MySubscribe) parent.getItemAtPosition(position);
            ctrlPopWindow.dismiss();
            selectedColor = mSub.getColor();
            if (TextUtils.isEmpty(selectedColor))
                selectedColor = DefaultColor;
            fid = mSub.getId();
            name = mSub.getName();
            // Switching boards always reloads from the start, so the rows of the previous board or
            // of the feed are cleared.
            mode = CLASSIFY_DATA;
            getRemoteData(true);
        }
    };

    protected void getRemoteData(boolean start) {
        switch (mode) {
            case ALL_DATA:
                getRemoteAllData(start);
                break;
            case CLASSIFY_DATA:
                getBoardInnerListData(fid, name, start);
                break;
        }
    }

    protected void getRemoteAllData(boolean start) {
        ctrlListView.setState();
        setStartState(start);

        APIManager apiManager = getAPIManager("get_bbs_index_list_complete", new ICallBack<APIManagerEvent<APIResult<List<BBSIndex>>>>() {
            @Override
            public void CallBackFunction(final APIManagerEvent<APIResult<List<BBSIndex>>> e) {
                // Pages are kept together, so that onSaveInstanceState saves every row shown.
                if (isStart || listBBSIndex == null) {
                    listBBSIndex = e.data.getData();
                } else {
                    // With two pages of 10 items, listBBSIndex holds 20, and fillData rebuilds all
                    // 20 rows.
                    listBBSIndex.addAll(e.data.getData());
                }
                // Each page rebuilds the whole row list from listBBSIndex instead of appending
                // only the new items.
                fillData();
                ctrlListView.stopRefreshAndLoad();
            }
        }, false);

        apiManager.GetTopic(getPage());
    }

    protected void fillData() {
        // The rows are rebuilt from every page in listBBSIndex.
        listData.clear();
        for (int i = 0; i < listBBSIndex.size(); i++) {
            Map<String, String> mapData = new HashMap<String, String>();
            BBSIndex item = listBBSIndex.get(i);
            mapData.put("imgUrl", item.getImageurl());
            mapData.put("from", item.getForumname());
            mapData.put("title", item.getSubject());
            mapData.put("date", TimeUtils.getFormatMSTime(item.getDateline(), "MM-dd"));
            mapData.put("des", item.getDescription());
            mapData.put("comment", String.valueOf(item.getReplies()));
            mapData.put("share", String.valueOf(item.getSharetimes()));
            mapData.put("isFav", String.valueOf(item.getIsfavorite()));
            mapData.put("isRecommend", String.valueOf(item.getRecommend()));
            // Feed rows use the color sent with each item, unlike board rows, which use
            // selectedColor.
            mapData.put("color", item.getColor());
            mapData.put("tid", item.getTid());
            mapData.put("isHot", String.valueOf(item.getHot()));
            mapData.put("digest", "" + item.getDigest());
            mapData.put("fmstick", "" + item.getFmstick());
            listData.add(mapData);
        }
        listAdapter.notifyDataSetChanged();
        // An empty feed shows the tip layout with its subscribe button; any rows hide it.
        if (listAdapter == null || listAdapter.isEmpty()) {
            noSubscribeTipLayout.setVisibility(View.VISIBLE);
        } else {
            noSubscribeTipLayout.setVisibility(View.GONE);
        }
    }

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions for which the base check returns true are ignored.
            if (intreRefreshClick(position)) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> bbsIndex = (Map<String, String>) parent.getItemAtPosition(position);
            // Started from the activity, so the result first reaches the activity's
            // onActivityResult and gets here only if the activity passes it on.
            Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
            intent.putExtra("title", bbsIndex.get("title"));
            intent.putExtra("tid", bbsIndex.get("tid"));
            // REQUEST_THREAD matches the reload case in onActivityResult.
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_THREAD);
        }
    };

    @Override
    protected void onHeaderBtnRightClick() {
        super.onHeaderBtnRightClick();
        // The dialog path continues only when checkAndLogin returns true.
        if (baseActivity.checkAndLogin()) {
            if (subscribeData == null || subscribeData.isEmpty()) {
                // The flag is set before loading so that, if the load goes to the server, its
                // asynchronous callback opens the dialog.
                isShowDialog = true;
                getBoardListDataLocalFirst();
                // The cache file fills the list at once, with no server answer to open the dialog.
                if (subscribeData != null && !subscribeData.isEmpty()) {
                    // The cache filled the list at once, so the flag is cleared to stop a later
                    // server callback from opening a second dialog.
                    isShowDialog = false;
                    showDialog();
                }
            } else {
                showDialog();
            }
        }

    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // Nothing is shown while the boards list is null or empty.
        if (subscribeData != null && !subscribeData.isEmpty()) {
            newBBSByBoardDailog = new NewBBSByBoardDailog(getActivity(), subscribeData);
            newBBSByBoardDailog.ShowDialog();
        }
    }

    protected View.OnClickListener onClickGotoSubscribeBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SubscribeBoardActivity.class);
            // Like REQUEST_THREAD, REQUEST_ADD_BOARD is handled in onActivityResult by reloading
            // the feed when the result is OK.
            getActivity().startActivityForResult(intent, REQUEST_ADD_BOARD);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible; the header listeners are cleared first, so the
        // right button fires this page's single handler rather than stacking handlers on repeated
        // switches.
        if (isVisibleToUser) {
            setHeader();
            ctrlHeader.setBBSTabMode();
            ctrlHeader.RemoveAllEventListener();
            ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack<Object>() {
                @Override
                public void CallBackFunction(Object e) {
                    onHeaderBtnRightClick();
                }
            });

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the feed list is saved; mode, the chosen board and the board rows are not.
        outState.putSerializable("listdata", (Serializable) listBBSIndex);
        setIsFromInstance(true);
    }

    /**
     * Replaced by each board page that arrives; read by fillListViewData.
     */
    private List<BoardIndexList> boardIndexData = new ArrayList<>();
    /**
     * Starts in feed mode, matching the first load in onViewCreated.
     */
    private int mode = ALL_DATA;

}
