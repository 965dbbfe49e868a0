/*
 * Hosts the follow/follower list fragment under a header control and exposes that header through
 * IHeaderActivity. The uid comes from the "uid" intent extra. When that extra is absent, getUid
 * falls back to the logged-in profile's uid on first use and keeps it.
 */
package com.soldebex.phoneclient.activity.friend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.mine.FollowAndFollowerFragment;
import com.soldebex.phoneclient.activity.pinterface.IHeaderActivity;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;
import com.soldebex.phoneclient.helper.UserHelper;

public class ExistFriendActivity extends BaseActivity implements IHeaderActivity {

	private String uid;
	public CtrlHeader ctrlHeader;
	/**
	 * Lazy fallback: it fills uid from the current profile only when no uid is set, so an explicit
	 * extra always wins.
	 */
	public String getUid() {
		if (uid == null) {
			uid = UserHelper.getProfile().getUid();
		}
		return uid;
	}

	private FragmentManager manager;
	private FollowAndFollowerFragment followAndFollowerFragment;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exist_friend);
		uid = getIntent().getStringExtra("uid");
		
		// commit() only schedules the transaction, so the fragment attaches after onCreate has
		// already built the header in initView.
		setFragment();
		initView();
	}
	
	@Override
	public CtrlHeader getCtrlHeader() {
		return ctrlHeader;
	}
	
	private void initView(){
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
	}
	
	private void setFragment(){
		manager = getSupportFragmentManager();
		followAndFollowerFragment = new FollowAndFollowerFragment();
		manager.beginTransaction().add(R.id.layout_fragment, followAndFollowerFragment).commit();
	}
}
