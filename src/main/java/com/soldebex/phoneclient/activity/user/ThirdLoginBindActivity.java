/*
 * Hosts ThirdLoginFragment under a header set to bind mode. onCreate inflates the layout, wires
 * the back button, then places the fragment into R.id.container. ResetPasswordActivity starts this
 * screen for a result and closes itself only on RESULT_OK.
 */
package com.soldebex.phoneclient.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.user.ThirdLoginFragment;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.ctrl.CtrlHeader;

import org.obvazo.event.ICallBack;

public class ThirdLoginBindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_bind);
		
		initUI();
		initFragment();
	}
	
	protected void initUI()
	{
		RelativeLayout headerArea = (RelativeLayout) findViewById(R.id.headerContainer);
		CtrlHeader headerCtrl = new CtrlHeader(headerArea);
		headerCtrl.setLoginBindMode();
		headerCtrl.AddEventListener("header_btn_back_click", new ICallBack() {
			
			@Override
			public void CallBackFunction(Object e) {
				// RESULT_CANCELED makes the calling screen stay open, since it acts only on
				// RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();	
			}
		});
	}
	
	protected void initFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ThirdLoginFragment fragment = new ThirdLoginFragment();
		// replace, not add, so the container holds just this one fragment even if something was
		// already there.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}
}
