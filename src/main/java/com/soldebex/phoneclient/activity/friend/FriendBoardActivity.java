/*
 * Shows the friend board fragment under a header set to friend-board mode. Pressing the header's
 * back button sets RESULT_OK before finishing, so the launching screen gets OK even when the user
 * simply leaves.
 */
package com.soldebex.phoneclient.activity.friend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.bbs.FriendBoardFragment;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class FriendBoardActivity extends BaseActivity {
	private CtrlHeader ctrlHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_board);
		setCtrlHeader();
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.layout_fragment,
						new FriendBoardFragment()).commit();
	}
	
	private void setCtrlHeader(){
		ctrlHeader = new CtrlHeader((RelativeLayout) findViewById(R.id.headerContainer));
		// The header reports the back tap as the "header_btn_back_click" event. This listener
		// replaces a plain back with a result-carrying finish.
		ctrlHeader.AddEventListener("header_btn_back_click", new ICallBack() {
			
			@Override
			public void CallBackFunction(Object e) {
				FriendBoardActivity.this.setResult(Activity.RESULT_OK);
				finish();
				
			}
		});
		ctrlHeader.setFriendBoardMode("ta的版块");
	}
}
