/*
 * Shows the note conversation with one user, loaded from the server page by page starting at the
 * last page. It also lets the user post a note, or long-press a note to delete it. onCreate reads
 * the username, target uid and caller from the Intent and builds the header and list, and initList
 * fires the first load. Each successful load stores totalPage, moves the inherited page counter
 * down through setStartState, sorts the items with GroupUtils.Order and hands them to the adapter.
 * A successful write or delete reloads with start true.
 */
package com.soldebex.phoneclient.activity.note;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.NoteViewAdapter;
import com.soldebex.phoneclient.activity.dialog.DeleteAlertDialog;
import com.soldebex.phoneclient.activity.friend.FriendHomePageActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseMsgListActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NoteViewMode;
import com.soldebex.phoneclient.model.NoteViewPageMode;

import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GroupUtils;

public class MyNoteReplyActivity extends BaseMsgListActivity implements AdapterView.OnItemLongClickListener{
	
	public final static String USERNAME = "username";
	public final static String TOUID = "touid";
	public final static String RESOURCE = "resource";
	
	protected CtrlHeader ctrlHeader;
	private String username = "";
	private String touid = "";
	private EditText editText;
	protected int totalPage;
	
	private NoteViewAdapter adapter;
	/**
	 * Raw list that is replaced by the items of each successful answer.
	 */
	private List modes = new ArrayList<>();
	
	private DeleteAlertDialog deleteAlertDialog; 
	/**
	 * Item picked by the last long press; deleteItem reads its pmid, so it must be set before the
	 * dialog's confirm button runs.
	 */
	private NoteViewMode mode;
	private String resource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note_reply);
		
		username = getIntent().getStringExtra(USERNAME);
		// Any of these extras is null if the caller did not set it; an empty or null touid stops
		// every load in initList, onRefresh and onLoadMore.
		touid = getIntent().getStringExtra(TOUID);
		resource = getIntent().getStringExtra(RESOURCE);
		pDialog.dismiss();
		
		setCtrlHead();
		initList(R.id.note_replay_list);
		initViews();
	}
	
	/**
	 * Before the first successful answer totalPage is 0, so the first request asks for page "0".
	 */
	public String getTotalPage(){
		return "" + totalPage;
	}
	
	/**
	 * Pull-to-refresh steps back one page through here. Example with totalPage 3: the first load
	 * leaves page at 2, two refreshes fetch getPage() and bring page to 0, and a third refresh
	 * only shows the toast and stops the list animation.
	 */
	protected void getRomateData(boolean start){
		if(page > 0)
			getRomateData(start, getPage());
		else{
			showToast("当前已是最后一页");
			ctrlListView.stopRefreshAndLoad();
		}
	}
	
	/**
	 * State changes only when status is 1; on any other status the list still stops loading and
	 * the result is still set.
	 */
	protected void getRomateData(final boolean start, String pageNo){
		APIManager apiManagerReadView = getAPIManager("get_note_view_complete", new ICallBack<APIManagerEvent<APIResult<NoteViewPageMode>>>() {

			@Override
			public void CallBackFunction(
					APIManagerEvent<APIResult<NoteViewPageMode>> e) {
				if(e.data.getStatus() == 1){
					// Assigned before setStartState, which copies totalPage into page when
					// start is true.
					totalPage = e.data.getData().getTotalpage();
					setStartState(start);
					modes = e.data.getData().getList();
					modes = GroupUtils.Order(modes);
					adapter.reFreshData(modes, start);
					ctrlListView.setAdapter(adapter);
				}
				ctrlListView.stopRefreshAndLoad();
				// On a start load with more than three rows, the list jumps to its bottom row.
				if (start && ctrlListView.getAdapter().getCount() > 3)
				{
					ctrlListView.setSelection(ctrlListView.getAdapter().getCount() - 1);
				}
				// Set after every answer, whatever its status, as the back button also does.
				setResult(RESULT_OK);
			}
		}, false);
		apiManagerReadView.GetMyNoteView(touid, pageNo);
	}
	
	private void writeNote(String message){
		APIManager apiManagerWrite = getAPIManager("write_note_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(final APIManagerEvent<APIResult<String>> e) {
				if(e.data.getStatus() == 1){
					// Reloads from the last page with a start, which resets page, so the new note
					// appears. Page "0" asks for the last page as the first load does: the total
					// may have grown by this note.
					getRomateData(true, "0");
					editText.setText(null);
				}
			}
		});
		apiManagerWrite.WriteNote(username, message);
	}
	
	private void deleteItem(){
		APIManager apiManagerDeleteItem = getAPIManager("delete_note_complete", new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(final APIManagerEvent<APIResult<String>> e) {
				if(e.data.getStatus() == 1){
					// Reloads with start true and the current totalPage, so page is reset from the
					// total the answer brings.
					getRomateData(true, getTotalPage());
				}
			}
		},true);
		apiManagerDeleteItem.DeleteNote("pmid", mode.getPmid() + "");
	}
	

	public void setCtrlHead()
	{
		ctrlHeader = new CtrlHeader((RelativeLayout)findViewById(R.id.header));
		ctrlHeader.setNoteViewMode(username);
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack()
		{
			@Override
			public void CallBackFunction(Object e)
			{
				setResult(RESULT_OK);
				finish();
			}
		});
		ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack()
		{
			@Override
			public void CallBackFunction(Object e)
			{
				Intent intent = new Intent(MyNoteReplyActivity.this, FriendHomePageActivity.class);
				// When the caller was the friend home page, this screen only closes; otherwise a
				// FriendHomePageActivity is started for touid and this screen closes too.
				if("FriendHomePageActivity".equals(resource)){
					finish();
				}else{
					intent.putExtra("uid", touid);
					intent.putExtra("username", username);
					startActivityForResult(intent, REQUEST_FRIEND_HOME_PAGE);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void initList(int listId)
	{
		// Replaces the inherited list setup. It builds the CtrlListView and creates the adapter
		// through getListAdapter, so the adapter field is set before any answer arrives. It also
		// routes the list's load-more and refresh events to onLoadMore and onRefresh.
		XListView xListView = (XListView)findViewById(listId);
		xListView.setFreshLoadChange();
		ctrlListView = new CtrlListView(xListView);
		listData = new ArrayList<>();
		ctrlListView.setAdapter(getListAdapter());
		ctrlListView.AddEventListener("request_loading_more", new ICallBack()
		{
			@Override
			public void CallBackFunction(Object e)
			{
				onLoadMore();
			}
		});
		ctrlListView.AddEventListener("request_refresh", new ICallBack()
		{
			@Override
			public void CallBackFunction(Object e)
			{
				onRefresh();
			}
		});
		ctrlListView.setOnItemLongClickListener(this);
		ctrlListView.setFreshLoadChange();
		// The first load starts here, before initViews runs, and only when a target uid was
		// passed.
		if(! TextUtils.isEmpty(touid))
			getRomateData(true, getTotalPage());
	}

	public void initViews() {
		editText = (EditText)findViewById(R.id.edit_reply);

		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, even when empty; the field is cleared only after a
				// successful write.
				writeNote(editText.getText().toString());
			}
		});
	}


	@Override
	protected BaseAdapter getListAdapter()
	{
		// Kept in a field because the load callbacks push data through it.
		adapter = new NoteViewAdapter(this);
		return adapter;
	}
	
	// Pages are walked backwards, starting from the last one
	@Override
	public void setStartState(boolean start)
	{
		isStart = start;
		// Example: with start true and totalPage 3, page becomes 3 and then 2; each call with
		// start false lowers it by one more.
		if (start) {
			page = totalPage;
		}
		page--;
	}
	
	@Override
	protected void onRefresh()
	{
		if(! TextUtils.isEmpty(touid)){
			getRomateData(false);
		}
	}

	@Override
	protected void onLoadMore()
	{
		// Loading more reloads the last page from scratch rather than fetching a further page.
		if(! TextUtils.isEmpty(touid)){
			getRomateData(true, getTotalPage());
		}
	}


	private View.OnClickListener negativeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			deleteAlertDialog.DismissDialog();
		}
	};
	private View.OnClickListener positiveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The delete request goes out before the dialog closes; the reload waits for the
			// server's answer.
			deleteItem();
			deleteAlertDialog.DismissDialog();
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		mode = (NoteViewMode)parent.getItemAtPosition(position);
		deleteAlertDialog = new DeleteAlertDialog(this, positiveListener, negativeListener);
		deleteAlertDialog.onCreateDialog(false, "确定要删除");
		deleteAlertDialog.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
