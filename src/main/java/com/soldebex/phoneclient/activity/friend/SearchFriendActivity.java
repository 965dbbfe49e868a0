/*
 * Hosts a single fragment slot for friend search, with a header whose right button opens
 * InviteFriendsActivity and whose back button closes the screen. On a fresh start the slot gets
 * HotAndSameCityFragment, and each tap on the search button swaps in a new SearchResultFragment
 * built from the current text. getCtrlHeader exposes the header through IHeaderActivity, so
 * fragments can reach it once initView has run in onCreate.
 */
package com.soldebex.phoneclient.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.friend.HotAndSameCityFragment;
import com.soldebex.phoneclient.activity.fragment.friend.SearchResultFragment;
import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

/**
 * 地址：查找好友全局
 */
public class SearchFriendActivity extends BaseActivity implements IHeaderActivity {

    private CtrlHeader ctrlHeader;

    private EditText search_content;
    private Button search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initView();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) setFragment();
        setListener();


    }

    @Override
    public CtrlHeader getCtrlHeader() {
        // Returns null if called before initView has run in onCreate.
        return ctrlHeader;
    }

    private void setListener() {
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.search_btn:
                        // An empty box is not checked, so a search with an empty keyword still
                        // runs.
                        showSearchResult();
                        break;
                }
            }
        });
    }

    /**
     * 查看搜索结果
     */
    private void showSearchResult() {
        // A new fragment is made for each search, and the typed text is passed as the keyword
        // before the transaction.
        SearchResultFragment fragment=new SearchResultFragment();
        fragment.setSearchKeyword(search_content.getText().toString());
        // The replace is not added to the back stack, so Back closes the activity instead of
        // returning to the hot and same-city list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment, fragment)
                .commit();
    }

    private void setFragment() {
        HotAndSameCityFragment fragment=new HotAndSameCityFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment, fragment)
                .commit();
    }


    private void initView() {
        ctrlHeader = new CtrlHeader(
                (RelativeLayout) findViewById(R.id.headerContainer));
        // Clears any listeners the header already holds, so only the two added below react to
        // header clicks.
        ctrlHeader.RemoveAllEventListener();

        ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object arg) {
                //邀请好友
                Intent intent = new Intent(SearchFriendActivity.this, InviteFriendsActivity.class);
                startActivity(intent);
            }
        });

        ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object arg) {
                finish();
            }
        });
        // Switches the header layout only after both listeners are registered.
        ctrlHeader.setSearchMode();
        search_content = (EditText) findViewById(R.id.search_content);
        search_btn = (Button) findViewById(R.id.search_btn);
    }
}
