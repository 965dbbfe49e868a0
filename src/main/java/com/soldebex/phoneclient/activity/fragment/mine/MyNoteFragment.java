/*
 * Shows the user's notes in a refreshable list and reloads them after a delete or after a reply
 * screen returns RESULT_OK. onActivityCreated creates the adapter and gives it the delete manager
 * from initManager. It then restores the saved list or fetches the first page. The refresh event,
 * the delete callback and onActivityResult all lead back to getNoteList. listData holds the list
 * last received or restored, and onSaveInstanceState writes it out.
 */
package com.soldebex.phoneclient.activity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.NoteAdapter;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseListFragment;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.NoteListMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.obvazo.event.ICallBack;

public class MyNoteFragment extends BaseListFragment {

	private List<NoteListMode> listData = new ArrayList<NoteListMode>();

	private NoteAdapter adapter;

	protected APIManager noteDeleteAPIManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetHeader = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new NoteAdapter(getActivity());
		initManager();
		// Must follow initManager, which creates noteDeleteAPIManager; in the other order the
		// adapter would get null.
		adapter.setDeleteAPIManager(noteDeleteAPIManager);
		ctrlListView.setAdapter(adapter);
		if (savedInstanceState != null) {
			// Same key that onSaveInstanceState writes; the restored list goes to the adapter with
			// the true flag a first-page load uses.
			listData = (List<NoteListMode>) savedInstanceState.getSerializable("listdata");
			adapter.setData(listData, true);
		} else {
			getNoteList(true);	
		}		
	}

	@Override
	protected void initViews(View view) {
		ctrlListView = new CtrlListView(
				(XListView) view.findViewById(R.id.mlistview));
		ctrlListView.AddEventListener("request_refresh", new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				onRefresh();
			}
		});
		ctrlListView.AddEventListener("request_loading_more", new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				onLoadMore();
			}
		});
		// Loading more starts switched off on this list view.
		ctrlListView.setPullLoadEnable(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A reply screen that returns RESULT_OK makes the list reload from page one and passes
		// RESULT_OK on to the host activity's own caller.
		case BaseActivity.REQUEST_REPLY_NOTE:
			if (resultCode == Activity.RESULT_OK) {
				getNoteList(true);
				getActivity().setResult(Activity.RESULT_OK);
		}
			break;
		default:
			break;
		}
	}
	

	public void initManager() {
		noteDeleteAPIManager = this.getAPIManager(
				"delete_note_complete",
				new ICallBack() {

					@Override
					public void CallBackFunction(Object e) {
						// After a delete, the list reloads from the first page, unless the
						// fragment has left its activity by then.
						if (getActivity() != null) {
							getNoteList(true);
							((BaseActivity)getActivity()).hideProgressDialog();
						}
					}
				}, false);
	}

	/**
	 * Passes start to setStartState, then requests the page that getPage returns. The callback
	 * replaces listData with the answer and gives it to the adapter with the same start flag: true
	 * when called from a refresh or a reload, false from onLoadMore.
	 */
	protected void getNoteList(final boolean start) {
		ctrlListView.setState();
		this.setStartState(start);
		APIManager noteGetAPIManager = this.getAPIManager(
				"get_note_list_complete",
				new ICallBack<APIManagerEvent<APIResult<List<NoteListMode>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<NoteListMode>>> e) {
						listData = e.data.getData();
						adapter.setData(listData, start);
						ctrlListView.stopRefreshAndLoad();
						BaseActivity bActivity = (BaseActivity) getActivity();
						// The dialog is hidden only if the fragment still has its activity and
						// that window is active; the list update above runs either way.
						if (bActivity != null && bActivity.getWindow().isActive()) {
							bActivity.hideProgressDialog();
						}
					}
				}, false);
		noteGetAPIManager.GetMyNoteList(this.getPage());
	}

	
	@Override
	public void onRefresh() {
		getNoteList(true);
	}

	@Override
	public void onLoadMore() {
		getNoteList(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cast to Serializable for the Bundle; onActivityCreated reads it back under the same key.
		outState.putSerializable("listdata", (Serializable) listData);
	}
}
