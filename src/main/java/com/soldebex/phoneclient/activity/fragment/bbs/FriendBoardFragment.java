/*
 * Shows, without an add cell, the boards and collections another user subscribes to, in a grid.
 * onActivityCreated reads the user id from the hosting activity's intent extra "uid" and requests
 * GetFriendSubscribe. The callback stores the list, and fillData copies it into the string maps
 * backing the adapter. Tapping a cell opens the board or collection screen for a result, and the
 * header's right button opens the subscription screen; a RESULT_OK from either reloads the same
 * user's list.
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
import com.soldebex.phoneclient.activity.adapter.FriendBoardListAdapter;
import com.soldebex.phoneclient.activity.bbs.BoardIndexActivity;
import com.soldebex.phoneclient.activity.bbs.CollectionIndexActivity;
import com.soldebex.phoneclient.activity.bbs.SubscribeBoardActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.MySubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvazo.event.ICallBack;

public class FriendBoardFragment extends BaseFragment {
    private GridView gv;
    /**
     * Backing list handed to the adapter in setListAdapter; fillData clears and refills it in
     * place rather than replacing it.
     */
    private List<Map<String, String>> listData;
    private List<MySubscribe> subscribeData;
    private FriendBoardListAdapter friendBoardListAdapter;
    /**
     * Read once from the activity intent and reused by every reload; it is null if the extra is
     * absent.
     */
    private String uid;
    private final String FID = "fid";
    private final String CTID = "ctid";
    public static final String BOARD = "版块";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        uid = intent.getStringExtra("uid");
        // The fetch runs each time the activity is created, whether or not a saved state exists.
        getBoardListData();
    }

    public void initUI(View v) {
        gv = (GridView) v.findViewById(R.id.gridBoard);
        setListAdapter();
    }

    public void setListAdapter() {
        listData = new ArrayList<Map<String, String>>();
        friendBoardListAdapter = new FriendBoardListAdapter(getActivity(), listData);
        gv.setOnItemClickListener(onGridViewItemClick);
        gv.setAdapter(friendBoardListAdapter);
    }

    protected void getBoardListData() {
        APIManager apiManager = getAPIManager("get_friend_subscribe_complete", new ICallBack<APIManagerEvent<APIResult<List<MySubscribe>>>>() {
            @Override
            public void CallBackFunction(APIManagerEvent<APIResult<List<MySubscribe>>> e) {
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                    // Stored exactly as the server returned it; fillData iterates it directly, so
                    // it expects a non-null list.
                    subscribeData = e.data.getData();
                    fillData();
                }
            }
        }, true, getUserVisibleHint());
        apiManager.GetFriendSubscribe(uid);
    }

    protected void fillData() {
        listData.clear();

        // Unlike BoardFragment, counts are shown as received, with no read-count adjustment, no
        // color key and no button cell, so every grid position indexes an entry of subscribeData.
        for (int i = 0; i < subscribeData.size(); i++) {
            Map<String, String> mapData = new HashMap<String, String>();
            mapData.put("name", subscribeData.get(i).getName());
            mapData.put("id", subscribeData.get(i).getId());
            mapData.put("idtype", subscribeData.get(i).getIdtype());
            mapData.put("todayposts", String.valueOf(subscribeData.get(i).getTodayposts()));
            listData.add(mapData);
        }
        friendBoardListAdapter.notifyDataSetChanged();
    }

    protected AdapterView.OnItemClickListener onGridViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the same screens as BoardFragment, with the same request code
            // REQUEST_OPEN_BOARD, so returning with RESULT_OK refetches the list.
            if (subscribeData.get(position).getIdtype().equals(FID)) {
                Intent intent = new Intent(getActivity(), BoardIndexActivity.class);
                intent.putExtra(FID, subscribeData.get(position).getId());
                getActivity().startActivityForResult(intent, REQUEST_OPEN_BOARD);
            } else if (subscribeData.get(position).getIdtype().equals(CTID)) {
                Intent intent = new Intent(getActivity(), CollectionIndexActivity.class);
                intent.putExtra(CTID, subscribeData.get(position).getId());
                getActivity().startActivityForResult(intent, REQUEST_OPEN_BOARD);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // REQUEST_ADD_BOARD comes from the header button's subscription screen and
            // REQUEST_OPEN_BOARD from a board or collection; both lead to a reload for the same uid.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setHeader();
            ctrlHeader.setBoardMode();
            // The header button opens the subscription screen directly, without the login check
            // that BoardFragment applies.
            ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
                @Override
                public void CallBackFunction(Object e) {
                    Intent intent = new Intent(getActivity(), SubscribeBoardActivity.class);
                    getActivity().startActivityForResult(intent, REQUEST_ADD_BOARD);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key BoardFragment uses, and written even when the list is null or
        // empty.
        outState.putSerializable("subscribedata", (Serializable) subscribeData);
    }
}
